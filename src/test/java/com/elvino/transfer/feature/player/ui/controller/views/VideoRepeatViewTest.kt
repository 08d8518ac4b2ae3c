package com.elvino.transfer.feature.player.ui.controller.views

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.core.lib.media.player.sleep.openMoreMenu
import app.player.control.view.PlayerControllerView
import app.player.controller.RepeatOnePlayerRule
import app.player.controller.VideoPlayerPresenter
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A-B repeat, chosen in the player's "more" menu and started on its panel, sends playback past B back to A. */
@RunWith(RobolectricTestRunner::class)
class VideoRepeatViewTest {
    private var presenter: VideoPlayerPresenter? = null

    @get:Rule
    val player = RepeatOnePlayerRule()

    @After
    fun stop() {
        presenter?.exitAbRepeat("test")
    }

    @Test
    fun playbackPastBGoesBackToA() {
        // (under 50 s, so that the engine buffers it whole: in the host a longer one outruns the buffer and stalls)
        val (activity, presenter) = openPlayer(wav(40.0))
        this.presenter = presenter
        val controls = presenter.playerView as PlayerControllerView
        // The user goes to 0:05 and pauses, so that A lies well before the end. In the host the clip ends and
        // replays all the time, and a replay can undo a pause: pause again until it holds.
        repeat(5) {
            if (presenter.isPlaying || presenter.playerWrapper.currentPosition != 5000) {
                presenter.seekTo(5000)
                if (presenter.isPlaying) controls.playButton.performClick()
                var steps = 0
                stepUntil { steps++ > 200 }
            }
        }

        val menu = openMoreMenu(activity).findViewById<RecyclerView>(R.id.recyclerView)
        val title = activity.getString(R.string.video_setting_ab_repeat)
        awaitInList(menu, "the A-B repeat row") {
            (0 until menu.childCount).map { menu.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv)?.text?.toString() == title }
        }.performClick()
        ShadowLooper.idleMainLooper()

        // the panel opens on a stretch from where the video is (up to 60 s, ending at least 0.5 s before the clip's end)
        assertTrue(activity.findViewById<View>(R.id.ivAbRepeatStart).isShown)
        activity.findViewById<View>(R.id.ivAbRepeatStart).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(presenter.isAbRepeatActive)
        val a = presenter.abRepeatStart
        val b = presenter.abRepeatEnd
        assertTrue("A-B is $a-$b", a < b && b <= 39_500L)
        assertFalse(presenter.isPlaying)

        // Playback past B (put there directly, 0.2 s before the end: the host would play the rest at once) goes back to A
        presenter.playerWrapper.seekTo(39_800)
        stepUntil { presenter.playerWrapper.currentPosition < b }
        assertEquals(a.toDouble(), presenter.playerWrapper.currentPosition.toDouble(), 1000.0)
        // and plays on from there with the controller's play button
        controls.playButton.performClick()
        stepUntil { presenter.isPlaying }
        assertTrue(presenter.isPlaying)
    }
}
