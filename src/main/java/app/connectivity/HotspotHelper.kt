/*
 * Starts and stops a Wi-Fi hotspot and publishes each outcome through hotspotLiveData, reusing one
 * shared HotspotModel. On Android 8.0 and later it requests a local-only hotspot and learns the
 * result later in a callback. Below that it calls hidden WifiManager methods by reflection. A
 * string state field links requests to callbacks, so a reservation that arrives after a cancel is
 * closed at once. Delayed timeout and retry tasks run on a main-looper Handler and are removed
 * when a start fails or is cancelled. release also tears down the BLE GATT server held by
 * SharedInstance.
 */
package app.connectivity

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.RequiresApi
import app.activation.state.Logger2
import app.cache.SharedInstance
import app.common.AppContext
import app.common.util.lazyValue
import app.connect.ConnectStateManager
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.HotspotModel
import java.security.SecureRandom
import java.util.Locale
import kotlin.random.Random

/**
 * Normally reached through getInstance so that state, reservation and LiveData are shared; a
 * directly constructed instance keeps its own separate state.
 */
class HotspotHelper {
    private val appContext = AppContext.getContext()
    /**
     * Holds STATE_START_HOTSPOT while a request is pending, STATE_OPEN_HOTSPOT once the hotspot is
     * up, and STATE_CANCEL_HOTSPOT otherwise; onStarted branches on it, so it must be set before a
     * request is issued.
     */
    private var state = "STATE_CANCEL_HOTSPOT"
    private val reservationList by lazyValue { ArrayList<WifiManager.LocalOnlyHotspotReservation>() }
    /**
     * The reservation keeping the Android 8.0+ hotspot alive; when it is non-null, startHotspot
     * closes it and restarts after a delay, and cancelHotspot closes it and sets it back to null.
     */
    private var localOnlyReservation: WifiManager.LocalOnlyHotspotReservation? = null

    /**
     * One model object is reused and posted on every change, so each start and cancel calls
     * clear() first to drop fields left from the previous run.
     */
    private val hotspotModel = HotspotModel()
    val hotspotLiveData = SafeMutableLiveData<HotspotModel>()

    private val wifiManager: WifiManager = appContext.applicationContext
        .getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Called only from timeoutTask, 20 seconds after startHotspot(useToken = true) if no success,
     * failure or cancel has removed the task by then.
     */
    var timeoutCallback: TimeoutCallback? = null

    private val timeoutTask = HotspotTimeoutTask()

    /**
     * Only calls the callback; it changes neither state nor the model, so the callback's owner
     * decides what a timeout means.
     */
    inner class HotspotTimeoutTask : Runnable {
        override fun run() {
            Logger2.info("HotspotHelper", "HotspotTimeoutTask called...")
            timeoutCallback?.onTimeout()
        }
    }

    private val retryTask = HotspotRetryTask()

