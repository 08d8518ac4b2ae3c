/*
 * Implements ImageLoader with Glide: each method builds one request, and most of them center-crop
 * and cross-fade the image into the target view. The view-bound methods return early when the
 * view's context is an Activity that is already destroyed, because Glide refuses to start a load
 * for a destroyed activity. APK paths and package names are wrapped in ApkPathModel and
 * PackageNameModel before they are loaded. The two Sync methods block on the request's future and
 * return the drawable instead of filling a view.
 */
package app.image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.appicon.ApkPathModel
import app.appicon.PackageNameModel
import app.common.AppContext
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.elvino.share.transfer.R

class GlideImageLoader : ImageLoader {

    /**
     * Center-crop options applied by most requests; loadUrlWithPlaceholder, preloadImage and the
     * rounded-corner method load without them.
     */
    private val requestOptions = RequestOptions()
        .centerCrop()

    /**
     * Drawable cross-fade shared by most requests; the bitmap request at the end uses
     * BitmapTransitionOptions because its type is Bitmap.
     */
    private val transitionOptions = DrawableTransitionOptions
        .withCrossFade()

    /**
     * 检查Activity是否已销毁
     */
    private fun isActivityDestroyed(imageView: ImageView): Boolean {
        // Only a context that is itself an Activity is checked; an application context or any
        // other wrapper always counts as alive.
        return imageView.context is Activity && (imageView.context as Activity).isDestroyed
    }

