package com.elvino.transfer.sender

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.connectivity.WifiConnectHelper
import app.connectivity2.setWifiForChecks
import app.wifi.scan.WifiScanHelper
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.nav
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * When the receiver chosen over Bluetooth never hands out its Wi-Fi, the connect page's manual
 * link leads through the two-step link tutorial.
 */
@RunWith(RobolectricTestRunner::class)
class ManualLinkTutorialTest {

    @Test
    fun aReceiverThatGaveNoWifiLeadsTheManualLinkToTheLinkTutorial() {
        val app = RuntimeEnvironment.getApplication()
        WifiScanHelper.scanReceiver = null
        WifiConnectHelper.instance = null
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        setWifiForChecks(app.getSystemService(WifiManager::class.java), true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        nav(activity).navigate(R.id.senderScanFragment, SenderScanFragmentArgs("TYPE_SENDER", "STATE_NORMAL").toBundle())
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        // A receiver is found over BLE, but no GATT server answers on it.
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01")
        shadowOf(device).setName("CReceiver Phone")
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks
            .forEach { it.onScanResult(1, ScanResult(device, null, -50, 0)) }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        val devices = activity.findViewById<RecyclerView>(R.id.deviceRecyclerView)
        val holder = devices.adapter!!.createViewHolder(devices, 0)
        devices.adapter!!.bindViewHolder(holder, 0)
        holder.itemView.performClick()
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS)

        assertEquals(R.id.senderConnectFragment, nav(activity).currentDestination?.id)
        assertEquals(activity.getString(R.string.scan_to_connect), activity.findViewById<TextView>(R.id.rematchTv).text.toString())
        activity.findViewById<View>(R.id.manualLinkTv).performClick()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(R.id.oneLinkTutorialFragment, nav(activity).currentDestination?.id)
        activity.findViewById<View>(R.id.NextCl).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.twoLinkTutorialFragment, nav(activity).currentDestination?.id)
    }
}
