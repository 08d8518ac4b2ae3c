package com.elvino.transfer.main

import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import app.common.core.user.account.data.getUsername
import app.events.ViewClickHelper
import app.transfer.navigation3.HomeToPersonalAction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeStartTest {

    /** The receive page's event channel keeps its last event for the process: drop it with this app. */
    @After
    fun tearDown() {
        (ViewClickHelper::class.java.getDeclaredField("channels").apply { isAccessible = true }.get(null) as MutableMap<*, *>)
            .remove("open_receiver_fragment")
        dropHotspotHelper()
    }

    private fun texts(view: View): List<String> =
        if (!view.isShown) emptyList()
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView) listOf(view.text.toString())
        else emptyList()

    @Test
    fun startedAppReachesResumedAndShowsHomeWithSendAndReceive() {
        val activity = startApp()

        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertEquals(R.id.homeFragment, nav(activity).currentDestination?.id)
        val home = page(activity).requireView()
        assertTrue(home.findViewById<View>(R.id.sendLl).isShown)
        assertTrue(home.findViewById<View>(R.id.receiveLl).isShown)
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Send", "Receive")))
    }

    @Test
    fun downloadTabOpensTheDownloadPageWithTheTabBar() {
        val activity = startApp()
        activity.findViewById<BottomNavigationView>(R.id.bottomTabBv).selectedItemId = R.id.downloadFragment
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.downloadFragment, nav(activity).currentDestination?.id)
        assertTrue(activity.findViewById<View>(R.id.bottomTabBv).isShown)
        assertTrue(texts(activity.window.decorView).contains("Download"))
    }

    @Test
    fun tabBarStaysAboveTheNavigationBar() {
        val tabs = startApp().findViewById<BottomNavigationView>(R.id.bottomTabBv)
        val padding = tabs.paddingBottom
        val insets = android.view.WindowInsets.Builder()
            .setInsets(android.view.WindowInsets.Type.navigationBars(), android.graphics.Insets.of(0, 0, 0, 48)).build()
        tabs.dispatchApplyWindowInsets(insets)
        tabs.dispatchApplyWindowInsets(insets)

        assertEquals(padding + 48, tabs.paddingBottom)
    }

    @Test
    fun filesTabBadgeShowsUntilTheFilesTabIsFirstOpened() {
        val activity = startApp()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottomTabBv)
        assertTrue(tabs.getBadge(R.id.recentFragment)!!.isVisible)
        tabs.selectedItemId = R.id.recentFragment
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.recentFragment, nav(activity).currentDestination?.id)
        assertFalse(tabs.getBadge(R.id.recentFragment)!!.isVisible)
        assertNull(startApp().findViewById<BottomNavigationView>(R.id.bottomTabBv).getBadge(R.id.recentFragment))
    }

    @Test
    fun personalInfoSavesTheNameThatPeersSee() {
        val activity = startApp()
        nav(activity).navigate(HomeToPersonalAction(false))
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.personalInfoFragment, nav(activity).currentDestination?.id)

        activity.findViewById<EditText>(R.id.nameEditText).setText("Alice phone")
        activity.findViewById<View>(R.id.saveBtn).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("Alice phone", getUsername())
        assertEquals(
            "Alice phone",
            activity.getSharedPreferences("spfile", Context.MODE_PRIVATE).getString("username", null)
        )
        assertEquals(R.id.homeFragment, nav(activity).currentDestination?.id)
    }

    @Test
    fun deviceNameIsCutToSixteenCharactersAndAnEmptyOneIsRefused() {
        val activity = startApp()
        nav(activity).navigate(HomeToPersonalAction(false))
        ShadowLooper.idleMainLooper()
        val name = activity.findViewById<EditText>(R.id.nameEditText)

        name.setText("")
        activity.findViewById<View>(R.id.saveBtn).performClick()
        assertEquals(activity.getString(R.string.toast_nickname_cannot_be_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.personalInfoFragment, nav(activity).currentDestination?.id)

        name.setText("A phone with a long name")
        assertEquals("A phone with a l", name.text.toString())
        name.append("x")
        assertEquals("A phone with a l", name.text.toString())
        assertEquals(activity.getString(R.string.toast_name_exceed_size), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backOnHomeAsksBeforeTheAppExitsAndExitClosesIt() {
        val activity = startApp()
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()

        val dialog = page(activity).childFragmentManager.fragments.filterIsInstance<CustomDialog>().single()
        val shown = texts(dialog.dialog!!.window!!.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Do you want to exit elviNo?", "Exit", "Stay")))
        assertTrue(!activity.isFinishing)
        dialog.requireView().findViewById<View>(R.id.positiveTv).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDialogThatHandlesTheBackKeyStaysOnBack() {
        val activity = startApp()
        val dialog = CustomDialog.newInstance("Title", "Content", "OK", "Cancel", isHandleKeyBack = true)
        dialog.show(page(activity).childFragmentManager, "KeyBackDialog")
        ShadowLooper.idleMainLooper()
        dialog.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.dialog?.isShowing == true)
    }

    @Test
    fun firstReceiveAsksForTheNameThatPeersWillSeeAndThenGoesOnToReceive() {
        val app = RuntimeEnvironment.getApplication()
        app.getSystemService(WifiManager::class.java).isWifiEnabled = true
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val activity = startApp()
        activity.findViewById<View>(R.id.receiveLl).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.personalInfoFragment, nav(activity).currentDestination?.id)

        activity.findViewById<EditText>(R.id.nameEditText).setText("Bob phone")
        activity.findViewById<View>(R.id.saveBtn).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("Bob phone", getUsername())
        assertEquals(R.id.receiveFragment, nav(activity).currentDestination?.id)
    }

    @Test
    fun receiveDotStaysUntilTheReceivedFilesShortcutIsOpened() {
        RuntimeEnvironment.getApplication().getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
            .putBoolean("show_receive_red_point", true).commit()
        val activity = startApp()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reveiveRedPointIv).visibility)

        activity.findViewById<View>(R.id.receiveRecordEnterIv).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.receiveRecordFragment, nav(activity).currentDestination?.id)
        nav(activity).popBackStack()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.homeFragment, nav(activity).currentDestination?.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reveiveRedPointIv).visibility)
    }
}
