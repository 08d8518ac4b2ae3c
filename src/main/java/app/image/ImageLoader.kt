package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment

/**
 * 图片加载接口
 * 抽象所有的图片加载操作
 */
interface ImageLoader {

    /**
     * 加载APK文件图标
     * @param imageView 目标ImageView
     * @param apkPath APK文件路径
     */
    fun loadApkFile(imageView: ImageView, apkPath: String)

    /**
     * 加载APK文件图标，带加载失败时显示的图片
     * @param imageView 目标ImageView
     * @param apkPath APK文件路径
     * @param errorDrawable 加载失败时显示的图片
     */
    fun loadApkWithFallback(imageView: ImageView, apkPath: String, errorDrawable: Drawable?)

    /**
     * 加载包名应用图标
     * @param imageView 目标ImageView
     * @param packageName 包名
     */
    fun loadPackageIcon(imageView: ImageView, packageName: String)

    /**
     * 加载URL图片，带占位图（无裁剪、无过渡动画）
     * @param imageView 目标ImageView
     * @param url 图片URL
     * @param placeholder 占位图
     */
    fun loadUrlWithPlaceholder(imageView: ImageView, url: String, placeholder: Drawable?)

    /**
     * 加载URL图片，带占位图
     * @param imageView 目标ImageView
     * @param url 图片URL
     * @param placeholder 占位图
     */
    fun loadWithFallback(imageView: ImageView, url: String, placeholder: Drawable?)

    /** The name most callers use for [loadWithFallback]. */
    fun loadUrlWithFallback(imageView: ImageView, url: String, placeholder: Drawable?) =
        loadWithFallback(imageView, url, placeholder)

    /** A local file (a received thumbnail) by its path. */
    fun loadFile(imageView: ImageView, path: String) = loadWithFallback(imageView, path, null)

    /** The name callers use for [loadResourceImage]. */
    fun loadResource(imageView: ImageView, resourceId: Int) = loadResourceImage(imageView, resourceId)

    /**
     * 加载URL图片并返回Drawable（同步加载）
     * @param context 上下文
     * @param url 图片URL
     * @param width 宽度
     * @param height 高度
     * @return Drawable
     */
    fun loadUrlDrawableSync(context: Context, url: String, width: Int, height: Int): Drawable

    /**
     * 加载APK文件并返回Drawable（同步加载）
     * @param context 上下文
     * @param apkPath APK文件路径
     * @param width 宽度
     * @param height 高度
     * @return Drawable
     */
    fun loadApkDrawableSync(context: Context, apkPath: String, width: Int, height: Int): Drawable

    /**
     * 加载Bitmap到ImageView
     * @param imageView 目标ImageView
     * @param bitmap Bitmap资源
     */
    fun loadBitmap(imageView: ImageView, bitmap: Bitmap)

    /**
     * 加载Bitmap到ImageView，带占位图
     * @param imageView 目标ImageView
     * @param bitmap Bitmap资源
     * @param placeholder 占位图
     */
    fun loadBitmapWithPlaceholder(imageView: ImageView, bitmap: Bitmap, placeholder: Drawable?)

    /**
     * 加载资源图片到ImageView
     * @param imageView 目标ImageView
     * @param resourceId 资源ID
     */
    fun loadResourceImage(imageView: ImageView, resourceId: Int)

    /**
     * 加载资源图片到ImageView，带占位图
     * @param imageView 目标ImageView
     * @param resourceId 资源ID
     * @param placeholder 占位图
     */
    fun loadResourceWithPlaceholder(imageView: ImageView, resourceId: Int, placeholder: Drawable?)

    /**
     * 在Fragment中加载资源图片
     * @param fragment Fragment实例
     * @param imageView 目标ImageView
     * @param resourceId 资源ID
     */
    fun loadImageInFragment(fragment: Fragment, imageView: ImageView, resourceId: Int)

    /**
     * 在Fragment中加载Bitmap
     * @param fragment Fragment实例
     * @param imageView 目标ImageView
     * @param bitmap Bitmap资源
     */
    fun loadBitmapInFragment(fragment: Fragment, imageView: ImageView, bitmap: Bitmap)

    /**
     * 加载URL图片（居中裁剪，无过渡动画）
     * @param imageView 目标ImageView
     * @param imageUrl 图片URL
     * @param placeholderResId 占位图资源ID（未使用）
     */
    fun loadImageUrl(imageView: ImageView, imageUrl: String, placeholderResId: Int)

    /**
     * 预加载资源图片
     * @param fragment Fragment实例
     * @param resourceId 资源ID
     */
    fun preloadImage(fragment: Fragment, resourceId: Int)

    /**
     * 在Fragment中加载圆角资源图片
     * @param fragment Fragment实例
     * @param imageView 目标ImageView
     * @param resourceId 资源ID
     * @param topLeftRadius 左上角圆角半径
     * @param topRightRadius 右上角圆角半径
     * @param bottomRightRadius 右下角圆角半径
     * @param bottomLeftRadius 左下角圆角半径
     */
    fun loadImageInFragmentWithBgCorner(
        fragment: Fragment,
        imageView: ImageView,
        resourceId: Int,
        topLeftRadius: Float,
        topRightRadius: Float,
        bottomRightRadius: Float,
        bottomLeftRadius: Float
    )
}
