package app.mediadata.datamanager

import android.view.View
import app.player.silentVideo
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import app.player.controller.RepeatOnePlayerRule

/** Where a video was left in the player is kept in the media library, and the player offers to resume there. */
@RunWith(RobolectricTestRunner::class)
class PlayerResumeTest {

    @get:Rule
    val player = RepeatOnePlayerRule()

    @Test
    fun aVideoLeftHalfWayResumesWhereItWasLeft() {
        // A video with no sound keeps to the clock: a tone could play past the end and round again before the pause
        val clips = arrayOf(silentVideo(), wav(40.0))
        val (activity, first) = openPlayer(*clips)
        first.seekTo(30_000)
        stepUntil { first.playerWrapper.currentPosition >= 30_000 }
        first.pausePlay()
        val left = first.playerWrapper.currentPosition
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()

        val (again, second) = openPlayer(*clips)
        assertTrue(second !== first)
        val resume = again.findViewById<View>(R.id.tvLeftAction)
        assertTrue(again.findViewById<View>(R.id.llLeftTip).isShown)
        resume.performClick()
        assertEquals(left.toDouble(), second.playerWrapper.currentPosition.toDouble(), 1_000.0)
    }
}
