package app.stream.server

import app.player.qt.PlayerUtils
import com.elvino.transfer.feature.tvcast.CAST_FRAMEWORK
import com.elvino.transfer.feature.tvcast.ShadowCastContext
import com.elvino.transfer.feature.tvcast.ShadowSessionManager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Loopback stream server: http://127.0.0.1:59999?type=decrypt&path=... serves the file's bytes, with ranges.
 * The port is bound once for the whole test run, and the server serves the paths handed out in the
 * Robolectric sandbox that started it: these tests share the cast tests' sandbox, whose TV fetches go through it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [ShadowCastContext::class, ShadowSessionManager::class],
    instrumentedPackages = [CAST_FRAMEWORK])
class MediaServerTest {

    private val bytes = ByteArray(5000) { (it * 7).toByte() }
    private lateinit var file: File

    @Before
    fun start() {
        file = File(RuntimeEnvironment.getApplication().cacheDir, "clip one.mp4").apply { writeBytes(bytes) }
        MediaServer.getInstance().start()
    }

    private fun open(query: String, method: String = "GET", range: String? = null): HttpURLConnection =
        (URL("http://127.0.0.1:59999/?$query").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            range?.let { setRequestProperty("Range", it) }
        }

    /** The app hands a file's URL out through PlayerUtils.decryptUrl; the query names the file the same way. */
    private fun path(f: File) = "path=" + URLEncoder.encode(f.absolutePath.also { PlayerUtils.decryptUrl(it, false) }, "UTF-8")

    @Test
    fun servesTheFileBytesOverHttp() {
        val conn = open("type=decrypt&" + path(file))
        assertEquals(206, conn.responseCode)
        assertArrayEquals(bytes, conn.inputStream.readBytes())
    }

    @Test
    fun aRangeRequestStartsAtTheAskedByte() {
        val conn = open("type=decrypt&" + path(file), range = "bytes=4000-")
        assertEquals(206, conn.responseCode)
        assertEquals("bytes 4000-4999/5000", conn.getHeaderField("Content-Range"))
        assertArrayEquals(bytes.copyOfRange(4000, 5000), conn.inputStream.readBytes())
    }

    @Test
    fun anEncryptedDownloadGivesItsVideoPartOrInPureAudioModeItsAudioPart() {
        val video = ByteArray(300) { 1 }
        val header = ByteArray(40) { 2 }
        val audio = ByteArray(120) { 3 }
        val trailer = java.nio.ByteBuffer.allocate(16).put("ENCR".toByteArray()).putInt(300).putInt(40).putInt(120).array()
        val encrypted = File(file.parent, "partner.mp4").apply { writeBytes(video + header + audio + trailer) }
        assertArrayEquals(video, open("type=decrypt&" + path(encrypted)).inputStream.readBytes())
        assertArrayEquals(audio, open("type=decrypt&pure_audio_mode=1&" + path(encrypted)).inputStream.readBytes())
    }

    @Test
    fun refusesMissingFilesOtherRequestTypesAndOtherMethods() {
        val missing = open("type=decrypt&" + path(File(file.parent, "none.mp4")))
        assertEquals(417, missing.responseCode)
        assertTrue(missing.errorStream.readBytes().decodeToString().contains("<msg>File not exists!</msg>"))
        val otherType = open("type=plain&" + path(file))
        assertEquals(417, otherType.responseCode)
        assertTrue(otherType.errorStream.readBytes().decodeToString().contains("Condition does not match!"))
        assertEquals(501, open("type=decrypt&" + path(file), method = "PUT").responseCode)
    }

    @Test
    fun refusesAFileTheAppHasNotHandedOut() {
        val other = File(file.parent, "other.mp4").apply { writeBytes(bytes) }
        val conn = open("type=decrypt&path=" + URLEncoder.encode(other.absolutePath, "UTF-8"))
        assertEquals(417, conn.responseCode)
        assertTrue(conn.errorStream.readBytes().decodeToString().contains("Condition does not match!"))
    }
}
