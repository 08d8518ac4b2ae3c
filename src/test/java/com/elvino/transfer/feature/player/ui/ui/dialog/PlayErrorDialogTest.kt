package com.elvino.transfer.feature.player.ui.ui.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.elvino.transfer.feature.player.ui.utils.PlayerUICommonDialog
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayErrorDialogTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun errorDialog() = PlayErrorDialog(activity, { calls += "cancel" }, { calls += "feedback" })
        .also { it.show(); idle() }

    @Test
    fun feedbackClosesTheErrorWithoutCountingAsCancel() {
        val dialog = errorDialog()
        dialog.findViewById<View>(R.id.tvFeedback)!!.performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("feedback"), calls)

        val second = errorDialog()
        second.findViewById<View>(R.id.tvGotIt)!!.performClick()
        idle()
        assertFalse(second.isShowing)
        assertEquals(listOf("feedback", "cancel"), calls)
    }

    @Test
    fun commonDialogShowsItsTextsAndRunsTheChosenSide() {
        val dialog = PlayerUICommonDialog(activity, "Title", "Body", null, "Retry",
            { calls += "left" }, { calls += "right" })
        dialog.show()
        idle()
        assertEquals("Body", dialog.findViewById<TextView>(R.id.tvContent)!!.text.toString())
        assertEquals("Retry", dialog.findViewById<TextView>(R.id.tvOK)!!.text.toString())
        dialog.findViewById<View>(R.id.tvOK)!!.performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("right"), calls)
    }
}
