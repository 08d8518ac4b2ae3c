package app.guide.step

import android.view.View
import android.view.ViewGroup
import app.player.control.view.PlayerControllerView
import app.util.AppUtils
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The player tutorial shows its gesture step over the player's controls; skipping it ends it for good. */
@RunWith(RobolectricTestRunner::class)
class PlayerGuideTest {

    @Test
    fun gestureStepShowsOverTheControlsAndSkippingFinishesTheTutorial() {
        val (_, presenter) = openPlayer()
        val root = (presenter.playerView as PlayerControllerView).rootView as ViewGroup
        ScreenGuide(presenter.sessionTag).resetGuide(root)
        ShadowLooper.idleMainLooper()

        val overlay = root.findViewById<View>(R.id.player_gesture_guide_view)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.flPart1).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.flPart2).visibility)

        root.findViewById<View>(R.id.tvSkip).performClick()
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOK).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(View.GONE, overlay.visibility)
        assertTrue(AppUtils.getValue("sp_key_finish_guide", false))
    }
}
