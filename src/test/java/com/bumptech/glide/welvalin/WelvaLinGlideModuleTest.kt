package com.bumptech.glide.welvalin

import app.welvalin.EncryptUriLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import java.io.DataOutputStream
import java.io.File
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The manifest's WelvaLinGlideModule puts Glide's path models of encrypted downloads through the decrypting loaders. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WelvaLinGlideModuleTest {

    @Test
    fun encryptedDownloadsGoThroughTheDecryptingLoaderAndOtherFilesDoNot() {
        val app = RuntimeEnvironment.getApplication()
        val encrypted = File(app.cacheDir, "movie.mp4").apply {
            DataOutputStream(outputStream()).use {
                it.write(ByteArray(64))
                it.writeBytes("ENCR")
                it.writeInt(64)
                it.writeInt(0)
                it.writeInt(0)
            }
        }
        val plain = File(app.cacheDir, "plain.mp4").apply { writeBytes(ByteArray(64)) }
        @Suppress("UNCHECKED_CAST")
        val loader = Glide.get(app).registry.getModelLoaders(encrypted.absolutePath).first() as ModelLoader<String, *>
        val data = loader.buildLoadData(encrypted.absolutePath, 100, 100, Options())
        assertTrue(data!!.fetcher is EncryptUriLoader.EncryptUriFetcher)
        assertNull(loader.buildLoadData(plain.absolutePath, 100, 100, Options()))
    }
}
