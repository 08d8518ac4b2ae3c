package com.elvino.transfer.feature.player.ui

import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import app.activation.state.Logger2
import app.player.floatwindow.FloatWindowManager
import floatwindow.animation.FloatWindowController
import app.player.controller.VideoPlayerPresenter
import app.player.runUntil
import app.player.silentVideo
import app.player.stepUntil
import app.player.wav
import com.elvino.share.transfer.R
import com.elvino.transfer.feature.player.ui.publish.PlayerView
import com.elvino.transfer.main.nav
import com.elvino.transfer.media.openPlayer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

/**
 * The float button moves the playing video into the float window once overlays are allowed; it closes from
 * there, and its full-screen button brings the video back to the player page, where the tutorial shows.
 */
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

    @Test
    fun thePlayButtonFollowsPauseAndPlayInTheFloatWindow() {
        Logger2.putInt("video_loop_mode", 0)
        val (activity, presenter) = openPlayer(silentVideo())
        ShadowSettings.setCanDrawOverlays(true)
        activity.findViewById<View>(R.id.player_enter_float_screen).performClick()
        ShadowLooper.idleMainLooper()
        stepUntil { presenter.isPlaying }
        val button = FloatWindowManager.defaultConfig!!.controllerView!!.findViewById<ImageView>(com.player.ui.R.id.ivPlayOrPause)
        fun shown() = shadowOf(button.drawable).createdFromResId
        // the window keeps the screen on while the video plays
        val window = (FloatWindowManager.configs!!["float"] as FloatWindowController).view!!.layoutParams
        fun screenKeptOn() = window.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        assertEquals(com.player.ui.R.drawable.video_ic_float_pause, shown())

        button.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(presenter.isPlaying)
        assertEquals(com.player.ui.R.drawable.video_ic_float_play, shown())
        assertFalse(screenKeptOn())

        button.performClick()
        stepUntil { presenter.isPlaying }
        assertEquals(com.player.ui.R.drawable.video_ic_float_pause, shown())
        assertTrue(screenKeptOn())
    }

    @Test
    fun anHttp4xxErrorInTheFloatWindowClosesItOnce() {
        Logger2.putInt("video_loop_mode", 0)
        val (activity, presenter) = openPlayer(wav(40.0))
        ShadowSettings.setCanDrawOverlays(true)
        activity.findViewById<View>(R.id.player_enter_float_screen).performClick()
        ShadowLooper.idleMainLooper()

        // the player core reports an HTTP 404: the error is handled (and the page told) once
        val posts = Posts()
        EventBus.getDefault().register(posts)
        try {
            presenter.onErrorListener(1, 404, "", 0)
        } finally {
            EventBus.getDefault().unregister(posts)
        }
        ShadowLooper.idleMainLooper()
        assertFalse(FloatPlayer.isFloatShowing())
        assertEquals(1, posts.seen.count { it == "player_ui_destroy_for_error" })
    }

    class Posts {
        val seen = mutableListOf<String>()

        @Subscribe
        fun on(event: String) {
            seen.add(event)
        }
    }

    @Test
    fun theFullScreenButtonBringsTheVideoBackToThePlayerPage() {
        Logger2.putInt("video_loop_mode", 0)
        // An earlier test may have finished the tutorial: it starts anew here
        Logger2.preferences().edit().remove("sp_key_finish_guide").remove("sp_key_cur_guide_step").apply()
        // A video with no sound keeps to the clock: the position can't run round the clip while the test looks
        val (activity, presenter) = openPlayer(silentVideo())
        ShadowSettings.setCanDrawOverlays(true)
        activity.findViewById<View>(R.id.player_enter_float_screen).performClick()
        ShadowLooper.idleMainLooper()
        val player = presenter.playerWrapper
        val position = player.currentPosition

        // The window takes the button 800 ms after it opens
        FloatPlayer.lastActionTime = 0L
        (presenter.playerUi as FloatPlayer).onFullScreenClick()
        ShadowLooper.idleMainLooper()

        assertFalse(FloatPlayer.isFloatShowing())
        assertEquals(R.id.playerFragment, nav(activity).currentDestination?.id)
        assertSame(presenter, activity.findViewById<PlayerView>(R.id.playerView).presenter)
        assertSame(player, presenter.playerWrapper)
        stepUntil { presenter.isPlaying }
        assertTrue(presenter.isPlaying)
        assertTrue(player.currentPosition >= position)
        runUntil { activity.findViewById<View>(com.player.ui.R.id.player_gesture_guide_view)?.isShown == true }
        assertTrue(activity.findViewById<View>(com.player.ui.R.id.player_gesture_guide_view).isShown)
    }
}
