package app.player.control.view

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.activation.state.Logger2
import app.player.controller.RepeatOnePlayerRule
import app.player.controller.VideoPlayerPresenter
import app.player.silentVideo
import app.player.stepUntil
import com.elvino.share.transfer.R
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.main.awaitRow
import com.elvino.transfer.main.startApp
import com.elvino.transfer.media.openPlayer
import com.elvino.transfer.model.VideoFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The player's own controls (PlayerControllerView) over a playing file: play/pause, progress and seek bar, speed. */
@RunWith(RobolectricTestRunner::class)
class PlayerControllerViewTest {

    @get:Rule
    val player = RepeatOnePlayerRule()

    /**
     * Opens a clip from the media viewer, as a user does, and waits until it plays. The rule's loop mode "repeat one"
     * (a setting of the player's menu) keeps the session open. The clip is a video with no sound: a tone ends and
     * replays all the time here, and a replay can undo a pause.
     */
    private fun play(): VideoPlayerPresenter {
        val clip = silentVideo()
        val activity = startApp()
        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment
        host.navController.navigate(R.id.mediaDetailFragment, Bundle().apply {
            putParcelable("mediaFile", VideoFile(clip.path))
        })
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
        awaitInList(list, "the play button of the video") { list.findViewById<View>(R.id.image_play) }.performClick()
        stepUntil { VideoPlayerPresenter.currentInstance?.isPlaying == true }
        return VideoPlayerPresenter.currentInstance!!
    }

    @Test
    fun thePlayButtonPausesAndResumes() {
        val presenter = play()
        val controls = presenter.playerView as PlayerControllerView
        val player = presenter.playerWrapper.playerManager

        controls.playButton.performClick()
        stepUntil { !player.isPlaying }
        assertFalse(player.isPlaying)

        controls.playButton.performClick()
        stepUntil { player.isPlaying }
        assertTrue(player.isPlaying)
    }

    @Test
    fun aSpeedChosenFromTheSpeedButtonIsApplied() {
        val presenter = play()
        val controls = presenter.playerView as PlayerControllerView
        controls.rateText.performClick()
        ShadowLooper.idleMainLooper()
        val rates = controls.rateDialog.requireView().findViewById<RecyclerView>(R.id.rateRecycle)
        awaitRow(rates, "1.5x", R.id.txt_video_rate).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(1.5f, presenter.playbackSpeed)
        assertTrue(presenter.isSpeedChanged)
        assertEquals("1.5x", controls.rateText.text.toString())
    }

    /** Lets the player run for [ms] of the host's clock. */
    private fun playFor(ms: Long) {
        val end = SystemClock.uptimeMillis() + ms
        stepUntil { SystemClock.uptimeMillis() >= end }
    }

    /**
     * Plays a 40 s video with no sound and shows the controls. The host renders no frame, so the test tells the controls that the first is shown (it sets the bar's
     * length); the surface's first layout hides the controls, so they are shown after it.
     */
    private fun playVideo(): VideoPlayerPresenter {
        val (_, presenter) = openPlayer(silentVideo())
        val controls = presenter.playerView as PlayerControllerView
        controls.renderedFirstFrame()
        playFor(1000)
        controls.showWithDefaultTimeout()
        return presenter
    }

    @Test
    fun theBarAndTheElapsedTimeFollowPlayback() {
        val presenter = playVideo()
        val controls = presenter.playerView as PlayerControllerView
        val shownAt = presenter.playerWrapper.currentPosition
        playFor(2500)

        assertTrue(controls.seekBar.progress >= shownAt + 1000)
        assertEquals(controls.formatTime(controls.seekBar.progress), controls.playedText.text.toString())
    }

    @Test
    fun draggingTheBarSeeksThere() {
        // the player's default loop mode, play in order, keeps the bar and the previous/next buttons
        Logger2.putInt("video_loop_mode", 2)
        val presenter = playVideo()
        val controls = presenter.playerView as PlayerControllerView
        val bar = controls.seekBar
        assertTrue(bar.visibility == View.VISIBLE && bar.isEnabled && controls.nextButton.visibility == View.VISIBLE)
        val touch = shadowOf(bar).onSeekBarChangeListener
        touch.onStartTrackingTouch(bar)
        bar.progress = 20_000
        // the progress loop leaves the thumb where the finger holds it
        playFor(1500)
        assertEquals(20_000, bar.progress)
        touch.onStopTrackingTouch(bar)
        playFor(250)

        assertEquals(20_000.0, presenter.playerWrapper.currentPosition.toDouble(), 500.0)
    }
}
