/*
 * Drives the sender's connecting screen: it gets hotspot credentials from a QR scan or over a
 * Bluetooth GATT link, joins that Wi-Fi network, shows progress, and moves on to the transfer
 * screen or to a timeout or manual-connect path. resetSenderPageStatus picks the route from the
 * navigation argument `type`. Bluetooth runs connectGatt, whose device LiveData calls
 * handleHotspotConnect, which ends in handleWifiConnect. Results come back through the
 * ConnectTransferHelper callbacks and the WifiConnectHelper error codes, and they feed
 * handleConnectFail, handleLinkTimeout or handleSecondConnectFail. The fragment keeps one root
 * view across back-stack returns, so onDestroyView clears the shared LiveData values and tasks
 * before onViewCreated wires everything again.
 */
package com.elvino.transfer.sender

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController

import com.airbnb.lottie.LottieAnimationView
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.helper.ConnectTransferHelper
import com.elvino.transfer.model.DebugSetting
import com.elvino.transfer.model.LogStatus
import com.elvino.transfer.model.WifiDeviceModel
import com.elvino.transfer.sender.dialog.ManuallyWifiContentFragment
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import com.elvino.transfer.setting.PermissionGuideFragment
import com.thanosfisherman.wifiutils.WifiUtils
import wifi.core.error.connection.ConnectionErrorCode

import app.config.RemoteConfigManager
import app.activation.state.Logger2 as Logger
import app.activation.state.Logger2
import app.net.client.NetConfigProvider
import app.ble.transfer.ConnectGattClient
import app.common.AppContext
import app.common.Permissions
import app.common.StatisticsReporter
import app.connectivity.BluetoothHelper
import app.connectivity.LocationChangeHelper
import app.connectivity.NetworkChangeHelper
import app.connectivity.WifiConnectGlobals
import app.connectivity.WifiConnectHelper
import app.wifi.scan.WifiScanHelper
import app.connectivity2.ConnectivityHelper
import app.image.ImageLoaderHolder
import app.sender.nav.SenderConnectToManualConnectScanAction
import app.sender.nav.EmptyConnectClickJob
import app.sender.nav.ManualConnectClickJob
import app.sender.nav.SenderConnectFragmentHolder
import app.connect.ConnectStateManager
import app.transfer.TransferController
import app.view.setDebouncedClick

class SenderConnectFragment : BaseFragment(R.layout.frag_sender_connect) {
    companion object {
        const val TAG = "SenderConnectFragment"
        /**
         * The progress bar is split into halves. This is the top of the first half, which comes
         * from GATT progress, and also the span the Wi-Fi animator adds on top of it.
         */
        const val MAX_CONNECT_PROGRESS = 50
        const val DEFAULT_DURATION = 1000L
        const val ITEM_MAX_PROGRESS = 100
        const val BLUETOOTH = "bluetooth"
        const val QR_CODE = "qrcode"

        /**
         * Duration of progressValueAnimator, so the animated part of the bar fills over ten
         * seconds.
         */
        const val WIFI_CONNECT_DURATION = 10 * 1000L
        /**
         * Delay before BluetoothDescRunnable shows the Bluetooth help panel on Android Q and
         * later.
         */
        const val SHOW_BLUETOOTH_DESC_TIME = 10 * 1000L
    }

    /**
     * Checked only by checkNeedPermission, together with the location pair below.
     */
    private val permissionArraySDCard = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private val permissionArrayLocation = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Route chosen from the navigation arguments in onCreate and compared against BLUETOOTH and
     * QR_CODE.
     */
    private var type = ""
    private var bluetoothDevice: BluetoothDevice? = null
    /**
     * Device code taken from the QR model or the parsed Bluetooth name. It selects the device
     * icon, and unknown values fall back to the default icon.
     */
    private var logoValue = 0
    private val connectGattClientHelper = ConnectGattClient()

    private val wifiConnectHelper = WifiConnectHelper.getInstance()

    private val senderViewModel by lazy {
        ViewModelProvider(requireActivity())[SenderViewModel::class.java]
    }

    /**
     * GATT share of the bar on the 0..50 scale. Zero means no GATT progress was seen, and the
     * animator listener then starts from 50.
     */
    private var gattConnectProgress = 0
    private var gattConnectFailCount = 0

