/*
 * Lets Glide load video thumbnails from a RetrieverVideoModel as JPEG bytes. The Factory builds
 * the loader, and buildLoadData keys each request by its model and hands it to ThumbnailFetcher.
 * The fetcher grabs a frame through the session's player, compresses it and passes the bytes to
 * Glide's callback. The fetch runs synchronously inside loadData, and cancel and cleanup do
 * nothing.
 */
package app.player.subtitle.thumbnail

import android.graphics.Bitmap
import app.player.controller.VideoPlayerPresenter
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class ThumbnailModelLoader : ModelLoader<RetrieverVideoModel, ByteBuffer> {

    override fun handles(model: RetrieverVideoModel): Boolean {
        return true
    }

    override fun buildLoadData(
        model: RetrieverVideoModel,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<ByteBuffer>? {
        return ModelLoader.LoadData<ByteBuffer>(
            ObjectKey(model),
            ThumbnailFetcher(model)
        )
    }

    class Factory : ModelLoaderFactory<RetrieverVideoModel, ByteBuffer> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<RetrieverVideoModel, ByteBuffer> {
            return ThumbnailModelLoader()
        }

        override fun teardown() {
            // Do nothing.
        }

    }

    // 直接响应result
    class ThumbnailFetcher(val model: RetrieverVideoModel) : DataFetcher<ByteBuffer> {

        override fun cleanup() = Unit
        override fun cancel() = Unit
        override fun getDataSource(): DataSource = DataSource.LOCAL

        override fun getDataClass(): Class<ByteBuffer> = ByteBuffer::class.java

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in ByteBuffer>) {
            // Resolves the presenter by the model's session tag.
            val player: VideoPlayerPresenter = VideoPlayerPresenter.getOrCreate(model.sessionTag)
            val timeMillis: Long = model.timeMs
            val width = model.width
            val height = model.height
            var bytes: ByteArray? = null
            player.playerWrapper?.playerManager?.also {
                // A time outside the range from 0 up to, but not including, the duration yields no
                // bytes and fails the load.
                if (timeMillis in 0 until it.duration) {
                    val retriever = it.frameExtractor
                    if (null != retriever) {
                        val bitmap: Bitmap? = retriever.getFrameAtTime(
                            timeMillis * 1000, width, height
                        )
                        if (null != bitmap) {
                            val byteStream =
                                retriever.byteStream ?: ByteArrayOutputStream().also {
                                    retriever.byteStream = it
                                }
                            // Locking the shared stream stops concurrent fetches from resetting or
                            // overwriting each other's bytes; the reset clears the previous
                            // frame's JPEG.
                            synchronized(byteStream) {
                                byteStream.reset()
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteStream)
                                bytes = byteStream.toByteArray()
                            }
                            //recycle bitmap
                            bitmap.recycle()
                        }
                    }
                }
            }
            // A missing or empty JPEG result is reported through onLoadFailed.
            val data = bytes
            if (data != null && data.isNotEmpty()) {
                callback.onDataReady(
                    ByteBuffer.wrap(data)
                )
            } else {
                callback.onLoadFailed(IllegalStateException("encrypt index is null"))
            }

        }

    }


}
