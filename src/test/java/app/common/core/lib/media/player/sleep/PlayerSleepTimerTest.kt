package app.common.core.lib.media.player.sleep

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.player.controller.RepeatOnePlayerRule
import app.player.controller.VideoPlayerPresenter
import app.player.stepUntil
import app.player.wav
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
import java.util.concurrent.TimeUnit

/** Opens the player's "more" menu from its button, as a user does, and gives the menu's view. */
fun openMoreMenu(activity: FragmentActivity): View {
    activity.findViewById<View>(R.id.video_More).performClick()
    ShadowLooper.idleMainLooper()
    return activity.supportFragmentManager.findFragmentByTag("VideoSettingDialogFragment")!!.requireView()
}

/** The sleep timer chosen in the player's "more" menu counts down on the player and pauses it at the end. */
@RunWith(RobolectricTestRunner::class)
class PlayerSleepTimerTest {
    private var presenter: VideoPlayerPresenter? = null

    @get:Rule
    val player = RepeatOnePlayerRule()

    /** The timer and its listeners are one per process. */
    @After
    fun stop() {
        SleepTimer.cancel()
        presenter?.let { SleepTimer.removeListener(it.timerCallback) }
    }

    @Test
    fun fifteenMinutesFromTheMoreMenuPauseThePlayer() {
        // The rule's "repeat one" keeps the clip on: only the timer stops it
        // (under 50 s, so that the engine buffers it whole: in the host a longer one outruns the buffer and stalls)
        val (activity, presenter) = openPlayer(wav(40.0))
        this.presenter = presenter
        openMoreMenu(activity).findViewById<View>(R.id.rbMin15).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(15 * 60 * 1000L, SleepTimer.getTimerState().duration)

        ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES)
        val label = activity.findViewById<TextView>(R.id.tvSleepTime)
        assertEquals("01:00", label.text.toString())
        // (the repeated clip is between its end and its replay at times)
        stepUntil { presenter.isPlaying }
        assertTrue(presenter.isPlaying)

        // The last tick pauses the player. It is checked at once: in the host the repeated clip ends all the time,
        // and an end that the engine reports just after a pause replays it (ExoMediaPlayer.onPlayerStateChanged).
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS)
        stepUntil { !SleepTimer.isActive() }
        assertFalse(presenter.isPlaying)
        assertEquals(View.GONE, label.visibility)
    }
}
