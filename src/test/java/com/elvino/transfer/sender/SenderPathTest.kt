package com.elvino.transfer.sender

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.ClipboardManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.activation.ActivationPrefs
import app.ble.transfer.GattLink
import app.ble.transfer.GattServerHelper
import app.common.HotspotLinks
import app.connectivity.BluetoothHelper
import app.connectivity.WifiConnectHelper
import app.connectivity2.setWifiForChecks
import app.wifi.scan.WifiScanHelper
import app.connectivity.TransferCounter
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import app.stats.listener.LogCallback
import app.stats.AppContext as StatsContext
import app.transfer.TransferController
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.setting.PermissionGuideFragmentArgs
import java.net.URL
import java.net.URLClassLoader
import java.util.function.Function
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import java.util.concurrent.TimeUnit

/**
 * The sender's side: find a receiver (BLE, QR), join its hotspot and reach the transfer
 * page, and the manual fallbacks. Robolectric's Wi-Fi and Bluetooth shadows stand in for the
 * radios; the receiving phone of the protocol runs on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class SenderPathTest {

    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(WifiManager::class.java)
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // The helpers are process-wide singletons; each test is a new process here.
        WifiScanHelper.scanReceiver = null
        WifiConnectHelper.instance = null
        ActivationPrefs.saveString("sid", "sender-sid")
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        setWifiForChecks(wifi, true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() {
        TransferController.cancelTask("test_end")
    }

    private fun nav() =
        (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment).navController

    private fun openScan() {
        nav().navigate(R.id.senderScanFragment, SenderScanFragmentArgs("TYPE_SENDER", "STATE_NORMAL").toBundle())
        // The scan restarts 150 ms after the page comes up.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
    }

    /** Runs the main looper in small steps of its clock until [condition] holds (60 s real time at most). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** The phone is now on [ssid], whose hotspot (DHCP server) is this machine. */
    private fun joinNetwork(ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(wifi).setConnectionInfo(info)
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { serverAddress = 0x0100007F })
    }

    /** The receiving phone: the engine's classes loaded once more, in a loader of their own. */
    private fun startReceiver(): Function<String, Any?> {
        fun root(resource: String): URL =
            URL(javaClass.classLoader!!.getResource(resource)!!.toString().removeSuffix(resource))
        val roots = arrayOf(root("app/transfer/TransferController.class"), root("app/transfer/ReceiverEndpoint.class"))
        val loader = object : URLClassLoader(roots, javaClass.classLoader) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> = synchronized(getClassLoadingLock(name)) {
                val own = listOf("app.", "com.elvino.", "norrator.", "transfer.").any { name.startsWith(it) }
                if (own) findLoadedClass(name) ?: findClass(name) else super.loadClass(name, resolve)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val endpoint = loader.loadClass("app.transfer.ReceiverEndpoint").getDeclaredConstructor().newInstance()
            as Function<String, Any?>
        endpoint.apply("start")
        return endpoint
    }

    private fun scanQrCode(text: String) {
        val zxing = activity.findViewById<ZXingView>(R.id.senderZXingView)
        zxing.d!!.onScanQRCodeSuccess(text)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
    }

    @Test
    fun scanningTheReceiversQrCodeJoinsItsHotspotAndOpensTheTransferPage() {
        val receiver = startReceiver()
        try {
            // The receiver's hotspot hands out this machine as its DHCP server.
            shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { serverAddress = 0x0100007F })
            openScan()
            scanQrCode(HotspotLinks.buildHotspotUrl("AndroidShare_4321", "pass-5678", "Receiver", 67, "receiver-sid"))
            waitFor("the transfer page") { nav().currentDestination?.id == R.id.transferFragment }

            // The phone joined the network that the QR code names, through the connect page.
            assertTrue(wifi.configuredNetworks.any { it.SSID == "\"AndroidShare_4321\"" })
            assertEquals(R.id.senderConnectFragment, nav().previousBackStackEntry!!.destination.id)
            @Suppress("UNCHECKED_CAST")
            assertEquals(listOf("sender-sid"), receiver.apply("peers") as List<String>)
        } finally {
            receiver.apply("stop")
        }
    }

    @Test
    fun aReceiverFoundOverBleIsListedByItsNameAndHandsOutItsHotspotForTheTransfer() {
        val receiver = startReceiver()
        try {
            shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { serverAddress = 0x0100007F })
            // The receiving phone's GATT server, serving the hotspot that its page opened.
            val server = GattServerHelper().apply { wifiName = "AndroidShare_4321"; wifiPassword = "pass-5678" }
            GattLink.open(app, server)
            openScan()
            val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01")
            shadowOf(device).setName("CReceiver Phone")
            val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
            scanner.scanCallbacks.forEach { it.onScanResult(1, ScanResult(device, null, -50, 0)) }
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)

            val adapter = activity.findViewById<RecyclerView>(R.id.deviceRecyclerView).adapter!!
            assertEquals(1, adapter.itemCount)
            val holder = adapter.createViewHolder(activity.findViewById(R.id.deviceRecyclerView), 0)
            adapter.bindViewHolder(holder, 0)
            val row = holder.itemView
            assertEquals("Receiver Phone", row.findViewById<TextView>(R.id.scanDeviceTv).text.toString())
            row.performClick()
            // The connect page links up to the device half a second after it opens.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
            assertEquals("bluetooth", nav().currentBackStackEntry!!.arguments!!.getString("type"))
            val sender = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02")
            GattLink.link(device, sender, server).notifyConnection(device.address)
            waitFor("the transfer page") { nav().currentDestination?.id == R.id.transferFragment }

            assertTrue(wifi.configuredNetworks.any { it.SSID == "\"AndroidShare_4321\"" })
            assertEquals(R.id.senderConnectFragment, nav().previousBackStackEntry!!.destination.id)
            @Suppress("UNCHECKED_CAST")
            assertEquals(listOf("sender-sid"), receiver.apply("peers") as List<String>)
        } finally {
            receiver.apply("stop")
        }
    }

    @Test
    fun tappingTheFirstOfTwoReceiversFoundTogetherOpensItsConnectPage() {
        openScan()
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        for ((address, name) in listOf("AA:BB:CC:DD:EE:01" to "CReceiver Phone", "AA:BB:CC:DD:EE:03" to "COther Phone")) {
            val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
            shadowOf(device).setName(name)
            scanner.scanCallbacks.forEach { it.onScanResult(1, ScanResult(device, null, -50, 0)) }
        }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        val list = activity.findViewById<RecyclerView>(R.id.deviceRecyclerView)
        val holder = list.adapter!!.createViewHolder(list, 0)
        list.adapter!!.bindViewHolder(holder, 0)
        holder.itemView.performClick()
        // The second receiver's row was still due to be shown when the scan page went.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertEquals(R.id.senderConnectFragment, nav().currentDestination?.id)
    }

    @Test
    fun theSendersPermissionGuideWithEverythingOnOpensTheScanPage() {
        nav().navigate(R.id.permissionGuideFragment, PermissionGuideFragmentArgs("TYPE_SENDER", "STATE_NORMAL").toBundle())
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(R.id.senderScanFragment, nav().currentDestination?.id)
        assertEquals("TYPE_SENDER", nav().currentBackStackEntry!!.arguments!!.getString("type"))
    }

    @Test
    fun parsesTheReceiversAdvertisedName() {
        assertEquals(Pair("Receiver Phone", 'C'.code), BluetoothHelper.parseDeviceName("CReceiver Phone"))
        assertEquals(Pair("Zed", 0), BluetoothHelper.parseDeviceName("Zed"))
        assertEquals(Pair("", 0), BluetoothHelper.parseDeviceName(null))
    }

    @Test
    fun scanOnlyTakesHotspotLinksWithNameAndPassword() {
        openScan()
        scanQrCode("https://example.org/not-a-hotspot")
        scanQrCode(HotspotLinks.buildHotspotUrl("AndroidShare_4321", "", "Receiver", 67, "sid"))
        assertEquals(R.id.senderScanFragment, nav().currentDestination?.id)
    }

    @Test
    fun aHotspotCodeWithOnlyItsNameAndPasswordJoinsThatNetwork() {
        openScan()
        scanQrCode("http://127.0.0.1/elvino/hotspot?wifiName=AndroidShare_4321&wifiPwd=pass-5678")
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertTrue(wifi.configuredNetworks.any { it.SSID == "\"AndroidShare_4321\"" })
    }

    @Test
    fun aScanThatFindsNobodyOffersHelpAndRetry() {
        openScan()
        ShadowLooper.idleMainLooper(BluetoothHelper.SCAN_TIMEOUT + 1000, TimeUnit.MILLISECONDS)
        val prompt = activity.findViewById<TextView>(R.id.scanStatusPromptTv)
        assertEquals(activity.getString(R.string.no_devices_found), prompt.text.toString())
        activity.findViewById<android.view.View>(R.id.scanStatusRetryCl).performClick()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(android.view.View.INVISIBLE, activity.findViewById<android.view.View>(R.id.scanStatusAreaCl).visibility)
    }

    /** A phone whose system refuses to join the network. */
    @Implements(WifiManager::class)
    class RefusingWifi : ShadowWifiManager() {
        @Implementation
        override fun enableNetwork(netId: Int, attemptConnect: Boolean): Boolean = false
    }

    @Test
    @Config(shadows = [RefusingWifi::class])
    fun aSecondFailedJoinFallsBackToTheManualPageWithTheReceiversWifi() {
        openScan()
        scanQrCode(HotspotLinks.buildHotspotUrl("AndroidShare_4321", "pass-5678", "Receiver", 67, "sid"))
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        // The first failure offers a new try on the same page.
        assertEquals(R.id.senderConnectFragment, nav().currentDestination?.id)
        assertEquals(activity.getString(R.string.rematch), activity.findViewById<TextView>(R.id.rematchTv).text.toString())
        activity.findViewById<android.view.View>(R.id.rematchCl).performClick()
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)

        assertEquals(R.id.manualConnectFragment, nav().currentDestination?.id)
        assertEquals("Wi-Fi name: AndroidShare_4321", activity.findViewById<TextView>(R.id.manualWifiNameTv).text.toString())
        assertEquals("Password: pass-5678", activity.findViewById<TextView>(R.id.manualWifiPwdTv).text.toString())
    }

    @Test
    @Config(shadows = [RefusingWifi::class])
    fun theScanPagesWifiScanGivesTheReceiversSignalAndBandToTheConnectReport() {
        val events = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
        // The stats listener and the picked-files count are process-wide: both go back as they were.
        val listener = StatsContext.getConfig().listener
        val fileCount = TransferCounter.fileCountSource
        StatsContext.getConfig().listener = LogCallback { event, kvs -> events.add(event to kvs) }
        try {
            // One file picked: the activity's selection registers its count, which this stands in for.
            androidx.lifecycle.ViewModelProvider(activity).get(SenderFileSelectedViewModel::class.java)
            TransferCounter.fileCountSource = { 1 }
            openScan()
            assertTrue(events.any { it.first == "sender_page" && it.second["act"] == "is_start_scan" })
            // The system answers the scan: the page's one-shot receiver takes it and stops listening.
            // WifiScanHelper reads the WifiManager of the first Application of the test process (a
            // process-wide lazy), which may be an earlier test's: the answer goes to that one.
            shadowOf(WifiScanHelper.instance.wifiManager).setScanResults(listOf(android.net.wifi.ScanResult().apply {
                SSID = "AndroidShare_4321"; level = -40; frequency = 5180
            }))
            assertTrue(WifiScanHelper.scanReceiver != null)
            app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            ShadowLooper.idleMainLooper()
            assertEquals(null, WifiScanHelper.scanReceiver)

            scanQrCode(HotspotLinks.buildHotspotUrl("AndroidShare_4321", "pass-5678", "Receiver", 67, "sid"))
            val start = events.first { it.first == "wifi_connect" && it.second["act"] == "connect_start" }.second
            assertEquals(WifiManager.calculateSignalLevel(-40, 5).toString(), start["ext0"])
            assertEquals("5180", start["ext1"])
        } finally {
            StatsContext.getConfig().listener = listener
            TransferCounter.fileCountSource = fileCount
        }
    }

    @Test
    fun manualJoinCopiesThePasswordOpensWifiSettingsAndGoesOnToTransfer() {
        val settings = ComponentName("com.android.settings", "com.android.settings.WifiSettings")
        shadowOf(app.packageManager).addActivityIfNotPresent(settings)
        shadowOf(app.packageManager).addIntentFilterForActivity(settings, IntentFilter(Settings.ACTION_WIFI_SETTINGS).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        openScan()
        nav().navigate(R.id.manualConnectFragment, ManualConnectFragmentArgs("AndroidShare_4321", "pass-5678").toBundle())
        ShadowLooper.idleMainLooper()
        activity.findViewById<android.view.View>(R.id.manualConnectCl).performClick()
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)

        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("pass-5678", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // Back from the settings on the receiver's network: the join counts as a manual one.
        joinNetwork("AndroidShare_4321")
        val helper = WifiConnectHelper.getInstance()
        helper.refreshConnectState()
        assertEquals("manual_connect", helper.successLiveData.value!!.connectType)
        waitFor("the transfer page") { nav().currentDestination?.id == R.id.transferFragment }
        assertEquals(R.id.manualConnectFragment, nav().previousBackStackEntry!!.destination.id)
    }

    @Test
    fun aManualJoinCountsWhenOnlyTheActiveNetworkNamesTheHotspot() {
        // Wi-Fi gives no SSID (as on API 26+ without location access); the active network's
        // extra info names the receiver's network, in quotes as Android gives it.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance())
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { serverAddress = 0x0100007F })
        val network = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        shadowOf(network).setExtraInfo("\"AndroidShare_4321\"")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(network)

        val helper = WifiConnectHelper.getInstance()
        helper.clearHandleFlag()
        helper.refreshConnectState()
        assertEquals("manual_connect", helper.successLiveData.value!!.connectType)
        assertEquals("AndroidShare_4321", helper.successLiveData.value!!.wifiName)
    }
}
