package com.elvino.transfer.feature.player.base.sleep

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.common.core.lib.media.player.sleep.SleepTimer
import app.common.core.lib.util.ext.showFragment
import com.elvino.transfer.feature.player.base.R
import com.elvino.transfer.feature.player.base.widget.WheelView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SleepDialogFragmentTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val picked = mutableListOf<Pair<Long, Boolean>>()

    @After
    fun tearDown() = SleepTimer.cancel()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> SleepDialogFragmentTest.view(dialog: androidx.fragment.app.DialogFragment, id: Int): T =
        dialog.requireView().findViewById(id)

    @Test
    fun pickingThirtyMinutesStartsTheTimerAndClosesTheMenu() {
        val dialog = SleepDialogFragment().also { it.timeSelectListener = { t, custom -> picked += t to custom } }
        dialog.showFragment(activity)
        idle()
        assertTrue(dialog.mDialog!!.isShowing)

        view<View>(dialog, R.id.tvMin30).performClick()
        idle()

        assertTrue(SleepTimer.isActive())
        assertEquals(30 * 60 * 1000L, SleepTimer.getTimerState().duration)
        assertEquals(listOf(30 * 60 * 1000L to false), picked)
        assertNull(activity.supportFragmentManager.findFragmentByTag("SleepDialogFragment"))
    }

    @Test
    fun turnOffCancelsARunningTimer() {
        SleepTimer.start(15 * 60 * 1000L)
        val dialog = SleepDialogFragment().also { it.timeSelectListener = { t, custom -> picked += t to custom } }
        dialog.showFragment(activity)
        idle()
        view<View>(dialog, R.id.tvTurnOff).performClick()
        idle()
        assertFalse(SleepTimer.isActive())
        assertEquals(listOf(0L to false), picked)
    }

    @Test
    fun customTimeAddsHoursAndMinutesAndIgnoresZero() {
        val dialog = SleepCustomDialogFragment().also { it.timeSelectListener = { t, custom -> picked += t to custom } }
        dialog.showFragment(activity)
        idle()
        val hour = view<WheelView>(dialog, R.id.wvHour)
        val min = view<WheelView>(dialog, R.id.wvMin)
        // The minutes wheel starts on its second item, 05.
        assertEquals(1, min.getSeletedIndex())

        hour.setSeletion(0)
        min.setSeletion(0)
        view<View>(dialog, R.id.tvConfim).performClick()
        idle()
        assertFalse(SleepTimer.isActive())
        assertTrue(dialog.mDialog!!.isShowing)

        hour.setSeletion(1)
        min.setSeletion(3)
        view<View>(dialog, R.id.tvConfim).performClick()
        idle()
        assertEquals(75 * 60 * 1000L, SleepTimer.getTimerState().duration)
        assertEquals(listOf(75 * 60 * 1000L to true), picked)
    }
}
