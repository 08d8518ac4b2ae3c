package app.play.stats

import android.app.Activity
import android.app.Application
import android.os.Looper
import app.player.qt.QtMediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * H1 below the presenter: MediaPlayerManager turns a play request for a local file into a
 * MediaPlayerCore of the type it picks and starts it, in pure-audio mode (no surface).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaPlayerManagerTest {

    /** A 16-bit mono 8 kHz tone as a WAV file. */
    private fun wav(seconds: Double = 2.0): File {
        val samples = (8000 * seconds).toInt()
        val b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) b.putShort((Math.sin(i * 0.3) * 8000).toInt().toShort())
        return File.createTempFile("tone", ".wav").apply { writeBytes(b.array()) }
    }

    private fun stepUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(20000) {
            if (done()) return
            if (!looper.isIdle) looper.runOneTask() else {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10))
                Thread.sleep(2)
            }
        }
    }

    @Test
    fun playsALocalFileThroughTheCoreItPicks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = MediaPlayerManager(activity)
        val request = PlayRequest.Request(PlayRequest.Builder().apply {
            playerType = 1000
            urls = arrayOf(wav().path)
            isPureAudioMode = true
        })
        manager.makePlayer(request)
        manager.startPlay(null)
        stepUntil { manager.isPlaying }
        // 1000 is the automatic choice: with exoEnable (the default) it is the ExoPlayer core
        assertEquals(1004, manager.playerType)
        assertTrue(manager.playerCore.player is QtMediaPlayer)
        assertTrue(manager.isPlaying)
        assertEquals(2000.0, manager.duration.toDouble(), 50.0)
        manager.destroyPlayer()
    }

    @Test
    fun aCoreThatCannotOpenTheFileHandsOverToTheSystemPlayer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = MediaPlayerManager(activity)
        manager.makePlayer(PlayRequest.Request(PlayRequest.Builder().apply {
            playerType = 1004
            urls = arrayOf(File(activity.cacheDir, "gone.mp4").path)
            isPureAudioMode = true
        }))
        manager.startPlay(null)
        stepUntil { manager.playerType == 1001 }
        // the ExoPlayer core failed and was marked as tried; the same core view now holds the system player
        assertEquals(1001, manager.playerType)
        assertEquals(1004, manager.playerFlags and 1004)
        assertTrue(manager.playerCore.player is QtMediaPlayer)
        assertTrue(!manager.isPlaying)
        manager.destroyPlayer()
    }
}
