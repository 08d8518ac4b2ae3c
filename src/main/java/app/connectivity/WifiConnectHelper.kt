/*
 * Tracks joining a Wi-Fi network and publishes the outcome through LiveData. A broadcast receiver
 * registered at construction watches Wi-Fi and connectivity changes and schedules
 * refreshConnectState through a debounced main-thread task. That check counts a connection as made
 * in two cases: in the connecting state the current SSID must match the model filled by
 * ConnectionSuccessListener, and in the default state any SSID starting with AndroidShare_ counts
 * as a manual connection. onConnectSuccess and onConnectFail turn the shared model, pending
 * credentials and state strings into a result model for successLiveData and report to
 * ConnectStateManager. Nothing is reported until clearHandleFlag clears isHandling.
 */
package app.connectivity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import app.activation.state.Logger2
import app.apk.BuildFlags
import app.common.AppContext
import app.connect.ConnectStateManager
import app.wifi.scan.WifiScanHelper
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.WifiConnectModel
import com.thanosfisherman.wifiutils.WifiUtils
import wifi.core.error.connection.ConnectionErrorCode
import wifi.core.error.disconnection.DisconnectionErrorCode

/**
 * A single instance is created through getInstance.
 */
@SuppressLint("MissingPermission")
class WifiConnectHelper private constructor() {
    /**
     * Carries the result model to observers. It is set with value on success and postValue on
     * failure, so onConnectFail may run on any thread.
     */
    val successLiveData by lazy {
        SafeMutableLiveData<WifiConnectModel?>()
    }

    /**
     * Only AndroidQStateListener fills this; resetState clears it to null.
     */
    val stateLiveData by lazy {
        SafeMutableLiveData<e.q.b.c?>()
    }

    val successListener by lazy {
        ConnectionSuccessListener()
    }

    val androidQListener by lazy {
        AndroidQStateListener()
    }

    val connectionListener by lazy {
        ConnectionCallback()
    }

    /**
     * This is a plain MutableLiveData, so the assignments in refreshConnectState and resetState
     * must run on the main thread.
     */
    val wifiLiveData by lazy {
        MutableLiveData<Boolean?>()
    }

    private val emptyState by lazy {
        EmptyState()
    }

