package player.exo.source

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** H7 audio track selection: the player's audio tracks are listed and switched through TrackSelectorWrapper. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackSelectorWrapperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val trackSelector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())
    private val player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
    private val tracks = TrackSelectorWrapper(player, trackSelector)

    @After
    fun release() = player.release()

    /** An EBML element: id, size as an 8-byte vint, payload. */
    private fun el(id: Long, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { a, b -> a + b }
        val idBytes = ByteBuffer.allocate(8).putLong(id).array().dropWhile { it == 0.toByte() }.toByteArray()
        val size = ByteBuffer.allocate(8).putLong(body.size.toLong()).array().also { it[0] = 1 }
        return idBytes + size + body
    }

    private fun uint(id: Long, value: Int) = el(id, ByteBuffer.allocate(4).putInt(value).array())
    private fun text(id: Long, value: String) = el(id, value.toByteArray())

    /** A Matroska file with two 16-bit mono PCM tracks, English (1) and French (2), half a second each. */
    private fun twoLanguageMkv(): Uri {
        val rate = 8000
        fun track(number: Int, language: String) = el(0xAE,
            uint(0xD7, number), uint(0x73C5, number), uint(0x83, 2), text(0x86, "A_PCM/INT/LIT"),
            text(0x22B59C, language),
            el(0xE1, el(0xB5, ByteBuffer.allocate(8).putDouble(rate.toDouble()).array()), uint(0x9F, 1), uint(0x6264, 16)))
        fun block(number: Int): ByteArray {
            val pcm = ByteBuffer.allocate(rate).order(ByteOrder.LITTLE_ENDIAN)
            for (i in 0 until rate / 2) pcm.putShort((Math.sin(i * 0.1 * number) * 8000).toInt().toShort())
            return el(0xA3, byteArrayOf((0x80 or number).toByte(), 0, 0, 0x80.toByte()), pcm.array())
        }
        val header = el(0x1A45DFA3, uint(0x4286, 1), uint(0x42F7, 1), uint(0x42F2, 4), uint(0x42F3, 8),
            text(0x4282, "matroska"), uint(0x4287, 4), uint(0x4285, 2))
        val segment = el(0x18538067,
            el(0x1549A966, uint(0x2AD7B1, 1_000_000)),
            el(0x1654AE6B, track(1, "eng"), track(2, "fra")),
            el(0x1F43B675, uint(0xE7, 0), block(1), block(2)))
        return Uri.fromFile(File(context.cacheDir, "two.mkv").apply { writeBytes(header + segment) })
    }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(5)
        }
    }

    @Test
    fun listsAndSwitchesAudioTracks() {
        assertFalse(tracks.hasVideoTrack())
        assertNull(tracks.getTrackGroups())
        player.setMediaItem(MediaItem.fromUri(twoLanguageMkv()))
        player.prepare()
        waitUntil { player.playbackState == Player.STATE_READY }

        val groups = tracks.getTrackGroups()
        val ids = groups.extraTracks.map { it.name }
        assertEquals(listOf("1", "2"), ids)
        assertEquals(listOf("English", "French"), groups.extraTracks.map { it.mimeType })
        assertTrue(groups.extraTracks.all { it.selected })
        assertEquals(ids[0], groups.title)

        assertTrue(tracks.selectTrack(ids[1]))
        waitUntil { tracks.getTrackGroups().title == ids[1] }
        assertEquals(ids[1], tracks.getTrackGroups().title)
        // Choosing the playing track again changes nothing and still succeeds.
        assertTrue(tracks.selectTrack(ids[1]))
        assertFalse(tracks.selectTrack(""))
    }
}
