package player.exo.source

import app.player.wav
import com.elvino.transfer.media.openPlayer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer

/**
 * An encrypted partner download (video part, header, audio part, "ENCR" trailer) plays in the
 * app's player as the media viewer opens it: its parts are read through the encrypted file source.
 */
@RunWith(RobolectricTestRunner::class)
class EncryptedFilePlaybackTest {

    @Test
    fun anEncryptedPartnerDownloadPlaysInThePlayer() {
        val part = wav(30.0).readBytes()
        val trailer = ByteBuffer.allocate(16).put("ENCR".toByteArray()).putInt(part.size).putInt(40).putInt(part.size).array()
        val file = File.createTempFile("partner", ".mp4").apply { writeBytes(part + ByteArray(40) + part + trailer) }
        val (_, presenter) = openPlayer(file)
        assertTrue(presenter.isPlaying)
    }
}