    /**
     * These are the credentials of the network being joined, copied into each result model.
     * onConnectSuccess prefers pendingSsid over the live SSID when it is not blank.
     */
    var pendingSsid: String = ""
    var pendingPwd: String = ""
    /**
     * Taken at construction; elapsed times and the remoteId in the status reports are measured
     * from it.
     */
    var startTime: Long = SystemClock.elapsedRealtime()
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }
    private val handleTask by lazy {
        HandleWifiChangeTask()
    }
    /**
     * The init block overrides this to 30 s below API 29 and 60 s from API 29.
     */
    var delayMillis: Long = 60000
    val wifiUtils: e.q.b.h by lazy {
        WifiUtils(AppContext.context)
    }
    /**
     * Starts true, so refreshConnectState and isManualConnectSuccess report nothing until
     * clearHandleFlag runs. onConnectSuccess sets it back to true, so one connection is reported
     * only once.
     */
    var isHandling: Boolean = true
    var lastTag: String = ""
    var lastSsid: String = ""
    var connectFailCount = 0

    private val appContext = AppContext.context

    /**
     * Selects the branch in refreshConnectState; success, failure and resetState all return it to
     * CONNECT_API_DEFAULT.
     */
    var connectApiState: String = "CONNECT_API_DEFAULT"
    var connectState: String = "CONNECT_STATE_DEFAULT"
    var retryCount = 0

    /**
     * The working model is filled by ConnectionSuccessListener and compared in
     * refreshConnectState. onConnectSuccess copies its serverIp before clearing it.
     */
    val model = WifiConnectModel()

    val receiver: BroadcastReceiver = WifiBroadcastReceiver()

    /**
     * The receiver is registered on the application context, so it is tied to the process rather
     * than to any screen.
     */
    init {
        delayMillis = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            30000
        } else {
            60000
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        appContext.registerReceiver(receiver, intentFilter)
        WifiUtils.s = true
    }

    fun refreshConnectState() {
        val isWifiEnabled = isWifiEnabled()
        wifiLiveData.value = isWifiEnabled
        val currentSSID = getCurrentSsid()
        Logger2.info("WifiConnectHelper", "currentSSID:$currentSSID")

        // Wi-Fi state is still published while handling or disabled; only the success decision
        // below is skipped.
        if (!isWifiEnabled || isHandling) return

        val showString =
            "wifi available, current SSID:$currentSSID, tag SSID:${model.wifiName}"
        ConnectStateManager.updateWifiStatus(
            message = showString,
            name = "NAME_WIFI_CONNECT_CHANGE",
            source = lastTag
        )

        when (connectApiState) {
            // Otomatik bağlanma başarılı
            "CONNECT_API_CONNECTING" -> {
                // The blank checks stop two empty strings from being counted as a match when the
                // SSID cannot be read.
                if (model.status == "STATUS_SUCCESS"
                    && currentSSID.isNotBlank()
                    && model.wifiName.isNotBlank()
                    && currentSSID == model.wifiName
                ) {
                    onConnectSuccess(currentSSID, "app_connect")
                }
            }
            // Manuel bağlantı başarılı
            "CONNECT_API_DEFAULT" -> {
                // Any network with this prefix is treated as joined by hand, whatever model holds.
                if (currentSSID.startsWith("AndroidShare_")) {
                    ConnectStateManager.updateWifiStatus(
                        message = "",
                        name = "NAME_WIFI_CONNECT_SUCCESS_MANUAL",
                        value = currentSSID,
                        remoteId = startTime,
                        source = model.wifiName,
                        sid = model.status,
                        total = retryCount
                    )
                    onConnectSuccess(currentSSID, "manual_connect")
                }
            }
            else -> {
            }
        }
    }

    /**
     * Returns every field to its default except startTime, retryCount and connectFailCount.
     */
    fun resetState() {
        connectApiState = "CONNECT_API_DEFAULT"
        connectState = "CONNECT_STATE_DEFAULT"
        pendingSsid = ""
        pendingPwd = ""
        lastTag = ""
        lastSsid = ""
        model.clear()
        successLiveData.value = null
        stateLiveData.value = null
        wifiLiveData.value = null
    }

    /** Leaves the receiver's network. */
    fun disconnect() = wifiUtils.a(connectionListener)

    fun clearHandleFlag() {
        if (BuildFlags.isDebugBuild) {
            Logger2.info("WifiConnectHelper", "clearIsHandleWifiConnect called........")
        }
        isHandling = false
    }

    /**
     * Quotes are stripped, so the SSID AndroidShare_1234 reported in quotes becomes
     * AndroidShare_1234. The placeholder <unknown ssid> becomes empty, and then on Oreo or newer
     * the active network's extraInfo is tried. The result is an empty string when no name is
     * found.
     */
    fun getCurrentSsid(): String {
        val systemService =
            appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var ssid = (systemService.connectionInfo.ssid).replace("\"", "").replace("\"", "")
        if (ssid == "<unknown ssid>") ssid = ""
        if (ssid.isBlank() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val connectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                ssid = (activeNetworkInfo.extraInfo ?: "").replace("\"", "")
            }
        }
        return ssid
    }

    /**
     * Applies the same conditions as the manual branch of refreshConnectState but has no side
     * effects.
     */
    fun isManualConnectSuccess(): Boolean {
        val isWifiEnabled = isWifiEnabled()
        val currentSSID = getCurrentSsid()
        val manualApiDefault = connectApiState == "CONNECT_API_DEFAULT"
        val startsWithAndroidShare = currentSSID.startsWith("AndroidShare_")
        val canConnect = isWifiEnabled && !isHandling && manualApiDefault && startsWithAndroidShare

        if (canConnect) {
            Logger2.info("WifiConnectHelper", "isManualConnectSuccess:$canConnect")
        }
        return canConnect
    }

    /**
     * Counting ENABLING as on lets a refresh during Wi-Fi start-up go on instead of stopping at
     * the guard.
     */
    fun isWifiEnabled(): Boolean {
        val systemService =
            appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Açılmakta olan Wi-Fi de açık sayılır
        return systemService.isWifiEnabled
                || systemService.wifiState == WifiManager.WIFI_STATE_ENABLING
    }

    /**
     * One shared instance lets removeCallbacks cancel an earlier pending post.
     */
    private inner class HandleWifiChangeTask : Runnable {
        override fun run() {
            refreshConnectState()
        }
    }

    // Singleton - double-checked locking
    companion object Holder {
        @Volatile
        @JvmField
        var instance: WifiConnectHelper? = null

        fun getInstance(): WifiConnectHelper {
            return instance ?: synchronized(WifiConnectHelper) {
                instance ?: WifiConnectHelper().also { instance = it }
            }
        }
    }

    fun onConnectSuccess(ssid: String, connectType: String) {
        (wifiUtils as WifiUtils).b()
        isHandling = true

        connectApiState = "CONNECT_API_DEFAULT"

        // A new object is sent so observers are not affected by the model.clear that follows.
        val tempModel = WifiConnectModel()
        tempModel.wifiName = if (pendingSsid.isNotBlank()) pendingSsid else ssid
        tempModel.wifiPwd = pendingPwd
        tempModel.status = "STATUS_SUCCESS"
        tempModel.connectType = connectType
        tempModel.serverIp = model.serverIp

        model.clear()

        successLiveData.value = tempModel

        // The division truncates to whole seconds, so 12,700 ms gives 12.
        val elapsed = (SystemClock.elapsedRealtime() - startTime) / 1000

        val connectionInfo = WifiScanHelper.instance.wifiManager.connectionInfo
        // With 5 levels, the RSSI maps to 0 through 4.
        val signalLevel = WifiManager.calculateSignalLevel(connectionInfo.rssi, 5)
        val frequency = WifiScanHelper.instance.wifiManager.connectionInfo.frequency

        Logger2.info(
            "WifiConnectHelper",
            "connect success...wifiName:$ssid " +
                    ",signalLevel:$signalLevel" +
                    " ,frequency:$frequency" +
                    " ,frequencyText:${WifiScanHelper.instance.getBandName(frequency)}"
        )

        val showString =
            "${tempModel.wifiName} wifi connect success! SSID:$ssid , ${elapsed} s....$connectType"
        ConnectStateManager.updateWifiStatus(
            message = showString,
            name = "NAME_WIFI_CONNECT_SUCCESS",
            value = connectType,
            remoteId = startTime,
            source = lastTag,
            sid = lastSsid,
            hotspotId = signalLevel,
            offset = frequency,
            total = retryCount
        )
    }

    /**
     * Removing before posting collapses a burst of calls into one run, delay milliseconds after
     * the last call.
     */
    private fun scheduleWifiChangeTask(delay: Long) {
        Logger2.debug("WifiConnectHelper", "handleWifiChangeTask delay = $delay")
        handler.removeCallbacks(handleTask)
        handler.postDelayed(handleTask, delay)
    }

    /**
     * LiveData's postValue delivers only the latest value if it is called twice before the main
     * thread runs.
     */
    fun onConnectFail(errorCode: ConnectionErrorCode) {
        val tempModel = WifiConnectModel()
        tempModel.wifiName = pendingSsid
        tempModel.wifiPwd = pendingPwd
        tempModel.status = "STATUS_FAIL"
        tempModel.connectionErrorCode = errorCode

        model.clear()

        connectApiState = "CONNECT_API_DEFAULT"
        connectState = "CONNECT_STATE_FAIL"

        successLiveData.postValue(tempModel)

        // The count only grows; resetState does not clear it.
        connectFailCount++

        if (!WifiConnectGlobals.isQAndConnected) {
            // The report below runs only when isQAndConnected is false. This elapsed value is in
            // milliseconds and is divided in the message, so 12,700 ms shows as 12 s.
            val elapsed = SystemClock.elapsedRealtime() - startTime

            val signalAndFrequency = WifiScanHelper.instance.getSignalAndFrequency(pendingSsid)
            val signalLevel = signalAndFrequency.first
            val frequency = signalAndFrequency.second
            val band = WifiScanHelper.instance.getBandName(frequency)

            Logger2.info(
                "WifiConnectHelper",
                " connect fail...wifiName:$pendingSsid ,signalLevel:$signalLevel " +
                        ",frequency:$frequency ,frequencyText:$band"
            )

            ConnectStateManager.updateWifiStatus(
                message = "$errorCode wifi connect fail ${tempModel.wifiName} ${elapsed / 1000} s",
                name = "NAME_WIFI_CONNECT_FAIL",
                value = errorCode.name,
                remoteId = startTime,
                source = lastTag,
                sid = lastSsid,
                hotspotId = signalLevel,
                offset = frequency,
                total = retryCount
            )
        }
    }

    /**
     * Each callback publishes one fixed state. It assigns directly on the main looper and uses
     * postValue from any other thread, so these callbacks may arrive on any thread.
     */
    inner class AndroidQStateListener : e.q.b.j.b {
        override fun a() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                stateLiveData.value = e.q.b.c.START_CONNECT_ANDROID_Q
            } else {
                stateLiveData.postValue(e.q.b.c.START_CONNECT_ANDROID_Q)
            }
        }

        override fun b() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                stateLiveData.value = e.q.b.c.LOST_ANDROID_Q
            } else {
                stateLiveData.postValue(e.q.b.c.LOST_ANDROID_Q)
            }
        }

        override fun c() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                stateLiveData.value = e.q.b.c.AVAILABLE_ANDROID_Q
            } else {
                stateLiveData.postValue(e.q.b.c.AVAILABLE_ANDROID_Q)
            }
        }

        override fun d() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                stateLiveData.value = e.q.b.c.UNAVAILABLE_ANDROID_Q
            } else {
                stateLiveData.postValue(e.q.b.c.UNAVAILABLE_ANDROID_Q)
            }
        }
    }

    /**
     * On failure it delegates to onConnectFail. On success it records the network and its DHCP
     * server address, then schedules a refresh that confirms the SSID.
     */
    inner class ConnectionSuccessListener : e.q.b.j.c {

        override fun a(errorCode: ConnectionErrorCode) {
            onConnectFail(errorCode)
            Logger2.info("WifiConnectHelper", "WifiConnectionSuccessListener failed called...")
        }

        override fun a() {
            model.clear()
            model.wifiName = pendingSsid
            model.wifiPwd = pendingPwd
            model.status = "STATUS_SUCCESS"
            val systemService =
                appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // The address is an int with the first octet in the lowest byte, so 0x012BA8C0 yields
            // 192.168.43.1.
            val serverAddress = systemService.dhcpInfo.serverAddress
            val ipAddress = StringBuilder()
            // DHCP sunucu adresini bayt bayt noktalı IP metnine çevir
            for (i in 0..3) {
                // ushr, rather than shr, keeps the top octet in 0..255 even though the mask for i
                // = 3 is a negative int.
                val mask = 255 shl (i * 8)
                val octet = (serverAddress and mask) ushr (i * 8)
                ipAddress.append(octet)
                if (i < 3) {
                    ipAddress.append(".")
                }
            }
            model.serverIp = ipAddress.toString()
            connectState = "CONNECT_STATE_SUCCESS"

            // 192.168.43 ağında daha kısa gecikme
            val delay = if (model.serverIp.startsWith("192.168.43")) 500L else 2000L
            // Cancels any refresh already queued by the receiver and replaces it with this delay.
            scheduleWifiChangeTask(delay)

            Logger2.info(
                "WifiConnectHelper",
                "WifiConnectionSuccessListener serverIp = ${model.serverIp}"
            )
        }
    }

    /**
     * Both callbacks ignore their events; this is the listener passed by disconnect.
     */
    inner class ConnectionCallback : e.q.b.k.b {
        override fun a() {}
        override fun a(errorCode: DisconnectionErrorCode) {}
    }

    inner class EmptyState

    /**
     * Only a Wi-Fi active network schedules a refresh. The 200 ms delay merges the several
     * broadcasts that one change produces.
     */
    inner class WifiBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            val networkType = activeNetworkInfo?.type
            Logger2.info(
                "WifiConnectHelper",
                "WifiBroadcastReceiver called...$activeNetworkInfo ,type:$networkType"
            )
            // Other active networks, or none, schedule nothing.
            if (activeNetworkInfo != null && activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                scheduleWifiChangeTask(200)
            }
        }
    }
}