    override fun loadApkFile(imageView: ImageView, apkFilePath: String) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        // Placeholder and error both show the default app icon, so a missing or unreadable APK
        // still gets an icon.
        Glide.with(imageView.context)
            .load(ApkPathModel(apkFilePath))
            .apply(requestOptions)
            .placeholder(AppContext.getDrawable(R.mipmap.ic_default_app))
            .error(AppContext.getDrawable(R.mipmap.ic_default_app))
            .transition(transitionOptions)
            .into(imageView)
    }

    override fun loadPackageIcon(imageView: ImageView, packageName: String) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        // Unlike loadApkFile, this request sets no placeholder or error drawable.
        Glide.with(imageView.context)
            .load(PackageNameModel(packageName))
            .apply(requestOptions)
            .transition(transitionOptions)
            .into(imageView)
    }

    override fun loadWithFallback(imageView: ImageView, url: String, placeholder: Drawable?) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        Glide.with(imageView.context)
            .asDrawable()
            .load(url)
            .placeholder(placeholder)
            .apply(requestOptions)
            .transition(transitionOptions)
            .into(imageView)
    }

    override fun loadUrlWithPlaceholder(imageView: ImageView, url: String, placeholder: Drawable?) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        // No requestOptions and no transition are applied, so the image keeps the view's own scale
        // type and appears without a fade.
        Glide.with(imageView.context)
            .asDrawable()
            .load(url)
            .placeholder(placeholder)
            .into(imageView)
    }

    override fun loadUrlDrawableSync(
        context: Context,
        url: String,
        width: Int,
        height: Int
    ): Drawable {
        // Blocks until the image is decoded at width by height; Glide rejects get() on the main
        // thread, and a failed or interrupted load comes out of get() as an exception.
        return Glide.with(context)
            .asDrawable()
            .load(url)
            .apply(requestOptions)
            .transition(transitionOptions)
            .thumbnail()
            .into(width, height)
            .get()
    }

    override fun loadApkDrawableSync(
        context: Context,
        apkPath: String,
        width: Int,
        height: Int
    ): Drawable {
        // Has the same blocking contract as loadUrlDrawableSync, here for an APK icon, so call it
        // from a background thread.
        return Glide.with(context)
            .asDrawable()
            .load(ApkPathModel(apkPath))
            .placeholder(AppContext.getDrawable(R.mipmap.ic_default_app))
            .error(AppContext.getDrawable(R.mipmap.ic_default_app))
            .apply(requestOptions)
            .transition(transitionOptions)
            .thumbnail()
            .into(width, height)
            .get()
    }

    override fun loadApkWithFallback(
        imageView: ImageView,
        apkPath: String,
        errorDrawable: Drawable?
    ) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        // errorDrawable may be null, and no placeholder is shown while the icon loads.
        Glide.with(imageView.context)
            .asDrawable()
            .load(ApkPathModel(apkPath))
            .error(errorDrawable)
            .apply(requestOptions)
            .transition(transitionOptions)
            .into(imageView)
    }

    override fun loadBitmap(imageView: ImageView, bitmap: Bitmap) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        // The in-memory bitmap still goes through Glide, so it gets the same center crop and
        // cross-fade as loaded images.
        Glide.with(imageView.context)
            .load(bitmap)
            .apply(requestOptions)
            .transition(transitionOptions)
            .into(imageView)
    }

    override fun loadBitmapWithPlaceholder(
        imageView: ImageView,
        bitmap: Bitmap,
        placeholder: Drawable?
    ) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        Glide.with(imageView.context)
            .load(bitmap)
            .apply(requestOptions)
            .placeholder(placeholder)
            .transition(transitionOptions)
            .into(imageView)
    }

    override fun loadResourceImage(imageView: ImageView, resourceId: Int) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        Glide.with(imageView.context)
            .load(resourceId)
            .apply(requestOptions)
            .transition(transitionOptions)
            .into(imageView)
    }

    override fun loadResourceWithPlaceholder(
        imageView: ImageView,
        resourceId: Int,
        placeholder: Drawable?
    ) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        Glide.with(imageView.context)
            .load(resourceId)
            .placeholder(placeholder)
            .apply(requestOptions)
            .transition(transitionOptions)
            .into(imageView)
    }

    override fun loadImageInFragment(fragment: Fragment, imageView: ImageView, resourceId: Int) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        // The request is tied to the fragment's lifecycle, so Glide pauses or clears it when the
        // fragment stops or is destroyed.
        Glide.with(fragment)
            .load(resourceId)
            .apply(requestOptions)
            .transition(transitionOptions)
            .into(imageView)
    }

    override fun loadBitmapInFragment(fragment: Fragment, imageView: ImageView, bitmap: Bitmap) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        Glide.with(fragment)
            .load(bitmap)
            .apply(requestOptions)
            .transition(transitionOptions)
            .into(imageView)
    }

    override fun loadImageUrl(imageView: ImageView, imageUrl: String, placeholderResId: Int) {
        // 检查生命周期
        if (isActivityDestroyed(imageView)) return

        // Unlike loadWithFallback, this request applies neither a placeholder nor a transition.
        Glide.with(imageView.context)
            .asDrawable()
            .load(imageUrl)
            .apply(requestOptions)
            .into(imageView)
    }

    override fun preloadImage(fragment: Fragment, resourceId: Int) {
        // requireActivity throws IllegalStateException when the fragment is not attached; the
        // preload is tied to the activity rather than the fragment and only fills Glide's cache.
        val context = fragment.requireActivity()
        Glide.with(context)
            .load(resourceId)
            .preload()
    }

    override fun loadImageInFragmentWithBgCorner(
        fragment: Fragment,
        imageView: ImageView,
        resourceId: Int,
        topLeftRadius: Float,
        topRightRadius: Float,
        bottomRightRadius: Float,
        bottomLeftRadius: Float
    ) {
        if (isActivityDestroyed(imageView)) return

        // A local options object shadows the field: the image is center-cropped first, then each
        // corner gets its own radius, so for example 16f, 16f, 0f, 0f rounds only the top corners.
        val requestOptions = RequestOptions()
            .transforms(
                CenterCrop(),
                GranularRoundedCorners(
                    topLeftRadius,
                    topRightRadius,
                    bottomRightRadius,
                    bottomLeftRadius
                )
            )
        Glide.with(fragment)
            .asBitmap()
            .load(resourceId)
            .apply(requestOptions)
            .transition(BitmapTransitionOptions.withCrossFade())
            .into(imageView)
    }
}
