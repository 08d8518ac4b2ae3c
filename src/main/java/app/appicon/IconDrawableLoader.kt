/*
 * Glide model loader that yields an IconModel's Drawable as it is, with no rendering or badging.
 * The factory builds the loader, buildLoadData keys the request by the model, and the nested
 * fetcher calls loadIcon and reports the outcome. The whole load finishes inside loadData, and
 * cancel and cleanup do nothing.
 */
package app.appicon

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey

class IconDrawableLoader(private val context: Context): ModelLoader<IconModel,Drawable> {
    override fun buildLoadData(model: IconModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<Drawable> {
        return ModelLoader.LoadData(ObjectKey(model),IconDrawableFetcher(context,model))
    }

    override fun handles(model: IconModel): Boolean {
        return true
    }

    class IconDrawableFactory(private val context: Context): ModelLoaderFactory<IconModel,Drawable> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<IconModel, Drawable> {
            return IconDrawableLoader(context)
        }

        override fun teardown() {
        }
    }

    class IconDrawableFetcher(private val context: Context, private val model: IconModel): DataFetcher<Drawable> {
        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Drawable>) {
            try {
                // The drawable goes to onDataReady even when loadIcon returns null, so an
                // unreadable APK icon is not reported as a failure here.
                callback.onDataReady(model.loadIcon(context))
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

        override fun getDataClass(): Class<Drawable> {
            return Drawable::class.java
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }
    }
}
