package com.elvino.transfer.receive

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.provider.Settings
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.cache.SharedInstance
import app.connectivity.BleUuids
import app.connectivity.HotspotHelper
import app.transfer.TransferController
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.MainActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWifiManager
import java.util.concurrent.TimeUnit

/** The receive page opens a hotspot (the shadow below stands in for it) and serves it over BLE. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReceiveFragmentTest.HotspotShadow::class])
class ReceiveFragmentTest {

    /** The system's local-only hotspot: keeps the request so that the test answers it. */
    @Implements(WifiManager::class)
    class HotspotShadow : ShadowWifiManager() {
        @Implementation
        protected fun startLocalOnlyHotspot(callback: WifiManager.LocalOnlyHotspotCallback, handler: Handler?) {
            request = callback
        }

        @Implementation
        protected fun stopLocalOnlyHotspot() {
            stopped = true
        }

        companion object {
            var request: WifiManager.LocalOnlyHotspotCallback? = null
            var stopped = false
        }
    }

    private fun startApp(vararg permissions: String): MainActivity {
        HotspotShadow.request = null
        HotspotShadow.stopped = false
        // HotspotHelper is a process-wide singleton; each test is a new process here.
        HotspotHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_CONNECT, *permissions
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun openReceive(vararg permissions: String): MainActivity {
        val activity = startApp(*permissions)
        nav(activity).navigate(R.id.receiveFragment, ReceiveFragmentArgs("STATE_NORMAL").toBundle())
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** Home's Receive, after the first receive's name prompt. */
    private fun pressReceive(activity: MainActivity) {
        activity.getSharedPreferences("spfile", Context.MODE_PRIVATE).edit().putBoolean("key_show_personal_info", true).commit()
        activity.findViewById<View>(R.id.receiveLl).performClick()
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
    }

    private fun nav(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment).navController

    @After
    fun stopProtocol() {
        if (TransferController.enabled) TransferController.closeHotspot("test", false)
    }

    @Test
    fun receiveOpensHotspotAndHandsItOutOverBle() {
        val activity = openReceive(Manifest.permission.ACCESS_FINE_LOCATION)
        val wifi = activity.getSystemService(WifiManager::class.java)
        val config = SoftApConfiguration.Builder().setSsid("AndroidShare_1234")
            .setPassphrase("pass-5678", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build()
        HotspotShadow.request!!.onStarted(wifi.LocalOnlyHotspotReservation(config))
        ShadowLooper.idleMainLooper()

        assertEquals("AndroidShare_1234", activity.findViewById<TextView>(R.id.wifiNameTv).text.toString())
        val server = SharedInstance.get().delegate!!
        assertEquals("AndroidShare_1234", server.wifiName)
        assertEquals("pass-5678", server.wifiPassword)
        assertNotNull(server.gattServer!!.getService(BleUuids.SERVICE_UUID)
            .getCharacteristic(BleUuids.TIME_CHARACTERISTIC_UUID).getDescriptor(BleUuids.DESCRIPTOR_UUID))
        assertTrue(TransferController.isHotspotEnabled)
        // The QR code carries the same hotspot as a link.
        val qr = activity.findViewById<ImageView>(R.id.qrCodeIv)
        val waitEnd = System.currentTimeMillis() + 30_000
        while (qr.drawable == null && System.currentTimeMillis() < waitEnd) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val link = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertTrue(link, link.startsWith("http://127.0.0.1/elvino/hotspot?wifiName=AndroidShare_1234&wifiPwd=pass-5678&"))

        // Leaving without a sender closes the protocol, the GATT server and the hotspot.
        nav(activity).popBackStack()
        ShadowLooper.idleMainLooper()
        assertFalse(TransferController.isHotspotEnabled)
        assertNull(SharedInstance.get().delegate)
        assertTrue(HotspotShadow.stopped)
    }

    @Test
    fun receiveWithBluetoothOffTurnsItOnAndHandsOutTheHotspotOnceItIsOn() {
        val activity = startApp(Manifest.permission.ACCESS_FINE_LOCATION)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(false)
        nav(activity).navigate(R.id.receiveFragment, ReceiveFragmentArgs("STATE_NORMAL").toBundle())
        ShadowLooper.idleMainLooper()
        val config = SoftApConfiguration.Builder().setSsid("AndroidShare_BT")
            .setPassphrase("pass-5678", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build()
        HotspotShadow.request!!.onStarted(activity.getSystemService(WifiManager::class.java).LocalOnlyHotspotReservation(config))
        ShadowLooper.idleMainLooper()
        assertTrue(adapter.isEnabled)

        // The system reports the adapter on: the GATT server opens.
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        ShadowLooper.idleMainLooper()
        val server = SharedInstance.get().delegate!!
        assertEquals("AndroidShare_BT", server.wifiName)
        assertNotNull(server.gattServer!!.getService(BleUuids.SERVICE_UUID))
    }

    @Test
    fun receiveFromHomeWithEverythingOnPassesTheGuideAndOpensTheHotspot() {
        val app = RuntimeEnvironment.getApplication()
        app.getSystemService(WifiManager::class.java).isWifiEnabled = true
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val activity = startApp(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_SETTINGS)
        pressReceive(activity)

        assertEquals(R.id.receiveFragment, nav(activity).currentDestination?.id)
        assertEquals(R.id.permissionGuideFragment, nav(activity).previousBackStackEntry!!.destination.id)
        assertNotNull(HotspotShadow.request)
    }

    @Test
    fun receiveWithLocationOffExplainsThePermissionsUntilTheReceivePageWasReached() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        val activity = startApp(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        pressReceive(activity)
        assertEquals(R.id.permissionDescFragment, nav(activity).currentDestination?.id)

        // Once the receive page was reached, the next receive goes straight to the settings it lacks.
        nav(activity).navigate(R.id.receiveFragment, ReceiveFragmentArgs("STATE_NORMAL").toBundle())
        ShadowLooper.idleMainLooper()
        nav(activity).popBackStack(R.id.homeFragment, false)
        ShadowLooper.idleMainLooper()
        pressReceive(activity)
        assertEquals(R.id.homeFragment, nav(activity).currentDestination?.id)
        val home = (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        assertNotNull(home.childFragmentManager.findFragmentByTag("ShowLocationReceiveSettingDialog"))

        // Cancel the location dialog, then the spinner: the next receive checks the settings again.
        (home.childFragmentManager.findFragmentByTag("ShowLocationReceiveSettingDialog") as CustomDialog)
            .requireView().findViewById<View>(com.elvino.transfer.R.id.negativeTv).performClick()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        home.childFragmentManager.findFragmentByTag("SenderOptimizingFragment")!!
            .requireView().findViewById<View>(com.elvino.transfer.R.id.optCancelTv).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(home.childFragmentManager.findFragmentByTag("ShowLocationReceiveSettingDialog"))
        pressReceive(activity)
        assertNotNull(home.childFragmentManager.findFragmentByTag("ShowLocationReceiveSettingDialog"))
    }

    @Test
    fun inviteFromTheReceivePageAsksForLocationAndSharesTheApkOverTheReceivePagesHotspot() {
        val app = RuntimeEnvironment.getApplication()
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setLocationEnabled(false)
        val settings = ComponentName("com.android.settings", "com.android.settings.LocationSettings")
        shadowOf(app.packageManager).addActivityIfNotPresent(settings)
        shadowOf(app.packageManager).addIntentFilterForActivity(settings,
            IntentFilter(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val activity = openReceive(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        HotspotShadow.request!!.onStarted(activity.getSystemService(WifiManager::class.java).LocalOnlyHotspotReservation(
            SoftApConfiguration.Builder().setSsid("AndroidShare_INV").setPassphrase("pass-5678", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build()))
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.inviteTv).performClick()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.wifiCl).performClick()
        ShadowLooper.idleMainLooper()

        val invite = (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        val dialog = invite.childFragmentManager.findFragmentByTag("ShowHotspotShareLocationDialog") as CustomDialog
        dialog.requireView().findViewById<View>(com.elvino.transfer.R.id.positiveTv).performClick()
        ShadowLooper.idleMainLooper()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.action)

        // Back from the settings with location on: the permission page passes on to the hotspot share page.
        location.setLocationEnabled(true)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(R.id.hotspotShareApkOneFragment, nav(activity).currentDestination?.id)
        assertEquals("TYPE_INVITE_INSTALL_APK_RECEIVE",
            nav(activity).getBackStackEntry(R.id.permissionGuideFragment).arguments!!.getString("type"))

        // Step one shows the receive page's hotspot; Done goes back to the invite page as "receive".
        assertEquals("AndroidShare_INV", activity.findViewById<TextView>(R.id.wifiNameTv).text.toString())
        activity.findViewById<View>(R.id.nextTv).performClick()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.doneTv).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.inviteInstallFragment, nav(activity).currentDestination?.id)
        assertEquals("receive", nav(activity).currentBackStackEntry!!.arguments!!.getString("from"))

        // Back on the receive page, closing step one left its hotspot open for the sender.
        nav(activity).popBackStack(R.id.receiveFragment, false)
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertFalse(HotspotShadow.stopped)
        assertTrue(TransferController.isHotspotEnabled)
    }

    @Test
    fun failedHotspotWithoutLocationAsksForPermission() {
        val activity = openReceive()
        HotspotShadow.request!!.onFailed(WifiManager.LocalOnlyHotspotCallback.ERROR_GENERIC)
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.permissionGuideFragment, nav(activity).currentDestination?.id)
        val args = nav(activity).currentBackStackEntry!!.arguments!!
        assertEquals("TYPE_RECEIVE", args.getString("type"))
        assertEquals("STATE_PERMISSION_ERROR", args.getString("state"))
    }

    @Test
    fun hotspotRequestTheSystemNeverAnswersFailsAfterTwentySeconds() {
        val activity = openReceive(Manifest.permission.ACCESS_FINE_LOCATION)
        val status = activity.findViewById<TextView>(R.id.openHotspotOpenTv)
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS)
        assertEquals(activity.getString(R.string.receive_opening_hotspot), status.text.toString())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(activity.getString(R.string.receive_hotspot_fail), status.text.toString())
    }

    @Test
    fun failedHotspotWithLocationSaysSoAndOffersTheManualHotspot() {
        val activity = openReceive(Manifest.permission.ACCESS_FINE_LOCATION)
        HotspotShadow.request!!.onFailed(WifiManager.LocalOnlyHotspotCallback.ERROR_GENERIC)
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.receiveFragment, nav(activity).currentDestination?.id)
        assertEquals(activity.getString(R.string.receive_hotspot_fail),
            activity.findViewById<TextView>(R.id.openHotspotOpenTv).text.toString())
        assertFalse(TransferController.isHotspotEnabled)
        activity.findViewById<View>(R.id.createFailManualConnectCl).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.manualCreateHotspotFragment, nav(activity).currentDestination?.id)
    }
}
