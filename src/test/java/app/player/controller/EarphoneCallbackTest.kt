package app.player.controller

import android.support.v4.media.session.MediaSessionCompat
import app.player.silentVideo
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
import org.junit.Rule

/** The media buttons of the playing video's media session (headset, Bluetooth, system controls) pause, play and skip it. */
@RunWith(RobolectricTestRunner::class)
class EarphoneCallbackTest {

    /** "Repeat one" keeps the first video on: only the skip moves on to the next. */
    @get:Rule
    val player = RepeatOnePlayerRule()

    @Test
    fun mediaButtonsPauseResumeAndSkip() {
        // A video with no sound keeps to the clock: it doesn't end (and replay over the pause) while the test looks
        val clips = arrayOf(silentVideo(), wav(40.0))
        val (_, presenter) = openPlayer(*clips)
        // The host's media sessions hand a controller's commands to no one: the buttons reach the callback that the
        // player's session holds, as the system hands them on
        val session = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }
            .get(presenter.mediaSessionHolder.mediaSession)
        val buttons = session.javaClass.getMethod("getCallback").apply { isAccessible = true }.invoke(session) as MediaSessionCompat.Callback

        buttons.onPause()
        ShadowLooper.idleMainLooper()
        assertFalse(presenter.isPlaying)
        buttons.onPlay()
        stepUntil { presenter.isPlaying }
        assertTrue(presenter.isPlaying)
        buttons.onSkipToNext()
        stepUntil { presenter.videoInfo.path == clips[1].path }
        assertEquals(clips[1].path, presenter.videoInfo.path)
    }
}
