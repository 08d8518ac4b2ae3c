package com.elvino.transfer.setting

import android.Manifest
import android.content.Context
import android.provider.Settings
import android.location.LocationManager
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.fragment.app.setFragmentResultListener
import app.connectivity2.ConnectivityHelper
import app.nav.permission.PermissionReports
import app.transfer.core.PermissionDescAction
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.dialog.SdcardDialog
import com.elvino.transfer.main.dropHotspotHelper
import com.elvino.transfer.main.locationOffWithSettingsPage
import com.elvino.transfer.main.nav
import com.elvino.transfer.main.openSettings
import com.elvino.transfer.main.page
import com.elvino.transfer.main.startApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingAndPermissionPagesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = dropHotspotHelper()

    private fun prefs() = app.getSharedPreferences("spfile", Context.MODE_PRIVATE)

    @Test
    fun settingsShowTheSaveFolderAndKeepTheOneChosenInTheDialog() {
        val activity = openSettings()

        assertEquals(R.id.settingFragment, nav(activity).currentDestination?.id)
        assertFalse(activity.findViewById<View>(R.id.bottomTabBv).isShown)
        val path = activity.findViewById<TextView>(R.id.locationPathTv)
        assertEquals("Internal storage/elviNo", path.text.toString())

        activity.findViewById<View>(R.id.sdcardRl).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = page(activity).childFragmentManager.fragments.filterIsInstance<SdcardDialog>().single()
        // No removable card on this phone: only the internal folder is offered.
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.sdcardLl).visibility)
        dialog.requireView().findViewById<View>(R.id.button_positive).performClick()
        ShadowLooper.idleMainLooper()

        val folder = Environment.getExternalStorageDirectory().absolutePath + File.separator + "elviNo"
        assertEquals(folder, prefs().getString("save_path", null))
        assertEquals(0, prefs().getInt("save_on_sdcard", -1))
        assertTrue(File(folder).isDirectory)
        assertEquals("Internal storage/elviNo", path.text.toString())
    }

    @Test
    fun receiveExplanationListsWhatIsOffAndNextGoesOnToThePermissionPage() {
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val activity = startApp()
        nav(activity).navigate(PermissionDescAction("TYPE_RECEIVE"))
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.permissionDescFragment, nav(activity).currentDestination?.id)
        assertTrue(prefs().getBoolean("PERMISSION_DESC_RECEIVE_SHOW", false))
        assertEquals(activity.getString(R.string.permission_granted_title),
            activity.findViewById<TextView>(R.id.topTitleTv).text.toString())
        // Bluetooth shows while it is off, location is on; the sender's rows never show on a receive page.
        assertEquals(!ConnectivityHelper.isBluetoothEnabled(), activity.findViewById<View>(R.id.bluetoothCl).isShown)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.locationCl).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.wlanCl).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.openCameraPermissionCl).visibility)

        activity.findViewById<View>(R.id.nextTv).performClick()
        ShadowLooper.idleMainLooper()

        val guide = nav(activity).getBackStackEntry(R.id.permissionGuideFragment)
        assertEquals("TYPE_RECEIVE", guide.arguments!!.getString("type"))
        assertEquals("STATE_NORMAL", guide.arguments!!.getString("state"))
    }

    @Test
    fun receiveWithLocationOffAsksForItAndOpensTheLocationSettings() {
        locationOffWithSettingsPage()
        val activity = startApp()
        nav(activity).navigate(PermissionDescAction("TYPE_RECEIVE"))
        ShadowLooper.idleMainLooper()

        activity.findViewById<View>(R.id.nextTv).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = page(activity).childFragmentManager.findFragmentByTag("ShowLocationReceiveSettingDialog") as CustomDialog
        dialog.requireView().findViewById<View>(com.elvino.transfer.R.id.positiveTv).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertEquals(R.id.permissionDescFragment, nav(activity).currentDestination?.id)
    }

    @Test
    fun sendExplanationAsksForTheCameraAndWaitsForTheAnswer() {
        val activity = startApp()
        nav(activity).navigate(PermissionDescAction("TYPE_SENDER"))
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.permission_granted_title_sender),
            activity.findViewById<TextView>(R.id.topTitleTv).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.openCameraPermissionCl).visibility)

        activity.findViewById<View>(R.id.nextTv).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.permissionDescFragment, nav(activity).currentDestination?.id)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
    }

    @Test
    fun theInvitePagesReportDoesNotCountBluetoothOffAsAFailure() {
        val report = PermissionReports.buildReport(0L, PermissionGuideFragment.TYPE_INVITE_INSTALL_APK_RECEIVE,
            bluetoothState = false, locationState = true, wlanState = true, hotspotState = false)
        assertEquals("success", report["item_type"])
    }

    @Test
    fun backOnTheExplanationReturnsAndTellsTheLauncher() {
        val activity = startApp()
        var told = false
        page(activity).setFragmentResultListener(PermissionDescFragment.RESULT_PERMISSION_DESC) { _, _ -> told = true }
        nav(activity).navigate(PermissionDescAction("TYPE_RECEIVE"))
        ShadowLooper.idleMainLooper()

        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.homeFragment, nav(activity).currentDestination?.id)
        assertTrue(told)
    }
}
