package com.elvino.transfer.feature.player.ui

import android.view.View
import app.activation.state.Logger2
import app.player.controller.VideoPlayerPresenter
import app.player.stepUntil
import app.player.wav
import com.elvino.share.transfer.R
import com.elvino.transfer.media.openPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

/** H11: the float button moves the playing video into the float window once overlays are allowed; it closes from there. */
@RunWith(RobolectricTestRunner::class)
class FloatPlayerTest {

    /**
     * The float window is one per process: a failed test must not leave it over the next ones. The loop mode is a
     * stored setting (Logger2 keeps one preferences object): the next tests start from its default.
     */
    @After
    fun closeFloat() {
        VideoPlayerPresenter.currentInstance?.let { FloatPlayer.dismissFloat(true, it.sessionTag) }
        ShadowLooper.idleMainLooper()
        Logger2.preferences().edit().remove("video_loop_mode").apply()
    }

    @Test
    fun thePlayingVideoContinuesInTheFloatWindow() {
        // Loop mode "repeat one" (a setting of the more menu) keeps the clip on: the host's audio output takes a
        // whole clip at once, and the end of the last clip closes the player
        Logger2.putInt("video_loop_mode", 0)
        val clip = wav(40.0)
        val (activity, presenter) = openPlayer(clip)

        ShadowSettings.setCanDrawOverlays(true)
        activity.findViewById<View>(R.id.player_enter_float_screen).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(FloatPlayer.isFloatShowing())
        val float = presenter.playerUi as FloatPlayer
        assertEquals(clip.path, presenter.videoInfo.path)
        stepUntil { presenter.isPlaying }
        assertTrue(presenter.isPlaying)

        float.onCloseClick()
        ShadowLooper.idleMainLooper()
        assertFalse(FloatPlayer.isFloatShowing())
    }
}
