package app.player.controller

import android.support.v4.media.session.MediaControllerCompat
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.media.openPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.junit.After

/** H13: the media buttons of the playing video's media session (headset, Bluetooth, system controls) pause, play and skip it. */
@RunWith(RobolectricTestRunner::class)
class EarphoneCallbackTest {

    @After
    fun endSessions() = endPlayerSessions()

    @Test
    fun mediaButtonsPauseResumeAndSkip() {
        val clips = arrayOf(wav(40.0), wav(40.0))
        val (activity, presenter) = openPlayer(*clips)
        val buttons = MediaControllerCompat(activity, presenter.mediaSessionHolder.mediaSession.sessionToken).transportControls

        buttons.pause()
        ShadowLooper.idleMainLooper()
        assertFalse(presenter.isPlaying)
        buttons.play()
        stepUntil { presenter.isPlaying }
        assertTrue(presenter.isPlaying)
        buttons.skipToNext()
        stepUntil { presenter.videoInfo.path == clips[1].path }
        assertEquals(clips[1].path, presenter.videoInfo.path)
    }
}
