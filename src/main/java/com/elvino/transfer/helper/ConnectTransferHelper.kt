/*
 * Drives the sender's hotspot connection from a fragment by watching the shared connection result,
 * checking it on a main-thread handler after a delay, and starting background tasks on success or
 * reporting on failure. Call observeConnectState first: it resets the shared connectedModel and
 * binds observers to the fragment's view lifecycle. When a user profile arrives, the pending
 * timeout is removed, the listener is notified, profile handling and follow-up tasks start, and
 * the observer detaches itself. If the timeout fires instead, a broadcast receiver is registered,
 * and a Wi-Fi network change posts a retry that reads the DHCP server address and, if it is
 * non-zero, starts the manual protocol task.
 */
package com.elvino.transfer.helper

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.elvino.transfer.info.viewmodel.PersonalInfoViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.WifiConnectModel
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import app.transfer.TransferController
import app.transfer.user.UserProfile
import app.connectivity.ConnectSuccessFollowUpTask
import app.connectivity.HandleUserProfileTask
import app.connectivity.ManualStartProtocolTask
import app.connectivity.WifiConnectHelper
import app.connectivity.WifiConnectSuccessTask
import app.common.AppContext
import app.common.StatisticsReporter
import app.activation.state.Logger2 as Logger
import wifi.core.error.connection.ConnectionErrorCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.UserProfileViewModel