    /**
     * Posted 550 ms after the old reservation is closed, so the new request is issued in a later
     * step; does nothing below Android 8.0.
     */
    inner class HotspotRetryTask : Runnable {
        override fun run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startLocalOnlyHotspot()
            }
        }
    }

    /**
     * 启动热点
     * @param useToken 是否设置热点开启超时任务
     */
    fun startHotspot(
        useToken: Boolean = false,
    ): Boolean {
        // On Android 8.0+ this config is only stored in the model, and onStarted later replaces it
        // with the configuration the system assigned to the reservation.
        val config = createApConfig()
        if (useToken) {
            // 设置热点打开超时任务
            mainHandler.removeCallbacks(timeoutTask)
            // 20 * 1000 ms = 20 s; the earlier copy is removed first, so repeated starts leave
            // only one pending timeout.
            mainHandler.postDelayed(timeoutTask, 20 * 1000)
        }
        hotspotModel.clear()
        hotspotModel.sdkVersion = Build.VERSION.SDK_INT
        hotspotModel.handleType = 100
        // Connection status is cleared before the new attempt's first event is logged.
        ConnectStateManager.clearConnectStatus()
        ConnectStateManager.addEvent(
            eventName = "NAME_START_HOTSPOT",
            response = "hotspot open, android-sdk:${Build.VERSION.SDK_INT}"
        )
        hotspotModel.wifiConfiguration = config
        // Set before any request so that onStarted, which may run later on the main thread, treats
        // the reservation as wanted.
        state = "STATE_START_HOTSPOT"
        // On Android 8.0+ true only means the request was issued; the real result arrives later
        // through hotspotLiveData.
        var success = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (localOnlyReservation == null) {
                    startLocalOnlyHotspot()
                } else { // 先关闭已有热点，延迟后重新开启
                    localOnlyReservation!!.close()
                    // Removing first means two quick startHotspot calls leave only one pending
                    // restart.
                    mainHandler.removeCallbacks(retryTask)
                    mainHandler.postDelayed(retryTask, 550)
                }
            } catch (e: Exception) {
                // Clears both pending tasks so that neither a timeout nor a restart fires for an
                // attempt already reported as failed with status 400.
                mainHandler.removeCallbacks(timeoutTask)
                mainHandler.removeCallbacks(retryTask)
                Logger2.error("HotspotHelper", "startHotspot: $e")
                hotspotModel.statusCode = 400
                hotspotModel.errorMessage = e.toString()
                hotspotLiveData.value = hotspotModel
                e.printStackTrace()
                success = false
                state = "STATE_CANCEL_HOTSPOT"
            }
        } else { // 8.0以前的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) { // Android 7.1
                try {
                    setWifiApConfiguration(config)
                    success = false
                } catch (e: Exception) { // 开启失败
                    mainHandler.removeCallbacks(timeoutTask)
                    Logger2.error("HotspotHelper", "startHotspot: $e")
                    hotspotModel.statusCode = 400
                    hotspotModel.errorMessage = e.toString()
                    hotspotLiveData.value = hotspotModel
                    e.printStackTrace()
                    success = false
                    ConnectStateManager.addEvent(
                        eventName = "NAME_START_HOTSPOT_FAIL",
                        response = "Android 7.1 hotspot open fail, android-sdk:${Build.VERSION.SDK_INT}"
                    )
                }
            } else {
                // Below Android 7.1 the steps run in order: Wi-Fi is turned off, any current AP is
                // closed without posting, the config is added and saved, and setWifiApEnabled is
                // invoked by reflection; success becomes true only if every step completes without
                // throwing.
                success = false
                try {
                    if (wifiManager.isWifiEnabled) wifiManager.isWifiEnabled = false
                    // Passing false keeps closeWifiAp from posting the model before this start has
                    // a result.
                    closeWifiAp(false)
                    wifiManager.addNetwork(config)
                    wifiManager.saveConfiguration()
                    // Boolean::class.java is the primitive boolean class, which getMethod needs to
                    // match the setWifiApEnabled(WifiConfiguration, boolean) signature.
                    val method = wifiManager.javaClass.getMethod(
                        "setWifiApEnabled", WifiConfiguration::class.java, Boolean::class.java
                    )
                    method.invoke(wifiManager, config, true)
                    mainHandler.removeCallbacks(timeoutTask)
                    state = "STATE_OPEN_HOTSPOT"
                    hotspotModel.statusCode = 200
                    hotspotLiveData.value = hotspotModel
                    success = true
                    ConnectStateManager.addEvent(
                        eventName = "NAME_START_HOTSPOT_SUCCESS",
                        response = "hotspot open success, android-sdk:${Build.VERSION.SDK_INT}"
                    )
                } catch (e: Exception) {
                    mainHandler.removeCallbacks(timeoutTask)
                    Logger2.error("HotspotHelper", "startHotspot: $e")
                    hotspotModel.statusCode = 400
                    hotspotModel.errorMessage = e.toString()
                    hotspotLiveData.value = hotspotModel
                    e.printStackTrace()
                    state = "STATE_CANCEL_HOTSPOT"
                    ConnectStateManager.addEvent(
                        eventName = "NAME_START_HOTSPOT_FAIL",
                        response = "hotspot open fail, android-sdk:${Build.VERSION.SDK_INT}"
                    )
                }
            }
        }
        return success
    }

    /**
     * 关闭热点并释放 GATT 服务端
     */
    fun release() {
        Logger2.info("HotspotHelper", "release called........")
        // Logs every frame of the current call stack, one line each, to record what triggered the
        // release.
        val stackTrace = Thread.currentThread().stackTrace
        for (element in stackTrace) {
            Logger2.info("HotspotHelper", "$element")
        }
        // 关闭热点
        cancelHotspot(true)
        // 关闭服务器端 GATT 广播
        SharedInstance.get().apply {
            // The advertiser and GATT teardown runs only when a delegate exists; the delegate is
            // set to null afterwards either way.
            delegate?.run {
                advertiser?.run {
                    // 添加 BLE Log
                    ConnectStateManager.addBleEvent(
                        eventName = "NAME_OPEN_GATT_SERVER_CLOSE",
                        response = "GATT server ble close",
                        sessionId = sessionId,
                        sessionStartTime = sessionStartTime
                    )
                    listener = null
                    // Advertising is stopped only while Bluetooth is on; the GATT server below is
                    // closed in both cases.
                    if (isBluetoothOn) {
                        stopAdvertising(advertiseCallback)
                    }
                    gattServer?.clearServices()
                    gattServer?.close()
                    advertiser = null
                    gattServer = null
                }
                // Runs whether or not an advertiser was present, so a GATT server is cleared and
                // closed even without one.
                gattServer?.clearServices()
                gattServer?.close()
                gattServer = null
                // Both collections are emptied so that no subscribed device or buffered
                // notification outlives the delegate.
                subscribedDevices.clear()
                notifyBuffers.clear()
            }
            delegate = null
        }
    }

    /**
     * Returns true on Android 8.0+ in all cases; below 8.0 it returns closeWifiAp's result.
     */
    fun cancelHotspot(
        useLiveData: Boolean = true,
    ): Boolean {
        // Both delayed tasks are removed first, so a pending restart cannot reopen the hotspot and
        // the timeout cannot fire after the cancel.
        mainHandler.removeCallbacks(timeoutTask)
        mainHandler.removeCallbacks(retryTask)
        hotspotModel.clear()
        hotspotModel.sdkVersion = Build.VERSION.SDK_INT
        hotspotModel.handleType = 200
        ConnectStateManager.addEvent(
            eventName = "NAME_CANCEL_HOTSPOT",
            response = "hotspot close, android-sdk:${Build.VERSION.SDK_INT}"
        )
        // Set before the reservation is closed, so an onStarted still in flight sees the cancel
        // state and closes its own reservation instead of keeping it.
        state = "STATE_CANCEL_HOTSPOT"
        var success = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localOnlyReservation?.close()
            localOnlyReservation = null
            // useLiveData only matters on Android 8.0+; below 8.0 the model is posted by
            // closeWifiAp(true) whenever the close succeeds.
            if (useLiveData) {
                hotspotLiveData.value = hotspotModel
            }
        } else {
            success = closeWifiAp(true)
        }
        return success
    }

    /**
     * With a null Handler the callbacks run on the main thread, the same thread as the timeout and
     * retry tasks that share the state field.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun startLocalOnlyHotspot() {
        try {
            wifiManager.startLocalOnlyHotspot(object : WifiManager.LocalOnlyHotspotCallback() {

                override fun onStarted(reservation: WifiManager.LocalOnlyHotspotReservation) {
                    super.onStarted(reservation)
                    mainHandler.removeCallbacks(timeoutTask)
                    // Only STATE_START_HOTSPOT adopts the reservation; under STATE_CANCEL_HOTSPOT
                    // the hotspot was cancelled while the request was pending, so the reservation
                    // is closed at once and nothing is posted.
                    when (state) {
                        "STATE_START_HOTSPOT" -> {
                            localOnlyReservation = reservation
                            // Cleared before adding, so the list never holds more than one
                            // reservation.
                            reservationList.clear()
                            reservationList.add(reservation)
                            val config = reservation.wifiConfiguration
                            Logger2.debug(
                                "HotspotHelper",
                                "startHotspot: Android 8.0 onStarted wifiAp ssid: ${config.SSID}"
                            )
                            ConnectStateManager.addEvent(
                                eventName = "NAME_START_HOTSPOT_SUCCESS",
                                response = "hotspot open success, android-sdk:${Build.VERSION.SDK_INT}"
                            )
                            state = "STATE_OPEN_HOTSPOT"
                            hotspotModel.statusCode = 200
                            // Replaces the config from createApConfig with the SSID and key the
                            // system actually gave this reservation.
                            hotspotModel.wifiConfiguration = config
                            hotspotLiveData.value = hotspotModel
                        }
                        "STATE_CANCEL_HOTSPOT" -> {
                            reservation.close()
                        }
                    }
                }

                override fun onStopped() {
                    super.onStopped()
                    mainHandler.removeCallbacks(timeoutTask)
                    Logger2.debug("HotspotHelper", "Android 8.0 onStopped wifiAp")
                    ConnectStateManager.addEvent(
                        eventName = "NAME_START_HOTSPOT_STOP",
                        response = "hotspot stop, android-sdk:${Build.VERSION.SDK_INT}"
                    )
                    // A stop posts status 500 with the text onStopped, while onFailed posts 400
                    // with the numeric reason as text, so observers can tell them apart.
                    hotspotModel.statusCode = 500
                    hotspotModel.errorMessage = "onStopped"
                    hotspotLiveData.value = hotspotModel
                    state = "STATE_CANCEL_HOTSPOT"
                }

                override fun onFailed(reason: Int) {
                    super.onFailed(reason)
                    mainHandler.removeCallbacks(timeoutTask)
                    Logger2.debug("HotspotHelper", "Android 8.0 onFailed wifiAp, reason: $reason")
                    ConnectStateManager.addEvent(
                        eventName = "NAME_START_HOTSPOT_FAIL",
                        response = "hotspot open fail, android-sdk:${Build.VERSION.SDK_INT}"
                    )
                    hotspotModel.statusCode = 400
                    hotspotModel.errorMessage = reason.toString()
                    hotspotLiveData.value = hotspotModel
                    state = "STATE_CANCEL_HOTSPOT"
                }
            }, null)
        } catch (e: Exception) {
            // The request itself threw, so the failure is reported here with status 400 and the
            // state is reset, as onFailed does.
            mainHandler.removeCallbacks(timeoutTask)
            Logger2.error("HotspotHelper", "startHotspot: $e")
            hotspotModel.statusCode = 400
            hotspotModel.errorMessage = e.toString()
            hotspotLiveData.value = hotspotModel
            e.printStackTrace()
            state = "STATE_CANCEL_HOTSPOT"
        }
    }

    /**
     * Turns the pre-8.0 hotspot off through setWifiApEnabled(config, false); the method needs a
     * config, so a throwaway WPA config with fixed text is built. Returns true only if the
     * reflective call does not throw, and on success posts the current model when useLiveData is
     * set.
     */
    private fun closeWifiAp(
        useLiveData: Boolean = true
    ): Boolean {
        var result = false
        try {
            val method = wifiManager.javaClass.getMethod(
                "setWifiApEnabled", WifiConfiguration::class.java, Boolean::class.java
            )
            val config = WifiConfiguration()
            config.apply {
                allowedAuthAlgorithms.clear()
                allowedGroupCiphers.clear()
                allowedKeyManagement.clear()
                allowedPairwiseCiphers.clear()
                allowedProtocols.clear()
                priority = 0
                SSID = "CloseWifiAp"
                preSharedKey = "CloseWifiAp"
                allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            }
            method.invoke(wifiManager, config, false)
            result = true
            if (useLiveData) {
                hotspotLiveData.value = hotspotModel
            }
        } catch (e: Exception) {
            Logger2.error("HotspotHelper", "closeWifiAp: $e")
            e.printStackTrace()
        }
        return result
    }

    /**
     * Reads the AP configuration by reflection; any exception, including a failed cast of the
     * result, is logged and gives null.
     */
    fun getWifiApConfiguration(): WifiConfiguration? {
        try {
            val method = wifiManager.javaClass.getMethod("getWifiApConfiguration")
            return method.invoke(wifiManager) as WifiConfiguration
        } catch (e: Exception) {
            Logger2.error("HotspotHelper", "getWifiApConfiguration: $e")
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the reflected method's own Boolean result; any exception is logged and gives false.
     */
    fun setWifiApConfiguration(config: WifiConfiguration?): Boolean {
        try {
            val method = wifiManager.javaClass.getMethod(
                "setWifiApConfiguration", WifiConfiguration::class.java
            )
            return method.invoke(wifiManager, config) as Boolean
        } catch (e: Exception) {
            Logger2.error("HotspotHelper", "setWifiApConfiguration: $e")
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns true only when the reflected AP state equals 13; if the call fails, 14 is used
     * instead, so the result is false.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun isWifiApEnabled(): Boolean {
        var wifiApState: Int
        try {
            val method = wifiManager.javaClass.getMethod("getWifiApState")
            wifiApState = method.invoke(wifiManager) as Int
            Logger2.debug("HotspotHelper", "WifiApState: $wifiApState")
        } catch (e: Exception) {
            Logger2.error("HotspotHelper", "getWifiApState: $e")
            e.printStackTrace()
            wifiApState = 14
        }
        return wifiApState == 13
    }

    companion object {
        @Volatile
        private var instance: HotspotHelper? = null
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: HotspotHelper().also { instance = it }
        }

        /**
         * Default arguments are evaluated on each call, so each call draws a new key. Four digits
         * from 0 to 9 are appended to SSID, e.g. AndroidShare_ with 3, 0, 7, 1 gives
         * AndroidShare_3071; a null SSID becomes the text null followed by the digits. A draw of
         * 4217 gives the key 00004217. A null or empty key gives an open network with
         * KeyMgmt.NONE; otherwise WPA-PSK is set. Returns null only if building throws.
         */
        fun createApConfig(
            SSID: String? = "AndroidShare_",
            // A fresh eight-digit key for each hotspot; the app hands it on from this configuration.
            preSharedKey: String? = "%08d".format(Locale.US, SecureRandom().nextInt(100_000_000)),
        ): WifiConfiguration? {
            var config: WifiConfiguration? = null
            try {
                @Suppress("NAME_SHADOWING") val SSID =
                    SSID + Random.nextInt(10) + Random.nextInt(10) + Random.nextInt(10) + Random.nextInt(10)
                config = WifiConfiguration().apply {
                    allowedAuthAlgorithms.clear()
                    allowedGroupCiphers.clear()
                    allowedKeyManagement.clear()
                    allowedPairwiseCiphers.clear()
                    allowedProtocols.clear()
                    this.SSID = SSID
                    priority = 40
                    if (TextUtils.isEmpty(preSharedKey)) {
                        allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    } else {
                        this.preSharedKey = preSharedKey
                        allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                        allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                        allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                        allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                        allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                        allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                        allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                        allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                        allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                        allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                        status = WifiConfiguration.Status.ENABLED
                    }
                }
            } catch (e: Exception) {
                Logger2.error("HotspotHelper", "createWifiConfigToAp: $e")
                e.printStackTrace()
            }
            return config
        }
    }

    /**
     * onTimeout is called on the main thread, because timeoutTask is posted to the main-looper
     * handler.
     */
    interface TimeoutCallback {
        fun onTimeout()
    }
}
