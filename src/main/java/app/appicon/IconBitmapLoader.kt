/*
 * Glide model loader that turns any IconModel into a Bitmap. The factory builds the loader, and
 * the loader keys each request by the model and hands it to an inner fetcher. The fetcher loads
 * the drawable, renders it at 144 pixels with the user badge and reports the result through the
 * callback. Because the cache key is the model itself, the model's equals and hashCode decide when
 * a cached bitmap is reused.
 */
package app.appicon

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey

class IconBitmapLoader(private val context: Context): ModelLoader<IconModel,Bitmap> {
    override fun buildLoadData(model: IconModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<Bitmap> {
        // ObjectKey compares models with equals, so ApkPathModel keys by path and PackageNameModel
        // by package name; the requested width and height play no part.
        return ModelLoader.LoadData(ObjectKey(model),IconBitmapFetcher(context,model))
    }

    override fun handles(model: IconModel): Boolean {
        return true
    }

    class IconBitmapFactory(private val context: Context): ModelLoaderFactory<IconModel,Bitmap> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<IconModel, Bitmap> {
            return IconBitmapLoader(context)
        }

        override fun teardown() {
        }
    }

    inner class IconBitmapFetcher(private val context: Context, private val model: IconModel): DataFetcher<Bitmap> {
        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
            try {
                val icon = model.loadIcon(context)

                if (icon != null) {
                    // Fixed size in pixels: the bitmap is always 144 by 144, whatever size Glide
                    // requested.
                    val dpi = 144
                    val bmp = getUserBadgedBitmap(icon, dpi, context)
                    callback.onDataReady(bmp)
                } else {
                    // A null drawable is reported as a failure, whereas the drawable loader passes
                    // null on as data.
                    callback.onLoadFailed(IllegalStateException("icon not found"))
                }

            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                callback.onLoadFailed(IllegalStateException("icon not found"))
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onLoadFailed(IllegalStateException("load Icon fail"))
            }
        }

        override fun cleanup() {

        }

        override fun cancel() {

        }

        override fun getDataClass(): Class<Bitmap> {
            return Bitmap::class.java
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }
    }
}
