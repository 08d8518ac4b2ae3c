package com.elvino.transfer.mine

import android.content.Context
import android.view.View
import android.widget.TextView
import app.common.util.ApplicationUtils
import app.data.dao.TransferRecordCleaner
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.RateDialog
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.host
import com.elvino.transfer.main.startApp
import com.elvino.transfer.protocol.TransferObject
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    private fun startOnMeTab(): MainActivity {
        val activity = startApp()
        activity.findViewById<BottomNavigationView>(R.id.bottomTabBv).selectedItemId = R.id.mineFragment
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** Room answers the size queries on its own thread: wait until the views show the totals. */
    private fun awaitText(activity: MainActivity, id: Int, expected: String): String {
        var text = ""
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            text = activity.findViewById<TextView>(id).text.toString()
            if (text == expected) return text
            Thread.sleep(20)
        }
        return text
    }

    private fun openRateDialog(activity: MainActivity): RateDialog {
        activity.findViewById<View>(R.id.rateRelativeLayout).performClick()
        ShadowLooper.idleMainLooper()
        val mine = host(activity).childFragmentManager.primaryNavigationFragment!!
        return mine.childFragmentManager.findFragmentByTag("dialog") as RateDialog
    }

    @Test
    fun meTabShowsTheTotalsThisDeviceReceivedAndSent() {
        val activity = startOnMeTab()
        assertEquals(R.id.mineFragment, host(activity).navController.currentDestination?.id)
        assertEquals("0", awaitText(activity, R.id.receiveSizeTv, "0"))
        assertEquals("MB received", activity.findViewById<TextView>(R.id.receiveUnitTv).text.toString())

        val sid = ApplicationUtils.getSid()
        fun row(from: String, to: String, size: Long) = TransferObject(
            from, "d1", to, "d2", "/a", "/b", "a.txt", 0, size, size, 0, 0L, "{}", 0, ""
        )
        TransferRecordCleaner.transferObjectDao.insert(row("peer", sid, 3L * 1048576))
        TransferRecordCleaner.transferObjectDao.insert(row(sid, "peer", 1536L))

        assertEquals("3.00", awaitText(activity, R.id.receiveSizeTv, "3.00"))
        assertEquals("MB received", activity.findViewById<TextView>(R.id.receiveUnitTv).text.toString())
        assertEquals("1.50", awaitText(activity, R.id.sendSizeTv, "1.50"))
        assertEquals("KB sent", activity.findViewById<TextView>(R.id.sendUnitTv).text.toString())
    }

    @Test
    fun nameRowOpensTheDeviceNameWithoutReceivingAndAboutRowOpensAbout() {
        val activity = startOnMeTab()
        val nav = host(activity).navController
        activity.findViewById<View>(R.id.nameLayout).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.personalInfoFragment, nav.currentDestination?.id)
        assertEquals(false, nav.currentBackStackEntry!!.arguments!!.getBoolean("needOpenReceive", true))

        nav.popBackStack()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.aboutRelativeLayout).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.aboutFragment, nav.currentDestination?.id)
    }

    @Test
    fun backOnTheMeTabAsksBeforeTheAppExits() {
        val activity = startOnMeTab()
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()

        val mine = host(activity).childFragmentManager.primaryNavigationFragment!!
        val dialog = mine.childFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().single()
        assertTrue(dialog.dialog!!.isShowing)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun rateButtonsWaitForAStarAndFourStarsOrMoreOfferTheStore() {
        val dialog = openRateDialog(startOnMeTab())
        val view = dialog.requireView()
        val positive = view.findViewById<TextView>(R.id.button_positive)
        assertEquals(View.GONE, positive.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.button_negative).visibility)

        view.findViewById<View>(R.id.startImage2).performClick()
        assertEquals(View.VISIBLE, positive.visibility)
        assertEquals("Feedback", positive.text.toString())
        view.findViewById<View>(R.id.startImage3).performClick()
        assertEquals("Rate", positive.text.toString())
    }

    @Test
    fun fiveStarsOpenTheStorePageAndRememberIt() {
        val activity = startOnMeTab()
        val view = openRateDialog(activity).requireView()
        view.findViewById<View>(R.id.startImage4).performClick()
        view.findViewById<View>(R.id.button_positive).performClick()
        ShadowLooper.idleMainLooper()

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=com.elvino.share.transfer", intent.dataString)
        assertTrue(activity.getSharedPreferences("spfile", Context.MODE_PRIVATE).getBoolean(RateDialog.HAS_OPEN_GP, false))
    }

    @Test
    fun oneStarLeadsToFeedback() {
        val activity = startOnMeTab()
        val view = openRateDialog(activity).requireView()
        view.findViewById<View>(R.id.startImage0).performClick()
        view.findViewById<View>(R.id.button_positive).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.feedbackFragment, host(activity).navController.currentDestination?.id)
    }
}
