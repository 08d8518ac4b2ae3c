/*
 * Glide loader and fetcher that produce stored index bytes for a path. For a valid media file they
 * take the index from loadMediaInfoWithThumbnail; for an encrypted file they use
 * EncryptFileHelper.readIndex. Each load is keyed by the WelvaLinUri itself, so cache hits rely on
 * its path-based equality. The String and File loaders delegate WelvaLinUri models here.
 */
package app.welvalin

import android.content.Context
import app.common.encrypt.EncryptFileHelper
import app.common.util.isValidMediaFile
import app.common.util.loadMediaInfoWithThumbnail
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.nio.ByteBuffer

class EncryptUriLoader(private val context: Context) :
    ModelLoader<WelvaLinUri, ByteBuffer> {
    override fun buildLoadData(
        model: WelvaLinUri, width: Int, height: Int, options: Options
    ): ModelLoader.LoadData<ByteBuffer> {
        // ObjectKey over the model means two loads of the same path share one cache key; width and
        // height are not part of it.
        return ModelLoader.LoadData(ObjectKey(model), EncryptUriFetcher(context, model))
    }

    override fun handles(model: WelvaLinUri): Boolean {
        return true
    }

    class EncryptUriLoaderFactory(private val context: Context) :
        ModelLoaderFactory<WelvaLinUri, ByteBuffer> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<WelvaLinUri, ByteBuffer> {
            return EncryptUriLoader(context)
        }

        override fun teardown() {

        }
    }

    class EncryptUriFetcher(
        private val context: Context,
        private val model: WelvaLinUri
    ) : DataFetcher<ByteBuffer> {
        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in ByteBuffer>) {
            // The media-file check runs first, so a path passing both checks is read as media,
            // never through readIndex.
            val bytes: ByteArray? = if (isValidMediaFile(model.path, context)) {
                loadMediaInfoWithThumbnail(model.path, false, context)?.index
            } else if (EncryptFileHelper.isEncrypted(model.path, context)) {
                EncryptFileHelper.readIndex(model.path, context)
            } else {
                null
            }
            // A null or zero-length result fails the load rather than delivering an empty buffer.
            if (bytes?.isNotEmpty() == true) {
                callback.onDataReady(ByteBuffer.wrap(bytes))
            } else {
                callback.onLoadFailed(IllegalStateException("encrypt index is null"))
            }
        }

        /**
         * Nothing to release: the bytes are read in full before the callback is called.
         */
        override fun cleanup() {

        }

        override fun cancel() {

        }

        override fun getDataClass(): Class<ByteBuffer> {
            return ByteBuffer::class.java
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }
    }
}
