package com.elvino.transfer.setting

import android.Manifest
import android.app.Activity
import android.provider.Settings
import android.view.View
import app.transfer.core.PermissionDescAction
import app.wifi.scan.WifiScanHelper
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.dropHotspotHelper
import com.elvino.transfer.main.locationOffWithSettingsPage
import com.elvino.transfer.main.nav
import com.elvino.transfer.main.page
import com.elvino.transfer.main.startApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** On the sender's explanation page, "next" with location off asks to turn it on before the permission page. */
@RunWith(RobolectricTestRunner::class)
class SenderLocationStepTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = dropHotspotHelper()

    @Test
    fun sendWithLocationOffOpensTheLocationSettingsThenGoesOnToThePermissionPage() {
        WifiScanHelper.scanReceiver = null
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val location = locationOffWithSettingsPage()
        val activity = startApp()
        nav(activity).navigate(PermissionDescAction("TYPE_SENDER"))
        ShadowLooper.idleMainLooper()

        activity.findViewById<View>(R.id.nextTv).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = page(activity).childFragmentManager.findFragmentByTag("ShowLocationSenderSettingDialog") as CustomDialog
        dialog.requireView().findViewById<View>(com.elvino.transfer.R.id.positiveTv).performClick()
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, intent.action)
        assertEquals(R.id.permissionDescFragment, nav(activity).currentDestination?.id)

        location.setLocationEnabled(true)
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        assertEquals("TYPE_SENDER", nav(activity).getBackStackEntry(R.id.permissionGuideFragment).arguments!!.getString("type"))
    }
}
