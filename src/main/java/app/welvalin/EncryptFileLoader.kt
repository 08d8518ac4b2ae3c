/*
 * Glide model loader that turns a File into ByteBuffer data by delegating its absolute path, as a
 * WelvaLinUri, to another loader. It does this only for files that isValidMediaFile or
 * EncryptFileHelper.isEncrypted accept. The factory obtains that delegate from Glide's registry
 * when Glide builds the loader.
 */
package app.welvalin

import android.content.Context
import app.common.encrypt.EncryptFileHelper
import app.common.util.isValidMediaFile
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.File
import java.nio.ByteBuffer

class EncryptFileLoader(
    private val context: Context, private val uriLoader: ModelLoader<WelvaLinUri, ByteBuffer>
) : ModelLoader<File, ByteBuffer> {
    override fun buildLoadData(
        model: File, width: Int, height: Int, options: Options
    ): ModelLoader.LoadData<ByteBuffer>? {
        val isData = isValidMediaFile(model.absolutePath, context)
        val isEncrypted = EncryptFileHelper.isEncrypted(model.absolutePath, context)
        // Returning null means this loader yields no data for the file, leaving it to other File
        // loaders.
        if (!isData && !isEncrypted) return null
        return uriLoader.buildLoadData(WelvaLinUri(model.absolutePath), width, height, options)
    }

    /**
     * Accepts every File; the real filtering happens per file in buildLoadData.
     */
    override fun handles(model: File): Boolean {
        return true
    }

    class EncryptFileLoaderFactory(private val context: Context) :
        ModelLoaderFactory<File, ByteBuffer> {
        override fun build(
            multiFactory: MultiModelLoaderFactory
        ): ModelLoader<File, ByteBuffer> {
            // Asks the registry for whatever loader turns WelvaLinUri into ByteBuffer.
            return EncryptFileLoader(context, multiFactory.build(WelvaLinUri::class.java, ByteBuffer::class.java))
        }

        override fun teardown() {

        }
    }
}
