/*
 * Glide model loader for String models that treats the string as a file path. When the path names
 * a valid media file or an encrypted file, it hands the path, wrapped in WelvaLinUri, to the
 * registered WelvaLinUri-to-ByteBuffer loader.
 */
package app.welvalin

import android.content.Context
import app.common.encrypt.EncryptFileHelper
import app.common.util.isValidMediaFile
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.nio.ByteBuffer

class EncryptStringLoader(private val context: Context,
                          private val uriLoader: ModelLoader<WelvaLinUri, ByteBuffer>) :
    ModelLoader<String, ByteBuffer> {
    override fun buildLoadData(
        model: String, width: Int, height: Int, options: Options
    ): ModelLoader.LoadData<ByteBuffer>? {
        val isData = isValidMediaFile(model, context)
        val isEncrypted = EncryptFileHelper.isEncrypted(model, context)
        // Paths that pass neither check get null, so this loader produces nothing and other String
        // loaders can serve them.
        if (!isData && !isEncrypted) return null
        return uriLoader.buildLoadData(WelvaLinUri(model), width, height, options)
    }

    /**
     * Claims every String; buildLoadData decides per path.
     */
    override fun handles(model: String): Boolean {
        return true
    }

    class EncryptStringLoaderFactory(private val context: Context) :
        ModelLoaderFactory<String, ByteBuffer> {
        override fun build(
            multiFactory: MultiModelLoaderFactory
        ): ModelLoader<String, ByteBuffer> {
            // The delegate comes from Glide's registry, so whichever WelvaLinUri loader is
            // registered performs the load.
            return EncryptStringLoader(context, multiFactory.build(WelvaLinUri::class.java, ByteBuffer::class.java))
        }

        override fun teardown() {

        }
    }
}