@SuppressLint("MissingPermission")
class ConnectTransferHelper(private val fragment: Fragment) {
    /**
     * Scoped to the activity, so other fragments of that activity share the instance; lazy, so
     * requireActivity runs only on first use, once the fragment is attached.
     */
    val userProfileViewModel by lazy {
        ViewModelProvider(fragment.requireActivity()).get(UserProfileViewModel::class.java)
    }
    private val personalInfoViewModel by lazy {
        ViewModelProvider(fragment.requireActivity()).get(PersonalInfoViewModel::class.java)
    }
    val fileSelectedViewModel by lazy {
        ViewModelProvider(fragment.requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }
    val senderViewModel by lazy {
        ViewModelProvider(fragment.requireActivity()).get(SenderViewModel::class.java)
    }
    val connectRepository = WifiConnectHelper.getInstance()
    /**
     * Holds the latest background connect job; each new launch cancels the previous one first, so
     * only one such job runs at a time.
     */
    private var connectJob: Job? = null
    var callback: ConnectCallback? = null
    var listener: ConnectListener? = null

    /**
     * All three runnables are posted here, so they run on the main thread and can be removed by
     * instance identity.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * These runnable instances are created once and reused, because removeCallbacks only matches
     * the exact object that was posted.
     */
    private val statusTask = WifiStatusCheckTask()
    val timeoutTask = WifiConnectTimeoutTask()
    private val retryTask = WifiRetryTask()

    /**
     * Non-null means the receiver is registered; WifiRetryTask checks this, so a retry still
     * queued after unregistering does nothing.
     */
    var wifiReceiver: WifiStateReceiver? = null
    var isFirstConnect = false
    var username = ""
    var isCancelled: Boolean = false

    fun observeConnectState() {
        // Clears the shared result so a value left by an earlier session cannot drive the status
        // check.
        connectedModel = null

        //观察热点连接成功/失败
        connectRepository.successLiveData.safeObserve(fragment.viewLifecycleOwner) {
            // stopConnect writes null to this LiveData, so null is ignored here.
            if (it != null) {
                connectedModel = it
                // Removing before posting collapses success values arriving within one second into
                // a single check, which reads the latest connectedModel.
                handler.removeCallbacks(statusTask)
                handler.postDelayed(statusTask, 1000)
            }
        }
        //观察发送方设置的昵称随意更改
        personalInfoViewModel.usernameLiveData.safeObserve(fragment.viewLifecycleOwner) {
            username = it
        }

        //观察连接成功
        userProfileViewModel.userProfileLiveData.safeObserve(fragment.viewLifecycleOwner,
            object : Observer<Map<String, UserProfile>?> {
                override fun onChanged(value: Map<String, UserProfile>?) {
                    if (value != null && value.isNotEmpty()) {
                        val userProfile = value.values.first()
                        Logger.debug("ConnectTransferHelper", "onUserDiscovered")
                        // The user is reachable, so the pending timeout must not fire and tear
                        // down the connection.
                        handler.removeCallbacks(timeoutTask)
                        listener?.onConnectSuccess()
                        fileSelectedViewModel.fileCount.let { fileCount ->
                            GlobalScope.launch {
                                HandleUserProfileTask(this@ConnectTransferHelper, userProfile, fileCount).execute(this)
                            }
                        }
                        //连接成功之后的后续操作
                        fragment.lifecycleScope.launchWhenResumed {
                            ConnectSuccessFollowUpTask(this@ConnectTransferHelper).execute()
                        }

                        // One-shot observer: later profile updates do not repeat the success
                        // handling.
                        userProfileViewModel.userProfileLiveData.removeObserver(this)
                    }
                }
            })
    }

    fun hasDiscoveredUser(): Boolean {
        return !userProfileViewModel.userProfileLiveData.value.isNullOrEmpty()
    }

    fun resetConnect() {
        // Works with unregisterWifiReceiver, which clears the handling flag only when the last
        // result was not a success; after a success the flag stays set.
        if (connectedModel?.status == "STATUS_SUCCESS") {
            connectRepository.isHandling = true
        }

        senderViewModel.setPageStatus("STATUS_DEFAULT")
        // Dropping callback and listener means runnables that fire later notify no one.
        callback = null
        listener = null
        connectJob?.cancel()
    }

    fun stopConnect() {
        // The manual hotspot task is cancelled only while no user has been found, so an
        // established session is left alone.
        if (!hasDiscoveredUser()) {
            if (TransferController.isManualHotspot) {
                TransferController.cancelTask("connect_manual_hotspot")
            }
        }

        // LiveData redelivers its last value to new observers, so clearing it stops a stale
        // success from starting a new status check.
        connectRepository.successLiveData.value = null
        handler.removeCallbacks(statusTask)
        handler.removeCallbacks(timeoutTask)
        handler.removeCallbacks(retryTask)
    }

    fun unregisterWifiReceiver() {
        // Runs only when registered and then nulls the field, so a second call does not unregister
        // twice, which the platform rejects with an exception.
        wifiReceiver?.apply {
            AppContext.context.unregisterReceiver(this)
            wifiReceiver = null
        }

        if (connectedModel?.status != "STATUS_SUCCESS") {
            connectRepository.clearHandleFlag()
        }
    }

    fun registerWifiReceiver() {
        // Guard against registering a second receiver for the same broadcasts.
        if (wifiReceiver == null) {
            wifiReceiver = WifiStateReceiver().also {
                val filter = IntentFilter()
                filter.addAction("android.net.wifi.STATE_CHANGE")
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                AppContext.context.registerReceiver(it, filter)
            }
        }
    }

    var hotspotIp: String = ""
    private fun checkHotspotIp() {
        val wifiManager =
            AppContext.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The address is an int holding the IPv4 bytes lowest byte first.
        val serverAddress = wifiManager.dhcpInfo.serverAddress
        val ip = StringBuilder().apply {
            for (i in 0 until 4) {
                append((serverAddress shr i * 8 and 0xff).toString()).apply {
                    if (i < 3) {
                        append(".")
                    }
                }
            }
        }.toString()

        hotspotIp = if (serverAddress != 0) ip else ""
        if (hotspotIp.isNotBlank()) {
            connectJob?.cancel()
            connectJob = GlobalScope.launch(Dispatchers.IO) {
                ManualStartProtocolTask(this@ConnectTransferHelper).execute()
            }
        }
    }

    companion object {
        /**
         * Kept in the companion, so every helper instance shares it and it outlives fragment
         * recreation.
         */
        var connectedModel: WifiConnectModel? = null
    }

    //监听WiFi热点连接成功/失败结果
    private inner class WifiStatusCheckTask : Runnable {
        /**
         * Reads the shared model when the runnable executes, not the value seen when it was
         * posted.
         */
        override fun run() {
            connectedModel?.let { wifiConnectModel ->
                when (wifiConnectModel.status) {
                    "STATUS_SUCCESS" -> {
                        Logger.debug(
                            "ConnectTransferHelper",
                            "connected... STATUS_SUCCESS: ${wifiConnectModel.wifiName}"
                        )
                        // A running success or manual protocol job is left alone rather than
                        // restarted.
                        if (connectJob?.isActive == true) {
                            return
                        }

                        connectJob?.cancel()
                        connectJob =
                            GlobalScope.launch(Dispatchers.IO) {
                                WifiConnectSuccessTask(this@ConnectTransferHelper, wifiConnectModel).execute()
                            }
                    }
                    "STATUS_FAIL" -> {
                        Logger.debug(
                            "ConnectTransferHelper",
                            "connected... STATUS_FAIL: ${wifiConnectModel.wifiName}"
                        )
                        // Statistics are reported before the job and transfer task are cancelled.
                        statisticConnectFailed()

                        connectJob?.cancel()
                        TransferController.cancelTask("connect_fail")

                        listener?.onConnectFailed(wifiConnectModel.connectionErrorCode)
                    }
                    else -> {
                        Logger.debug(
                            "ConnectTransferHelper",
                            "wifi connected... wifiConnectModel.status = ${wifiConnectModel.status}"
                        )

                        listener?.onConnectFailed(wifiConnectModel.connectionErrorCode)
                        connectJob?.cancel()
                        TransferController.cancelTask("connect_other_reason")
                    }
                }
            }
        }

        private fun statisticConnectFailed() {
            // Sends one entry-specific event for the device-icon or QR-code paths, then a general
            // failure event with elapsed time and error code, then a show event.
            val entryType = senderViewModel.getConnectType()
            val clickDeviceTime = senderViewModel.getClickDeviceTime()
            when (entryType) {
                "TYPE_CONNECT_DEVICE_ICON" -> {
                    // Milliseconds between the device click time kept by the view model and now,
                    // on the elapsed-realtime clock.
                    val usedTime = SystemClock.elapsedRealtime() - clickDeviceTime
                    linkedMapOf("used_time" to "$usedTime", "c1" to "bluetooth")
                        .let { StatisticsReporter.reportSenderPage("click_connect_fail", it) }
                }
                "TYPE_CONNECT_SCAN_QR_CODE" -> {
                    linkedMapOf("c1" to "wifi")
                        .let { StatisticsReporter.reportSenderPage("scan_connect_fail", it) }
                }
            }

            val contentType: String
            // Any connect type other than the two known ones reports an empty c1 value.
            when (senderViewModel.getConnectType()) {
                "TYPE_CONNECT_SCAN_QR_CODE" -> contentType = "qrcode"
                "TYPE_CONNECT_DEVICE_ICON" -> contentType = "bluetooth"
                else -> contentType = ""
            }
            val sendTime = SenderViewModel.startTime
            // toString on a null model or error code yields the text "null" rather than throwing.
            val errorCode = connectedModel?.connectionErrorCode.toString()
            linkedMapOf(
                "used_time" to "${SystemClock.elapsedRealtime() - sendTime}",
                "c1" to contentType,
                "c2" to errorCode
            ).let { StatisticsReporter.reportSenderPage("sender_connected_fail", it) }
            StatisticsReporter.reportSenderPage("show_connect_fail", null)
        }
    }


    //超时处理
    inner class WifiConnectTimeoutTask : Runnable {
        /**
         * Fires only if the user-profile observer has not removed it first.
         */
        override fun run() {
            Logger.debug("ConnectTransferHelper", "stopProtocol in WifiConnectSuccessTimeoutTask")

            TransferController.cancelTask("send_timeout")
            connectJob?.cancel()
            // The handling flag is cleared so a later connection attempt can be handled again.
            connectRepository.clearHandleFlag()

            // Starts watching network changes so a later Wi-Fi connection can reach the manual
            // protocol path through WifiRetryTask.
            registerWifiReceiver()
            callback?.onTimeout()
        }
    }

    inner class WifiStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            var value = false
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            Logger.info(
                "ConnectTransferHelper",
                "WifiConnectBroadcastReceiver called...$networkInfo ,type:${networkInfo?.type}"
            )

            // Only an active Wi-Fi network counts; mobile data or no network posts no retry.
            if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                value = true
            }

            if (value) {
                // The three registered actions often arrive in bursts; removing and reposting
                // yields a single retry one second after the last Wi-Fi broadcast.
                handler.removeCallbacks(retryTask)
                handler.postDelayed(retryTask, 1000)
            }
        }
    }

    private inner class WifiRetryTask : Runnable {
        override fun run() {
            // Skips the IP check once the receiver has been unregistered.
            if (wifiReceiver != null) {
                checkHotspotIp()
            }
        }
    }

    /**
     * Called on the main thread from the profile observer and the status check task.
     */
    interface ConnectListener {
        fun onConnectSuccess()
        fun onConnectFailed(error: ConnectionErrorCode?)
        fun onConnectTimeout()
        fun onWifiStateChanged(state: Boolean)
    }

    /**
     * onTimeout is invoked from WifiConnectTimeoutTask after the connect job has been cancelled.
     */
    interface ConnectCallback {
        fun onReady()
        fun onTimeout()
    }
}