    /**
     * Adds the animator's 0..100 value, scaled to 0..50, to the base. For example, animated value
     * 40 with no GATT progress gives 20 + 50 = 70. With gattConnectProgress 30 it gives 20 + 30 =
     * 50. The result is capped at 95, so the bar never shows full while Wi-Fi is still pending.
     */
    private val progressAnimatorUpdateListener = object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            if (animation == null) return
            val process = animation.animatedValue as Int
            val value =
                (process * 1.0f / ITEM_MAX_PROGRESS * MAX_CONNECT_PROGRESS).toInt() + (if (gattConnectProgress != 0) gattConnectProgress else MAX_CONNECT_PROGRESS)
            view?.findViewById<ContentLoadingProgressBar?>(R.id.selectDeviceProgressBar)?.progress =
                if (value >= 95) 95 else value
        }
    }
    /**
     * The listener is attached in resetConnectProgress, not here, so the same listener is never
     * added twice.
     */
    private val progressValueAnimator = ValueAnimator().apply {
        duration = WIFI_CONNECT_DURATION
        setIntValues(0, ITEM_MAX_PROGRESS)
    }

    private var manuallyWifiContentFragment: ManuallyWifiContentFragment? = null

    private val networkChangeHelper = NetworkChangeHelper()

    private val locationChangeHelper = LocationChangeHelper()

    /**
     * Hotspot credentials last received from the QR model or the GATT device. isWifiReceived and
     * the retry paths read them.
     */
    internal var wifiName: String = ""
    internal var wifiPwd: String = ""
    private var deviceName: String = ""
    private var sourceConnect: String = ""
    private var sid: String = ""

    /**
     * Retry from the manual Wi-Fi dialog: rebuilds the connecting layout and starts Wi-Fi again
     * with the stored credentials.
     */
    private val onManuallyConnectListener = View.OnClickListener {
        resetConnecting()
    }

    private val onManuallyCancelListener = View.OnClickListener {
        lifecycleScope.launchWhenResumed { findNavController().popBackStack() }
    }

    private val connectTransferHelper = ConnectTransferHelper(this)

    private val connectTransferListener = object : ConnectTransferHelper.ConnectCallback {
        // Waits until the fragment is resumed before navigating, so the navigation never runs
        // while the fragment is in the background.
        override fun onReady() {
            lifecycleScope.launchWhenResumed { navigate(ActionOnlyNavDirections(R.id.action_sender_connect_to_transfer)) }
        }

        override fun onTimeout() {
            updateDebugStatusLog("${ConnectStateManager.formatNow()}-WifiConnectSuccessTimeoutTask called...")
            handleConnectFail()
        }
    }

    private val connectTransferStateListener = object : ConnectTransferHelper.ConnectListener {
        override fun onConnectSuccess() {

        }

        // Any Wi-Fi state report stops the animated progress. Only a failed report leads into the
        // failure handling.
        override fun onWifiStateChanged(isTransConnectSuccess: Boolean) {
            progressValueAnimator.cancel()
            updateDebugStatusLog("${ConnectStateManager.formatNow()}-isTransConnectSuccess:$isTransConnectSuccess")
            if (!isTransConnectSuccess) {
                handleConnectFail()
            }
        }

        override fun onConnectTimeout() {
            handleConnectFail()
        }

        // Each error code is routed by its ordinal in handleWifiConnectErrorCode.
        override fun onConnectFailed(error: ConnectionErrorCode?) {
            handleWifiConnectErrorCode(error)
        }
    }

    /**
     * Reset in onCreate. Every used_time statistic on this page is measured from this point.
     */
    private var startTime = SystemClock.elapsedRealtime()
    /**
     * Cached in onCreateView so the same view hierarchy is returned after a back-stack return.
     */
    private var rootView: View? = null

    /**
     * Returns early once the view or the bar is gone, so a late callback does not touch a
     * destroyed layout.
     */
    private fun handleConnectFail() {
        if (view?.findViewById<ContentLoadingProgressBar?>(R.id.selectDeviceProgressBar) == null) {
            return
        }
        progressValueAnimator.cancel()
        view?.findViewById<ContentLoadingProgressBar?>(R.id.selectDeviceProgressBar)?.progress = 0
        val isLegalHotspot = isWifiReceived()
        // With credentials in hand, two or more failures send the user to the manual connect scan
        // page. Exactly one failure shows the rematch layout and reports its elapsed time. Without
        // credentials, or with a count of zero, only the timeout layout is shown.
        if (connectTransferHelper.connectRepository.connectFailCount > 1 && isLegalHotspot) {//已经重新尝试过至少一次链接
            StatisticsReporter.instance.reportSenderPage("show_fail_second", null)
            handleSecondConnectFail()
        } else if (connectTransferHelper.connectRepository.connectFailCount == 1 && isLegalHotspot) {
            StatisticsReporter.instance.reportSenderPage(
                "show_fail_first",
                linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString())
            )
            handleLinkTimeout()
        } else {
            handleLinkTimeout()
        }
    }

    /**
     * Starts joining the hotspot. It does nothing if the name is blank, if Wi-Fi is off, or if the
     * helper already reports CONNECT_STATE_CONNECTING, so repeated retries cannot overlap.
     */
    private fun handleWifiConnect(wifiName: String, wifiPwd: String, type: String, sid: String) {
        if (wifiName.isBlank()) return
        if (!wifiConnectHelper.isWifiEnabled()) return
        if (wifiConnectHelper.connectState == "CONNECT_STATE_CONNECTING") return

        // Clears the previous attempt, then records the pending credentials, the source tag, the
        // sid and the start time that later status reports are tagged with.
        wifiConnectHelper.resetState()
        wifiConnectHelper.clearHandleFlag()
        wifiConnectHelper.connectApiState = "CONNECT_API_CONNECTING"
        wifiConnectHelper.pendingSsid = wifiName
        wifiConnectHelper.pendingPwd = wifiPwd
        wifiConnectHelper.lastTag = type
        wifiConnectHelper.lastSsid = sid
        wifiConnectHelper.startTime = SystemClock.elapsedRealtime()
        ConnectStateManager.wifiStatus.clear()

        // Nulls the debug LiveData so observers do not see the previous attempt's last status.
        ConnectStateManager.wifiStatusLiveData.value = null
        val (signalLevel, frequency) = WifiScanHelper.instance.getSignalAndFrequency(wifiName)
        val frequencyText = WifiScanHelper.instance.getBandName(frequency)

        //--- abtest ---
        val start = SystemClock.elapsedRealtime()
        // Remote config must be initialised first. Otherwise checkNotNull throws
        // IllegalStateException here. The "wifi_scan" value defaults to 0 and is copied into both
        // the helper's retry count and the WifiUtils object.
        val bucketName = Logger2.getService(NetConfigProvider::class.java).getLevel()?.name ?: ""
        checkNotNull(RemoteConfigManager.instance) { "please call init method first" }
        val connectScanAbTest = RemoteConfigManager.getFunctionConfig("base", "connect_scan_abtest").getInt("wifi_scan", 0)
        val usedTime = SystemClock.elapsedRealtime() - start
        Logger.i("AppJointHelper", "bucketName:$bucketName ,connectScanAbTest:$connectScanAbTest (usedTime: $usedTime /ms)")
        wifiConnectHelper.retryCount = connectScanAbTest
        (wifiConnectHelper.wifiUtils as WifiUtils).o = connectScanAbTest
        //--- abtest ---

        Logger.i("WifiConnectHelper", "start connect...wifiName:$wifiName ,signalLevel:$signalLevel ,frequency:$frequency ,frequencyText:$frequencyText ")

        // Logs the start of the attempt with its signal level, frequency and config value, all
        // packed into the generic status fields.
        ConnectStateManager.updateWifiStatus(message = "wifi connecting, SSID: $wifiName", name = "NAME_START_WIFI_CONNECT", remoteId = wifiConnectHelper.startTime, source = wifiConnectHelper.lastTag, sid = wifiConnectHelper.lastSsid, hotspotId = signalLevel, offset = frequency, total = connectScanAbTest)

        // Marked as connecting before any branch runs, so a second call returns at the guard
        // above.
        wifiConnectHelper.connectState = "CONNECT_STATE_CONNECTING"
        // In this state no new request is made. The clear task is only pushed back to 3000 ms from
        // now.
        if (WifiConnectGlobals.isQAndConnected) {
            if (WifiConnectGlobals.isQAndConnected) {
                WifiConnectGlobals.mainHandler.removeCallbacks(WifiConnectGlobals.clearTask)
                WifiConnectGlobals.mainHandler.postDelayed(WifiConnectGlobals.clearTask, 3000)
            }
        } else {
            // Passes the credentials to wifiUtils, copies the helper's delayMillis and its two
            // listeners onto the returned object, and starts it.
            val wifiUtils = wifiConnectHelper.wifiUtils.a(wifiName, wifiPwd) as WifiUtils
            wifiUtils.d = wifiConnectHelper.delayMillis
            wifiUtils.l = wifiConnectHelper.successListener
            wifiUtils.m = wifiConnectHelper.androidQListener
            wifiUtils.start()
        }
    }

    /**
     * Sets the page status first, so that resetSenderPageStatus shows the timeout layout again
     * when the user comes back from the manual connect page.
     */
    private fun handleSecondConnectFail() {
        lifecycleScope.launchWhenResumed {
            senderViewModel.pageStatus = "STATUS_LINK_TIMEOUT"
            navigate(SenderConnectToManualConnectScanAction(wifiName, wifiPwd))
        }
    }

    /**
     * Reads the QR model held by the shared view model. A missing model, or a missing device
     * value, gives logo 0 and an empty name. In that case the layout is still shown, but no
     * connection is started.
     */
    private fun handleQRCodeConnect() {
        val scanWifiModel = senderViewModel.getScanWifiModel()
        logoValue = scanWifiModel?.deviceValue?.toIntOrNull() ?: 0
        deviceName = scanWifiModel?.deviceName ?: ""
        resetConnectingLayout(logoValue, deviceName)
        scanWifiModel?.let {
            this.wifiName = it.wifiName
            wifiPwd = it.wifiPwd
            sourceConnect = QR_CODE
            sid = it.sid
            // Skipped when a manual connect has already succeeded, so the automatic attempt does
            // not interfere with it.
            if (wifiConnectHelper.isManualConnectSuccess()) return@let
            handleWifiConnect(it.wifiName, it.wifiPwd, sourceConnect, sid)
        }
    }

    @SuppressLint("MissingPermission")
    private fun handleBluetoothConnect() {
        // Both name and logo come from the advertised device name. The help panel is rescheduled
        // rather than stacked, and GATT starts only if no manual connect has succeeded.
        val bluetoothDevice = senderViewModel.getBluetoothDevice()
        val bluetoothModel = BluetoothHelper.parseDeviceName(bluetoothDevice?.name)
        logoValue = bluetoothModel.second
        deviceName = bluetoothModel.first
        resetConnectingLayout(logoValue, deviceName)
        if (wifiConnectHelper.isManualConnectSuccess()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mainHandler.removeCallbacks(bluetoothDescTask)
            mainHandler.postDelayed(bluetoothDescTask, SHOW_BLUETOOTH_DESC_TIME)
        }
        connectGatt()
    }

    /**
     * Main-thread handler that owns bluetoothDescTask. onDestroyView and handleHotspotConnect
     * remove the task from it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val bluetoothDescTask = BluetoothDescRunnable()

    /**
     * Fades in the Bluetooth help panel if credentials have not arrived within
     * SHOW_BLUETOOTH_DESC_TIME. It hides the Android Q text first, so the two messages do not show
     * together.
     */
    inner class BluetoothDescRunnable : Runnable {
        override fun run() {
            // Returns without reporting if the view is already gone.
            if (view?.findViewById<ConstraintLayout?>(R.id.bluetoothDescCl) == null) return
            StatisticsReporter.instance.reportSenderPage("show_q_10_desc", linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString()))
            showAndroidQDesc(false)
            view?.findViewById<ConstraintLayout?>(R.id.bluetoothDescCl)?.alpha = 0F
            view?.findViewById<ConstraintLayout?>(R.id.bluetoothDescCl)?.visibility = View.VISIBLE
            view?.findViewById<ConstraintLayout?>(R.id.bluetoothDescCl)?.animate()?.alpha(1F)?.start()
        }
    }

    /**
     * Below Android Q this does nothing, so the description text keeps its layout visibility
     * there.
     */
    private fun showAndroidQDesc(show: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view?.findViewById<AppCompatTextView?>(R.id.androidQDescTv)?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun initData() {
        view?.findViewById<AppCompatTextView?>(R.id.titleTv)?.setText(R.string.sender)

        view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.setMinAndMaxProgress(0F, 1F)
    }

    /**
     * Only when the send debug window setting is on: the menu icon toggles the log view, and both
     * status streams are appended to it.
     */
    private fun initDebugData() {
        if (DebugSetting.isSendDebugWindow) {
            view?.findViewById<AppCompatImageView>(R.id.menuIv)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatImageView>(R.id.menuIv)?.setImageDrawable(AppContext.getDrawable(R.mipmap.ic_bar_search))
            view?.findViewById<AppCompatImageView>(R.id.menuIv)?.setOnClickListener {
                if (view?.findViewById<View>(R.id.logoStatusView)?.visibility != View.VISIBLE) {
                    view?.findViewById<View>(R.id.logoStatusView)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<View>(R.id.logoStatusView)?.visibility = View.GONE
                }
            }
            initDebugLiveData()
        }
    }

    private fun initDebugLiveData() {
        if (DebugSetting.isSendDebugWindow) {
            ConnectStateManager.gattStatusLiveData.safeObserve(viewLifecycleOwner) { status ->
                updateDebugStatusLog(status)
            }
            ConnectStateManager.wifiStatusLiveData.safeObserve(viewLifecycleOwner) { status ->
                updateDebugStatusLog(status)
            }
        }
    }

    private fun initListener() {
        connectTransferHelper.callback = connectTransferListener
        connectTransferHelper.listener = connectTransferStateListener

        // Back presses and the back icon lead to the same confirmation dialog.
        view?.findViewById<AppCompatImageView?>(R.id.backIv)?.setDebouncedClick {
            showExitDialog()
        }
        view?.findViewById<ConstraintLayout?>(R.id.rematchCl)?.setDebouncedClick {
            // The branch is chosen by the button's current text, which updateRematchLayout sets.
            // The two must use the same string resources, or the click does nothing.
            val rematchText = view?.findViewById<AppCompatTextView?>(R.id.rematchTv)?.text?.trim().toString()
            when (rematchText) {
                AppContext.getString2(R.string.rematch) -> {
                    StatisticsReporter.instance.reportSenderPage("click_fail_rematch", null)
                    resetConnecting()
                }
                AppContext.getString2(R.string.scan_to_connect) -> {
                    StatisticsReporter.instance.reportSenderPage("click_fail_empty_scan", null)
                    findNavController().popBackStack()
                }
            }
        }

        view?.findViewById<AppCompatTextView?>(R.id.manualLinkTv)?.setDebouncedClick {
            // The manual Wi-Fi dialog appears only after exactly one attempt with known
            // credentials. Otherwise, without credentials the link tutorial opens, with them the
            // manual connect page.
            if (isWifiReceived() && connectTransferHelper.connectRepository.connectFailCount == 1) {
                // Deferred until resumed because each branch shows a dialog or navigates.
                lifecycleScope.launchWhenResumed { showManuallyWifiContentFragment() }
            } else if (!isWifiReceived()) {
                lifecycleScope.launchWhenResumed { EmptyConnectClickJob(this, SenderConnectFragmentHolder(this@SenderConnectFragment)).run() }
            } else {
                lifecycleScope.launchWhenResumed { ManualConnectClickJob(this, SenderConnectFragmentHolder(this@SenderConnectFragment)).run() }
            }
        }
        // Leaves the page from the Bluetooth help panel and reports how long the user waited.
        view?.findViewById<ConstraintLayout?>(R.id.bluetoothDescContentGoCl)?.setDebouncedClick {
            StatisticsReporter.instance.reportSenderPage("click_q_10_desc", linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString()))
            findNavController().popBackStack()
        }
    }

    private fun initLiveData() {
        // Registration order matters only in that all observers exist before resetSenderPageStatus
        // starts a connection when the fragment resumes.
        connectTransferHelper.observeConnectState()
        connectGattClientHelper.getDeviceLiveData().safeObserve(viewLifecycleOwner) { wifiDevice ->
            handleHotspotConnect(wifiDevice)
        }

        // GATT progress 0..100 is scaled to the first half of the bar. For example, 60 becomes 30,
        // which becomes the base for the Wi-Fi animator.
        connectGattClientHelper.progressLiveData.safeObserve(viewLifecycleOwner) { progress ->
            if (progress != null) {
                gattConnectProgress = (progress * 1.0f / ITEM_MAX_PROGRESS * MAX_CONNECT_PROGRESS).toInt()
                view?.findViewById<ContentLoadingProgressBar?>(R.id.selectDeviceProgressBar)?.progress = gattConnectProgress
            }
        }

        // Only a true value is acted on, inside handleGattClientTimeout.
        connectGattClientHelper.getConnectedLiveData().safeObserve(viewLifecycleOwner) { isConnect ->
            handleGattClientTimeout(isConnect)
        }
        // 0: Android Q connect window shown, 1: connect confirmed, 2: connect cancelled
        wifiConnectHelper.stateLiveData.observe(viewLifecycleOwner, { event ->
            when (event?.ordinal) {
                0 -> {
                    StatisticsReporter.instance.reportSenderPage("show_q_connect_window", linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString(), "c1" to getCurrentType()))

                }
                1 -> {
                    StatisticsReporter.instance.reportSenderPage("click_q_connect", linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString()))
                }
                2 -> {
                    StatisticsReporter.instance.reportSenderPage("click_q_cancel", linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString()))
                }
                else -> {}
            }
        })

        // Losing network or location services while connecting leaves the page. Null values, such
        // as those set in onDestroyView, are ignored.
        networkChangeHelper.networkLiveData.observe(viewLifecycleOwner) {
            if (it != null && !it) {
              findNavController().popBackStack()
            }
        }
        locationChangeHelper.locationLiveData.observe(viewLifecycleOwner) {
            if (it != null && !it) {
               findNavController().popBackStack()
            }
        }
    }

    /**
     * When the value is true, it reports the failure (plus a device-icon click failure if that was
     * the connect type) and shows the timeout layout. It then resets the connect type so the click
     * event is not reported again.
     */
    private fun handleGattClientTimeout(isConnect: Boolean?) {
        if (isConnect == true) {
            val type = senderViewModel.getConnectType()
            val clickDeviceTime = senderViewModel.getClickDeviceTime()
            when(type){
                "TYPE_CONNECT_DEVICE_ICON" -> {
                    StatisticsReporter.instance.reportSenderPage("click_connect_fail", linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - clickDeviceTime).toString(), "c1" to BLUETOOTH))
                }
            }
            StatisticsReporter.instance.reportSenderPage("sender_connected_fail", linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - SenderViewModel.startTime).toString(), "c1" to BLUETOOTH, "c2" to "bluetooth_timeout"))
            StatisticsReporter.instance.reportSenderPage("show_connect_fail", null)
            handleLinkTimeout()
            gattConnectFailCount++
            senderViewModel.setConnectType("TYPE_CONNECT_DEFAULT")
        }
    }

    /**
     * Ignores null. Otherwise it cancels the pending help panel, stores the credentials received
     * over GATT, and starts joining the hotspot with the bluetooth source tag.
     */
    private fun handleHotspotConnect(wifiDevice: WifiDeviceModel?) {
        if (wifiDevice == null) return
        mainHandler.removeCallbacks(bluetoothDescTask)
        wifiName = wifiDevice.wifiName
        wifiPwd = wifiDevice.wifiPwd
        sid = wifiDevice.sid
        sourceConnect = BLUETOOTH
        // The password is masked in the log.
        Logger.d(TAG, "wifiName = $wifiName , wifiPwd = ***, sid:$sid")
        handleWifiConnect(wifiName, wifiPwd, sourceConnect, sid)
    }

    /**
     * Skips the fail-count checks and goes straight to the second-failure route, which opens the
     * manual connect scan page.
     */
    private fun handleImmediatelyDroppedConnection() {
        if (view?.findViewById<ContentLoadingProgressBar?>(R.id.selectDeviceProgressBar) == null) {
            return
        }
        progressValueAnimator.cancel()
        view?.findViewById<ContentLoadingProgressBar?>(R.id.selectDeviceProgressBar)?.progress = 0
        StatisticsReporter.instance.reportSenderPage("show_fail_second", null)
        handleSecondConnectFail()
    }

    /**
     * Leaves the page in the timeout state. The page status is kept in the activity's view model,
     * so a return to this fragment shows this layout again instead of reconnecting.
     */
    private fun handleLinkTimeout() {
        if (view?.findViewById<ContentLoadingProgressBar?>(R.id.selectDeviceProgressBar) == null) {
            return
        }
        senderViewModel.pageStatus = "STATUS_LINK_TIMEOUT"
        progressValueAnimator.cancel()
        view?.findViewById<ContentLoadingProgressBar?>(R.id.selectDeviceProgressBar)?.progress = 0
        StatisticsReporter.instance.reportSenderPage(
            "show_fail_rematch",
            linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString())
        )
        resetScanDeviceTimeoutLayout()
    }

    /**
     * Credentials count as received only when both name and password are non-blank. An open
     * network with an empty password therefore takes the no-credentials branches.
     */
    private fun isWifiReceived() = wifiName.isNotBlank() && wifiPwd.isNotBlank()

    /**
     * Starts a fresh GATT session with the device captured in onCreate. It drops any previous
     * link, clears the retry count and the debug log, and then schedules the reconnect task at 500
     * ms and the timeout task at 20000 ms.
     */
    private fun connectGatt() {
        view?.findViewById<AppCompatTextView?>(R.id.logStatusTv)?.text = ""
        val context = requireContext()
        connectGattClientHelper.disconnect()
        connectGattClientHelper.connectState = "STATE_CONNECT_START"
        connectGattClientHelper.context = context.applicationContext
        connectGattClientHelper.device = bluetoothDevice
        connectGattClientHelper.reconnectTask.retryCount = 0
        connectGattClientHelper.receiveStartTime = SystemClock.elapsedRealtime()
        ConnectStateManager.gattStatus.clear()

        ConnectStateManager.gattStatusLiveData.value = null
        // Each task is removed before it is posted, so calling this again reschedules the tasks
        // instead of stacking copies.
        connectGattClientHelper.handler.removeCallbacks(connectGattClientHelper.reconnectTask)
        connectGattClientHelper.handler.postDelayed(connectGattClientHelper.reconnectTask, 500)

        connectGattClientHelper.handler.removeCallbacks(connectGattClientHelper.timeoutTask)
        connectGattClientHelper.handler.postDelayed(connectGattClientHelper.timeoutTask, 20000)
    }

    /**
     * Returns true only when both storage permissions and both location permissions are held. It
     * also requires Bluetooth to be on for the bluetooth route, and location services to be on
     * when the permission guide asks for location on the sender side.
     */
    private fun checkNeedPermission(): Boolean {
        val permissionSDCard = Permissions.hasPermissions(permissionArraySDCard)
        val permissionLocation = Permissions.hasPermissions(permissionArrayLocation)
        var allPermission = permissionSDCard && permissionLocation

        if (type == BLUETOOTH) {
            allPermission = allPermission && ConnectivityHelper.isBluetoothEnabled()
        }

        if (PermissionGuideFragment.isOpenLocationType(PermissionGuideFragment.TYPE_SENDER)) {
            allPermission = allPermission && ConnectivityHelper.isLocationEnabled()
        }

        return allPermission
    }

    /**
     * Reuses the stored credentials. handleWifiConnect returns early when the name is blank, so
     * without credentials only the layout is reset.
     */
    private fun resetConnecting() {
        resetConnectingLayout(logoValue, deviceName)
        handleWifiConnect(wifiName, wifiPwd, sourceConnect, sid)
    }

    /**
     * Switches the layout to the timeout state: the help texts are hidden, the device icon becomes
     * its unselected variant, the ripple stops, and the rematch area is shown with text that
     * depends on whether credentials exist.
     */
    private fun resetScanDeviceTimeoutLayout() {
        showAndroidQDesc(false)
        view?.findViewById<ConstraintLayout?>(R.id.bluetoothDescCl)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.deviceScrollCl)?.visibility = View.VISIBLE
        val unselectDeviceIcon = when (logoValue) {
            69 -> {
                R.mipmap.ic_device_vivo_unselect
            }
            66 -> {
                R.mipmap.ic_device_huawei_unselect
            }
            68 -> {
                R.mipmap.ic_device_oppo_unselect
            }
            67 -> {
                R.mipmap.ic_device_xiaomi_unselect
            }
            70 -> {
                R.mipmap.ic_device_samsung_unselect
            }
            else -> {
                R.mipmap.ic_device_default_unselect
            }
        }
        // requireView throws IllegalStateException if the view is gone, unlike the nullable
        // lookups around it.
        ImageLoaderHolder.getInstance().loadResource(requireView().findViewById(R.id.selectDeviceLogoIv), unselectDeviceIcon)
        view?.findViewById<AppCompatTextView?>(R.id.senderConnectingTv)?.visibility = View.INVISIBLE
        isShowRippleLayout(false)
        view?.findViewById<AppCompatTextView?>(R.id.topContentAreaTv)?.visibility = View.VISIBLE
        view?.findViewById<AppCompatTextView?>(R.id.topContentAreaTv)?.setText(R.string.connection_timeout)
        updateRematchLayout(true)
    }

    /**
     * Switches the layout to the connecting state and restarts the progress animation. It shows
     * the selected device icon, fades in the device name, and shows the Android Q text.
     */
    private fun resetConnectingLayout(logoId: Int, platform: String) {
        resetConnectProgress()
        view?.findViewById<View?>(R.id.deviceScrollCl)?.visibility = View.VISIBLE
        view?.findViewById<AppCompatTextView?>(R.id.senderConnectingTv)?.visibility = View.VISIBLE
        view?.findViewById<AppCompatTextView?>(R.id.topContentAreaTv)?.visibility = View.GONE
        updateRematchLayout(false)
        isShowRippleLayout(true)
        val selectDeviceIcon = when (logoId) {
            69 -> {
                R.mipmap.ic_device_vivo_select
            }
            66 -> {
                R.mipmap.ic_device_huawei_select
            }
            68 -> {
                R.mipmap.ic_device_oppo_select
            }
            67 -> {
                R.mipmap.ic_device_xiaomi_select
            }
            70 -> {
                R.mipmap.ic_device_samsung_select
            }
            else -> {
                R.mipmap.ic_device_default_select
            }
        }
        ImageLoaderHolder.getInstance().loadResource(requireView().findViewById(R.id.selectDeviceLogoIv), selectDeviceIcon)
        view?.findViewById<AppCompatTextView?>(R.id.selectDeviceTv)?.text = platform
        showSelectDeviceTvAnim()
        showAndroidQDesc(true)
    }

    private fun isShowRippleLayout(isShow: Boolean = true) {
        // Returns early when the animation view is missing. playAnimation is called only when it
        // is not already running, so the animation is not restarted from the beginning.
        view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView) ?: return
        if (isShow) {
            if (!view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.isAnimating!!) {
                view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.playAnimation()
            }
            view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.cancelAnimation()
            view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Clears all update listeners before adding the one listener, so repeated resets never add it
     * twice. The GATT base is reset to zero, so a new Wi-Fi attempt counts from 50 until new GATT
     * progress arrives.
     */
    private fun resetConnectProgress() {
        progressValueAnimator.removeAllUpdateListeners()
        progressValueAnimator.addUpdateListener(progressAnimatorUpdateListener)
        if (progressValueAnimator.isRunning) {
            progressValueAnimator.cancel()
        }
        gattConnectProgress = 0
        if (type == QR_CODE) {
            view?.findViewById<ContentLoadingProgressBar?>(R.id.selectDeviceProgressBar)?.progress = 0
        }
        // Each start runs the full ten-second 0..100 sweep again.
        progressValueAnimator.start()
    }

    /**
     * Ordinal 1 counts as a normal failure and, on the first failure, also opens the manual Wi-Fi
     * dialog over the rematch layout. Ordinal 3 takes the immediately-dropped route. Every other
     * value, including null, falls through to handleConnectFail.
     */
    private fun handleWifiConnectErrorCode(error: ConnectionErrorCode?) {
        when (error?.ordinal) {
            1 -> {
                handleConnectFail()
                if (connectTransferHelper.connectRepository.connectFailCount == 1) {
                    showManuallyWifiContentFragment()
                }
                return
            }
            3 -> {
                handleImmediatelyDroppedConnection()
                return
            }
            else -> {

            }
        }

        handleConnectFail()
    }

    /**
     * Builds a new dialog each time and passes it the current credentials and both listeners. The
     * reference is kept so that onDestroyView can dismiss it.
     */
    private fun showManuallyWifiContentFragment() {
        ImageLoaderHolder.getInstance().preloadImage(this, R.mipmap.ic_manually_connect_top)
        manuallyWifiContentFragment = ManuallyWifiContentFragment()
        manuallyWifiContentFragment?.run {
            onManuallyConnectListener = this@SenderConnectFragment.onManuallyConnectListener
            onManuallyCancelListener = this@SenderConnectFragment.onManuallyCancelListener
            this.wifiName = this@SenderConnectFragment.wifiName
            this.wifiPwd = this@SenderConnectFragment.wifiPwd
            show(childFragmentManager, "ManuallyWifiContentFragment")
            StatisticsReporter.instance.reportSenderPage("show_q_manual_dialog", null)
        }
    }

    private fun hideManuallyWifiContentFragment() {
        manuallyWifiContentFragment?.run {
            // Dismissed allowing state loss because this runs from onDestroyView, which may come
            // after state has been saved.
            dismissAllowingStateLoss()
            manuallyWifiContentFragment = null
        }
    }

    /**
     * With credentials the button reads rematch and has no icon. Without them it reads scan to
     * connect, gets the scan icon, and the timeout description is shown as well.
     */
    private fun updateRematchLayout(isShow: Boolean) {
        if (isShow) {
            val isLegalHotspot = isWifiReceived()
            view?.findViewById<ConstraintLayout?>(R.id.rematchCl)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView?>(R.id.manualLinkTv)?.visibility = View.VISIBLE
            if (isLegalHotspot) {
                view?.findViewById<AppCompatTextView?>(R.id.timeoutDescTv)?.visibility = View.GONE
                view?.findViewById<AppCompatTextView?>(R.id.rematchTv)?.text = AppContext.getString2(R.string.rematch)
                view?.findViewById<AppCompatTextView?>(R.id.rematchTv)?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            } else {
                StatisticsReporter.instance.reportSenderPage("show_fail_empty", null)
                view?.findViewById<AppCompatTextView?>(R.id.timeoutDescTv)?.visibility = View.VISIBLE
                view?.findViewById<AppCompatTextView?>(R.id.rematchTv)?.text = AppContext.getString2(R.string.scan_to_connect)
                view?.findViewById<AppCompatTextView?>(R.id.rematchTv)
                    ?.setCompoundDrawablesRelativeWithIntrinsicBounds(AppContext.getDrawable(R.mipmap.ic_scan_connect), null, null, null)
            }

        } else {
            view?.findViewById<ConstraintLayout?>(R.id.rematchCl)?.visibility = View.GONE
            view?.findViewById<AppCompatTextView?>(R.id.manualLinkTv)?.visibility = View.GONE
            view?.findViewById<AppCompatTextView?>(R.id.timeoutDescTv)?.visibility = View.GONE
        }
    }

    /**
     * Fades the device name in over DEFAULT_DURATION, after a 300 ms delay.
     */
    private fun showSelectDeviceTvAnim() {
        view?.findViewById<AppCompatTextView?>(R.id.selectDeviceTv) ?: return
        view?.findViewById<AppCompatTextView?>(R.id.selectDeviceTv)?.alpha = 0F
        view?.findViewById<AppCompatTextView?>(R.id.selectDeviceTv)?.visibility = View.VISIBLE
        view?.findViewById<AppCompatTextView?>(R.id.selectDeviceTv)?.animate()?.setDuration(DEFAULT_DURATION)?.alpha(1F)?.setStartDelay(300)
            ?.start()
    }

    /**
     * Gives the statistics tag only for the two known routes, and an empty string for anything
     * else.
     */
    private fun getCurrentType(): String {
        return when(type){
            BLUETOOTH -> BLUETOOTH
            QR_CODE -> QR_CODE
            else -> ""
        }
    }

    /**
     * Null entries are ignored. A non-blank value is appended after a dash, so message "a" with
     * value "b" is logged as "a-b".
     */
    private fun updateDebugStatusLog(statusMessage: LogStatus?) {
        if (statusMessage != null) {
            val msg = statusMessage.message
            val value = statusMessage.value
            val suffix = if (!value.isNullOrBlank()) "-$value" else ""
            val message = "$msg$suffix"
            ConnectStateManager.appendLog(message, view?.findViewById(R.id.logStatusTv))
        }
    }

    private fun updateDebugStatusLog(message: String) {
        ConnectStateManager.appendLog(message, view?.findViewById(R.id.logStatusTv))
    }

    /**
     * If no receiving user was discovered, it passes connectionListener to wifiUtils.a and resets
     * the Wi-Fi helper. The transfer connection is reset in every case.
     */
    override fun onDestroy() {
        if (!connectTransferHelper.hasDiscoveredUser()) {
            wifiConnectHelper.wifiUtils.a(wifiConnectHelper.connectionListener)
            wifiConnectHelper.resetState()
        }
        connectTransferHelper.resetConnect()
        super.onDestroy()
    }

    /**
     * Saves non-blank log text into ConnectStateManager before the view goes away. It then stops
     * every task, animation, dialog and listener tied to this view.
     */
    override fun onDestroyView() {
        val logValue = view?.findViewById<AppCompatTextView>(R.id.logStatusTv)?.text.toString()
        if (logValue.isNotBlank()) {
            ConnectStateManager.logBuffer = StringBuffer().apply { append(logValue) }
        }
        view?.findViewById<ConstraintLayout?>(R.id.bluetoothDescCl)?.animate()?.cancel()
        mainHandler.removeCallbacks(bluetoothDescTask)
        connectTransferHelper.stopConnect()
        hideManuallyWifiContentFragment()
        connectGattClientHelper.disconnect()
        progressValueAnimator.cancel()
        networkChangeHelper.stopListening()
        locationChangeHelper.stopListening()
        // The shared LiveData values are nulled so that the next onViewCreated, which observes
        // them again, does not get stale values replayed.
        networkChangeHelper.networkLiveData.value = null
        locationChangeHelper.locationLiveData.value = null
        wifiConnectHelper.stateLiveData.value = null
        super.onDestroyView()
    }


    override fun onBackPressed() {
        showExitDialog()
    }

    private fun showExitDialog() {
        StatisticsReporter.instance.reportSenderPage("show_sender_exit", null)
        CustomDialog.createFromResources(
            titleResId = R.string.disconnect,
            contentResId = R.string.disconnect_content,
            positiveTextResId = R.string.submit,
            negativeTextResId = R.string.cancel,
            positiveListener = View.OnClickListener {
                // Confirming the exit cancels the running transfer task and leaves the page.
                TransferController.cancelTask("exit_send_page")
                findNavController().popBackStack()
            },
            negativeListener = View.OnClickListener { },
        ).show(childFragmentManager, "SenderConnectExitDialog")
    }

    override fun onStart() {
        super.onStart()
        // Resumes the ripple only if it is visible, so a paused ripple in the timeout layout stays
        // stopped.
        if (view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.visibility == View.VISIBLE) {
            if (!view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.isAnimating!!) {
                view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.playAnimation()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.isAnimating == true) {
            view?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.pauseAnimation()
        }
        // Unregisters the Wi-Fi receiver of the transfer helper whenever the fragment stops.
        connectTransferHelper.unregisterWifiReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Each resume checks the permissions and settings again and leaves the page if any is
        // missing. Otherwise it asks the shared Wi-Fi helper to refresh its state.
        if (!checkNeedPermission()) {
           findNavController().popBackStack()
        } else {
            WifiConnectHelper.getInstance().refreshConnectState()
        }
    }

    override fun getNavigateId(): Int {
        return R.id.senderConnectFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the route from the navigation arguments. requireArguments throws if the fragment
        // was created without them.
        type = SenderConnectFragmentArgs.fromBundle(requireArguments()).type
        // Captured once here, before any view exists. connectGatt later uses this value.
        bluetoothDevice = senderViewModel.getBluetoothDevice()
        startTime = SystemClock.elapsedRealtime()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates only on the first call and later returns the cached root. onViewCreated
        // therefore wires listeners again on a hierarchy that keeps its earlier visibility state.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initDebugData()
        initListener()
        initLiveData()

        // The listeners start after the observers are in place, and they are stopped in
        // onDestroyView.
        networkChangeHelper.startListening()
        locationChangeHelper.startListening()
        // Deferred until resumed so that any navigation or dialog it triggers happens in the
        // resumed state.
        lifecycleScope.launchWhenResumed { resetSenderPageStatus() }
    }

    /**
     * A page left in the timeout state is restored to that state and not reconnected. Otherwise it
     * starts the Bluetooth or QR route, and any other type does nothing.
     */
    internal fun resetSenderPageStatus() {
        if (senderViewModel.pageStatus == "STATUS_LINK_TIMEOUT") {
            handleLinkTimeout()
            return
        }
        when (type) {
            BLUETOOTH -> {
                handleBluetoothConnect()
            }
            QR_CODE -> {
                handleQRCodeConnect()
            }
        }
    }

}
