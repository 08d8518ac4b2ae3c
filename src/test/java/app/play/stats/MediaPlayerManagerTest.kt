package app.play.stats

import android.app.Activity
import android.app.Application
import app.player.qt.QtMediaPlayer
import app.player.stepUntil
import app.player.wav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Below the presenter: MediaPlayerManager turns a play request for a local file into a
 * MediaPlayerCore of the type it picks and starts it, in pure-audio mode (no surface).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaPlayerManagerTest {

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
