package app.audio.mp3convert

import app.common.AppContext
import app.player.wav
import app.player.callback.ProgressListener
import java.io.DataOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Extract audio: the operator the convert dialog starts writes a video's audio to the save folder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class Mp3ConvertOperatorTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContext.context = app
    }

    private fun convert(video: File): Pair<Boolean, String> {
        val done = CountDownLatch(1)
        var result = false to ""
        val started = Mp3ConvertOperator(video.path).start(object : ProgressListener {
            override fun onProgress(progress: Float, position: Long) {}
            override fun onResult(isSuccess: Boolean, outputPath: String) {
                result = isSuccess to outputPath
                done.countDown()
            }
        })
        assertTrue(started)
        assertTrue(done.await(60, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun extractsTheAudioPartOfAnEncryptedDownload() {
        val audio = ByteArray(3000) { (it % 251).toByte() }
        val video = File(app.cacheDir, "clip.mp4").apply {
            DataOutputStream(outputStream()).use {
                it.write(ByteArray(2048) { 1 })
                it.write(ByteArray(16) { 2 })
                it.write(audio)
                it.writeBytes("ENCR")
                it.writeInt(2048)
                it.writeInt(16)
                it.writeInt(audio.size)
            }
        }
        val (ok, output) = convert(video)
        assertTrue(ok)
        assertTrue(output.endsWith("/clip.mp3"))
        assertArrayEquals(audio, File(output).readBytes())
    }

    @Test
    fun aVideosSoundBecomesAnMp3() {
        val (ok, output) = convert(wav(2.0))
        assertTrue(ok)
        // an ID3 tag (its size in 7-bit bytes), then the first MPEG audio frame's 11-bit sync
        val mp3 = File(output).readBytes()
        assertEquals("ID3", String(mp3, 0, 3))
        val frame = 10 + (6..9).fold(0) { size, i -> size shl 7 or mp3[i].toInt() }
        assertEquals(0xFFE0, (mp3[frame].toInt() and 0xFF shl 8 or (mp3[frame + 1].toInt() and 0xE0)))
    }

    @Test
    fun aSourceUnder1024BytesFails() {
        val (ok, _) = convert(File(app.cacheDir, "tiny.mp4").apply { writeBytes(ByteArray(100)) })
        assertFalse(ok)
    }
}
