/*
 * Runs the sender's scan screen, which finds a receiver either by Bluetooth discovery or by a
 * scanned QR code carrying Wi-Fi details. Discovered devices arrive through helper LiveData, are
 * de-duplicated by parsed name and fed into a horizontal list on staggered delays. Scan start and
 * finish switch the page between the ripple animation, the device list and a no-devices panel. A
 * valid hotspot QR code is stored in the activity-shared SenderViewModel, and after a short delay
 * both paths navigate to the connect screen. Lifecycle callbacks recheck permissions and radios on
 * resume, manage Wi-Fi receivers and animations, and report one-shot timing statistics measured
 * from startTime.
 */
package com.elvino.transfer.sender

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.helper.ConnectTransferHelper
import com.elvino.transfer.main.viewmodel.ShareFileViewModel
import com.elvino.transfer.model.DebugSetting
import com.elvino.transfer.model.LogStatus
import com.elvino.transfer.model.ScanWifiModel
import com.elvino.transfer.qrcode.SenderQRCodeFragment
import com.elvino.transfer.sender.adapter.SenderScanDeviceAdapter
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import com.elvino.transfer.setting.PermissionGuideFragment
import app.activation.state.Logger2
import app.connectivity.BluetoothHelper
import app.connectivity.CameraPermissionHelper
import app.connectivity.LocationChangeHelper
import app.connectivity.NetworkChangeHelper
import app.connectivity.PermissionGroups
import app.connectivity.TransferCounter
import app.connectivity.WifiConnectHelper
import app.wifi.scan.WifiScanHelper
import app.connectivity2.ConnectivityHelper
import app.transfer.permission.ItemClickListener
import app.sender.nav.SenderScanToConnectAction
import app.sender.nav.SenderScanToPermissionAction
import app.connect.ConnectStateManager
import app.common.AppContext
import app.common.DisplayUtils
import app.common.HotspotLinks
import app.common.Permissions
import app.common.StatisticsReporter
import app.view.setDebouncedClick
import java.util.ArrayList

@SuppressLint("MissingPermission")
class SenderScanFragment : BaseFragment(R.layout.frag_sender_scan) {

    /**
     * Screen type from the navigation arguments, set in onCreate. PermissionGuideFragment checks
     * on it decide whether Wi-Fi, location services and the camera permission are required.
     */
    var type: String = ""
    private var currentState: String = ""

    // 页面埋点参数
    private var startTime = SystemClock.elapsedRealtime()
    /**
     * Set once any hotspot QR code is decoded; it is reported as c1 of exit_qrcode in onDestroy.
     */
    private var isScanResult = false
    /**
     * Counts navigations to the connect screen, from either a device tap or a QR code; it is
     * reported as c1 of the exit events.
     */
    private var connectCount = 0
    /**
     * isScanBle, isScanQRCode and isScanQRCodeOrBle each guard one statistic method, so that event
     * is sent at most once per fragment instance.
     */
    private var isScanBle = false
    private var isScanQRCode = false
    /**
     * Set when a valid QR code starts a connection; onDestroy reads it to decide whether
     * exit_not_result is sent.
     */
    private var isHandleScanQRCode = false
    private var isScanQRCodeOrBle = false
    /**
     * Guards click_scan_result so that only the first device tap is reported.
     */
    private var isClickBle = false
    /**
     * While true, CameraFalseOkJob does nothing; onStop resets it to false.
     */
    private var isHandleFinalPermissionFail = false

    /**
     * Cached root view. onCreateView returns it again, so a recreated view reuses the same view
     * hierarchy.
     */
    private var rootView: View? = null
    /**
     * Child QR scanner fragment while it is attached; null otherwise, which lets
     * showSenderQRCodeFragment add it only once.
     */
    private var senderQRCodeFragment: SenderQRCodeFragment? = null
    private var scanQRCodeDeviceName: String = ""
    /**
     * Last integer deviceValue read from a QR code. It starts at 0 and keeps its previous value
     * when a code has no deviceValue or non-integer text.
     */
    private var scanQRCodeDeviceValue: Int = 0

    /**
     * Devices in discovery order, one per parsed name. This list drives the statistics, the page
     * status and the list contents rebuilt by resetScanDeviceLayout.
     */
    private val bluetoothDeviceList: ArrayList<BluetoothDevice> = ArrayList()
    private val bluetoothHelper = BluetoothHelper()

    /**
     * Delayed device additions and the QR connect task all run on the main thread through this
     * handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Device additions still waiting to reach the adapter. Each task removes itself once it runs,
     * and onDestroy cancels the rest.
     */
    private val addScanDeviceTaskList: ArrayList<AddScanDeviceTask> = ArrayList()
    /**
     * Delay for the next device addition. Each new device adds 1000 ms before posting, and each
     * executed task subtracts 1000 ms. Starting from -500, the first device appears after 500 ms,
     * a second one found right away after 1500 ms, and the delay falls back as tasks complete.
     */
    private var scanDeviceAddTime = -500L

    /**
     * Scoped to the hosting activity, so other screens in the same activity see the handle model,
     * connect type, device and QR data stored here.
     */
    val senderViewModel: SenderViewModel by lazy {
        ViewModelProvider(requireActivity())[SenderViewModel::class.java]
    }

    private val senderScanDeviceAdapter = SenderScanDeviceAdapter()

    /**
     * Receives the decoded text from the child QR scanner fragment.
     */
    private val onQRCodeResultListener = object : SenderQRCodeFragment.OnQRCodeResultListener {
        override fun onQRCodeResult(result: String) {
            exeHandleQRCodeResult(result)
        }
    }

    private val networkChangeHelper = NetworkChangeHelper()
    private val locationChangeHelper = LocationChangeHelper()

    private val connectTransferHelper = ConnectTransferHelper(this)
    /**
     * When the connect helper reports ready, the screen jumps straight to the transfer screen; a
     * timeout is ignored.
     */
    private val connectTransferListener = object : ConnectTransferHelper.ConnectCallback {
        override fun onReady() {
            navigate(ActionOnlyNavDirections(R.id.action_sender_scan_to_transfer))
        }

        override fun onTimeout() {
        }
    }

    private val wifiConnectHelper = WifiConnectHelper.getInstance()
    /**
     * Returns true only when storage and location permissions are granted and, for types that need
     * them, Wi-Fi and location services are on. For example, a WLAN-required type with every
     * permission granted but Wi-Fi off returns false, and onResume then opens the permission
     * screen.
     */
    private fun checkNeedPermission(): Boolean {
        val hasSDCard = Permissions.hasPermissions(permissionArraySDCard)
        val hasLocation = Permissions.hasPermissions(permissionArrayLocation)
        var needPermission = hasSDCard && hasLocation
        if (PermissionGuideFragment.isWlanRequired(type)) {
            val isWifiEnabled = ConnectivityHelper.isWifiEnabled()
            needPermission = needPermission && isWifiEnabled
        }
        if (PermissionGuideFragment.isOpenLocationType(type)) {
            val isLocationEnabled = ConnectivityHelper.isLocationEnabled()
            needPermission = needPermission && isLocationEnabled
        }
        return needPermission
    }

    /**
     * Hides the camera permission prompt when isNeedCameraPermission returns true, and shows it
     * otherwise.
     */
    fun handleNeedCameraPermission() {
        val isNeed = isNeedCameraPermission()
        val cameraPermissionCl = requireView().findViewById<ConstraintLayout>(R.id.cameraPermissionCl)
        cameraPermissionCl.visibility = if (isNeed) View.GONE else View.VISIBLE
    }

    /**
     * True only for sender types whose camera permission is granted. Every other type yields
     * false, which keeps the prompt visible.
     */
    private fun isNeedCameraPermission(): Boolean {
        return if (PermissionGuideFragment.isSenderType(type)) {
            Permissions.hasPermissions(permissionArrayCamera) // return true 时 不需要checkPermission
        } else {
            false
        }
    }

    /**
     * Set to false by a failed onResume check, or by a Wi-Fi-off or location-off event in
     * SenderScanObserver. CameraFalseOkJob and onDestroy's exit_not_permission event both read it.
     */
    var isResumeCheckNeedPermission = true

    /**
     * A single reusable task: removing it before each post keeps at most one QR connect pending.
     */
    private val senderConnectQRCodeTask = SenderConnectQRCodeTask()

    /**
     * Used when a permission was permanently refused and the user is sent to the app's settings;
     * on return, the recheck waits until the fragment is resumed. It is registered as a field
     * initializer because activity result registration has to happen before the fragment is
     * created.
     */
    val appDetailSettingLauncher: ActivityResultLauncher<Intent> =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                Logger2.info(TAG, "appDetailSettingLauncher called...")
                lifecycleScope.launchWhenResumed {
                    CameraFalseOkJob()
                }
            }

    /**
     * Both are public so SenderClickHandler can start the camera request with this callback.
     */
    val cameraPermissionHelper = CameraPermissionHelper(this)
    val onPermissionStateCallback = PermissionStateCallback(this)

    /**
     * Sets the title, animation ranges, view sizes and the device list. It then shows either the
     * Bluetooth-off prompt or the scan area, based on the Bluetooth state at this moment.
     */
    private fun initData() {
        requireView().findViewById<AppCompatTextView>(R.id.titleTv).setText(R.string.scan_qr_code)
        requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).setMinAndMaxProgress(0f, 1f)
        requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).setMinAndMaxProgress(0f, 1f)

        initLayoutWidthHeight()

        // Devices are laid out in one horizontal row.
        val linearLayoutManager = LinearLayoutManager(requireContext(),
                LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.deviceRecyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.deviceRecyclerView).adapter = senderScanDeviceAdapter

        requireView().findViewById<AppCompatImageView>(R.id.menuIv).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.menuIv).setImageDrawable(AppContext.getDrawable(R.mipmap.ic_enter_help))

        // Only the current state is read here; later Bluetooth changes arrive through
        // SenderScanObserver index 0.
        val isOpenBluetooth = ConnectivityHelper.isBluetoothEnabled()
        requireView().findViewById<ConstraintLayout>(R.id.notOpenBluetoothCl).visibility = if (isOpenBluetooth) View.GONE else View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.scanRippleAreaCl).visibility = if (isOpenBluetooth) View.VISIBLE else View.GONE
    }

    /**
     * Debug only: adds a second menu icon that toggles the log panel, then fills the panel and
     * subscribes to new log entries. Nothing happens when the debug window setting is off.
     */
    private fun initDebugData() {
        if (!DebugSetting.isSendDebugWindow) return
        requireView().findViewById<AppCompatImageView>(R.id.menuSecondIv).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.menuSecondIv).setImageDrawable(AppContext.getDrawable(R.mipmap.ic_bar_search))
        requireView().findViewById<AppCompatImageView>(R.id.menuSecondIv).setOnClickListener {
            if (requireView().findViewById<View>(R.id.logoStatusView).visibility != View.VISIBLE) {
                requireView().findViewById<View>(R.id.logoStatusView).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.logoStatusView).visibility = View.GONE
            }
        }
        resetLogStringBuffer()
        initDebugLiveData()
    }

    private fun initDebugLiveData() {
        if (!DebugSetting.isSendDebugWindow) return
        ConnectStateManager.scanStatusLiveData.safeObserve(viewLifecycleOwner, Observer {
            updateDebugStatusLog(it)
        })
    }

    /**
     * Sizes views from the screen width. On a 1080 px wide screen, senderTop is 648 px and the
     * invite area's top margin is dpToPx(80) plus 648. The two option side views become 421 px
     * wide (1080 × 0.39 = 421.2, truncated), and both animations become 378 px squares.
     */
    private fun initLayoutWidthHeight() {
        val senderTop = (DisplayUtils.getScreenWidth() * 0.6f).toInt()
        val inviteInstallClParams = requireView().findViewById<ConstraintLayout>(R.id.inviteInstallCl).layoutParams as ConstraintLayout.LayoutParams
        inviteInstallClParams.setMargins(0, Logger2.dpToPx(80f) + senderTop, 0, 0)

        val optionViewWidth = (DisplayUtils.getScreenWidth() * 0.39f).toInt()
        requireView().findViewById<View>(R.id.senderOrLeftView).layoutParams.width = optionViewWidth
        // Assigning the same params object back makes the view lay itself out again with the new
        // width.
        requireView().findViewById<View>(R.id.senderOrLeftView).layoutParams = requireView().findViewById<View>(R.id.senderOrLeftView).layoutParams
        requireView().findViewById<View>(R.id.senderOrRightView).layoutParams.width = optionViewWidth
        requireView().findViewById<View>(R.id.senderOrRightView).layoutParams = requireView().findViewById<View>(R.id.senderOrRightView).layoutParams

        val rippleParamWidth = (DisplayUtils.getScreenWidth() * 0.35f).toInt()
        val lottieParams = requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).layoutParams
        lottieParams.width = rippleParamWidth
        lottieParams.height = rippleParamWidth
        requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).layoutParams = lottieParams

        val scanDeviceParams = requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).layoutParams
        scanDeviceParams.width = rippleParamWidth
        scanDeviceParams.height = rippleParamWidth
        requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).layoutParams = scanDeviceParams
    }

    /**
     * Wires each clickable view to a SenderClickHandler index, routes device taps to
     * handleItemDeviceBluetoothClick, and reacts to scan start and finish from the Bluetooth
     * helper.
     */
    private fun initListener() {
        connectTransferHelper.callback = connectTransferListener
        requireView().findViewById<AppCompatImageView>(R.id.backIv)
                .setDebouncedClick(action = SenderClickHandler(0, this))

        requireView().findViewById<AppCompatImageView>(R.id.menuIv)
                .setDebouncedClick(action = SenderClickHandler(1, this))

        requireView().findViewById<AppCompatTextView>(R.id.notOpenBluetoothOpenTv)
                .setDebouncedClick(action = BluetoothEnableClickHandler)

        senderScanDeviceAdapter.onItemClickListener = (object : ItemClickListener<BluetoothDevice> {

            override fun onItemClick(itemView: View, position: Int, bean: BluetoothDevice) {
                handleItemDeviceBluetoothClick(bean)
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.inviteRightCl)
                .setDebouncedClick(action = SenderClickHandler(2, this))

        requireView().findViewById<ConstraintLayout>(R.id.scanStatusHelpCl)
                .setDebouncedClick(action = SenderClickHandler(3, this))

        requireView().findViewById<ConstraintLayout>(R.id.scanStatusRetryCl)
                .setDebouncedClick(action = SenderClickHandler(4, this))

        bluetoothHelper.listener = object : BluetoothHelper.Listener {
            // An empty device list after a scan marks the page as not-found. The not-found panel
            // appears only while the handle model is still MODEL_DEFAULT, meaning no device tap or
            // QR code has chosen a path yet.
            override fun onScanFinished() {
                val isNotDeviceFound = bluetoothDeviceList.isEmpty()
                senderViewModel.setPageStatus(if (isNotDeviceFound) {
                    "STATUS_NOT_DEVICES_FOUND"
                } else {
                    "STATUS_DEFAULT"
                })
                if (isNotDeviceFound && senderViewModel.getHandleModel() == "MODEL_DEFAULT") {
                    this@SenderScanFragment.isShowNotDeviceLayout(true)
                }
            }

            override fun onScanStarted() {
                senderViewModel.setPageStatus("STATUS_DEFAULT")
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.cameraPermissionSelectTv)
                .setDebouncedClick(action = SenderClickHandler(5, this))
    }

    /**
     * Records the tap as the Bluetooth connect path in the shared view model, sends timing
     * statistics, stores the device and opens the connect screen. setClickDeviceTime must run
     * before clickScanResultStatistic, which reads that time back.
     */
    private fun handleItemDeviceBluetoothClick(device: BluetoothDevice) {
        senderViewModel.setHandleModel("MODEL_BLUETOOTH")
        senderViewModel.setConnectType("TYPE_CONNECT_DEVICE_ICON")
        senderViewModel.setClickDeviceTime(SystemClock.elapsedRealtime())
        clickScanResultStatistic()

        val elapsedRealtime = SystemClock.elapsedRealtime()
        val usedTime = elapsedRealtime - startTime
        StatisticsReporter.instance.reportSenderPage("sender_connecting",
                mutableMapOf("used_time" to usedTime.toString(), "c1" to "bluetooth")
        )

        senderViewModel.setBluetoothDevice(device)
        connectCount++
        ConnectStateManager.clearAll()
        navigate(SenderScanToConnectAction("bluetooth"))
    }

    /**
     * Reports only the first device tap, with the time from startTime to the stored click time and
     * the number of devices found so far.
     */
    private fun clickScanResultStatistic() {
        if (isClickBle) return
        isClickBle = true
        val clickDeviceTime = senderViewModel.getClickDeviceTime()

        val usedTime = clickDeviceTime - startTime
        val totalNum = bluetoothDeviceList.size

        val map: MutableMap<String, String> = mutableMapOf(
                "used_time" to usedTime.toString(),
                "total_num" to totalNum.toString()
        )
        StatisticsReporter.instance.reportSenderPage("click_scan_result", map)
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Asks for confirmation before leaving. Confirming reports the elapsed time and pops the back
     * stack; cancelling does nothing.
     */
    fun showExitDialog() {
        StatisticsReporter.instance.reportSenderPage("show_sender_exit", null)

        val senderScanExitDialog = CustomDialog.createFromResources(
                R.string.exit_sender,
                R.string.exit_sender_content,
                R.string.submit,
                R.string.cancel,
                View.OnClickListener {
                    val usedTime = SystemClock.elapsedRealtime() - startTime
                    StatisticsReporter.instance.reportSenderPage("click_sender_exit", mutableMapOf(
                            "used_time" to usedTime.toString()
                    ))
                    findNavController().popBackStack()
                },
                EmptyClickListener
        )
        senderScanExitDialog.show(childFragmentManager, "SenderScanExitDialog")
    }

    /**
     * Returns from the not-found panel to the scanning view. With no devices yet, both animations
     * play and the list is hidden; otherwise the animations stop and the adapter is refilled from
     * bluetoothDeviceList.
     */
    private fun resetScanDeviceLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.scanRippleAreaCl).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.scanDescTv).setText(R.string.scan_nearby_device)
        requireView().findViewById<ConstraintLayout>(R.id.scanStatusAreaCl).visibility = View.INVISIBLE
        if (bluetoothDeviceList.isEmpty()) {
            isShowRippleLayout(true)
            isShowScanLayout(true)
            requireView().findViewById<RecyclerView>(R.id.deviceRecyclerView).visibility = View.GONE
        } else {
            isShowRippleLayout(false)
            isShowScanLayout(false)

            requireView().findViewById<RecyclerView>(R.id.deviceRecyclerView).visibility = View.VISIBLE
            senderScanDeviceAdapter.setData(bluetoothDeviceList)
        }
    }

    /**
     * Handles each device emitted by the Bluetooth helper. Null values, such as the reset in
     * onDestroyView, are ignored.
     */
    private fun updateBluetoothDevice(bluetoothDevice: BluetoothDevice?) {
        bluetoothDevice ?: return

        val deviceName = BluetoothHelper.parseDeviceName(bluetoothDevice.name).first
        // 同名设备取最后一个匹配的位置
        var sameIndex = -1
        // Names are compared after parseDeviceName, so devices whose names parse to the same first
        // part count as one entry.
        bluetoothDeviceList.forEachIndexed { index: Int, item: BluetoothDevice ->
            val itemDeviceName = BluetoothHelper.parseDeviceName(item.name).first
            if (itemDeviceName == deviceName) {
                sameIndex = index
            }
        }

        // A new name leaves the not-found panel if it is shown, sends the first-result statistics,
        // hides the animations and schedules the adapter addition.
        if (sameIndex == -1) {
            if (senderViewModel.isShowNotDeviceLayout()) isShowNotDeviceLayout(false)
            if (bluetoothDeviceList.isEmpty()) {
                // These run before the add, while the list is still empty, so they fire for the
                // first device only.
                scanResultStatistic()
                handleScanQRCodeOrBleStatistic()
            }
            bluetoothDeviceList.add(bluetoothDevice)
            isShowRippleLayout(false)
            isShowScanLayout(false)
            requireView().findViewById<RecyclerView>(R.id.deviceRecyclerView).visibility = View.VISIBLE

            val addScanDeviceTask = AddScanDeviceTask()
            addScanDeviceTask.device = bluetoothDevice
            addScanDeviceTaskList.add(addScanDeviceTask)
            scanDeviceAddTime += 1000L
            // The task stays in addScanDeviceTaskList until it runs, so onDestroy can cancel it.
            mainHandler.postDelayed(addScanDeviceTask, scanDeviceAddTime)
        } else {
            // A repeated name replaces the stored device at the same position, keeping the order;
            // the adapter is not touched here.
            bluetoothDeviceList.removeAt(sameIndex)
            bluetoothDeviceList.add(sameIndex, bluetoothDevice)
        }
        // Once any device is known, the helper's scan timeout runnable is cancelled, so that
        // timeout no longer ends the scan.
        if (bluetoothDeviceList.isNotEmpty()) {
            bluetoothHelper.getHandler().removeCallbacks(bluetoothHelper.getScanTimeoutRunnable())
        }
    }

    /**
     * Adds one device to the adapter when its delay ends. If the view is gone or the list is
     * hidden, it does nothing: it stays in the pending list and keeps its 1000 ms in
     * scanDeviceAddTime.
     */
    inner class AddScanDeviceTask : Runnable {

        var device: BluetoothDevice? = null

        override fun run() {
            val bluetoothDevice = device
            val recyclerView = view?.findViewById<RecyclerView>(R.id.deviceRecyclerView)
            if (recyclerView != null &&
                    recyclerView.visibility == View.VISIBLE &&
                    bluetoothDevice != null) {
                senderScanDeviceAdapter.addData(bluetoothDevice)
                addScanDeviceTaskList.remove(this)
                scanDeviceAddTime -= 1000L
            }
        }
    }

    /**
     * Reports the time to the first Bluetooth result, once.
     */
    private fun scanResultStatistic() {
        if (isScanBle) return
        isScanBle = true
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val usedTime = elapsedRealtime - startTime
        StatisticsReporter.instance.reportSenderPage("scan_result",
                mutableMapOf("used_time" to usedTime.toString()))
    }

    /**
     * Reports the time to the first valid QR connect, once; c1 tells whether any Bluetooth device
     * had been found by then.
     */
    private fun scanQRCodeStatistic() {
        if (isScanQRCode) return
        isScanQRCode = true
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val usedTime = elapsedRealtime - startTime
        val isScanDevice = bluetoothDeviceList.isNotEmpty()
        StatisticsReporter.instance.reportSenderPage("scan_qrcode",
                mutableMapOf("used_time" to usedTime.toString(), "c1" to isScanDevice.toString()))
    }

    /**
     * Shared by both paths: whichever comes first, the first device or the first QR connect, sends
     * scan_qr_ble_device, and the later one is ignored.
     */
    private fun handleScanQRCodeOrBleStatistic() {
        if (isScanQRCodeOrBle) return
        isScanQRCodeOrBle = true
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val usedTime = elapsedRealtime - startTime
        StatisticsReporter.instance.reportSenderPage("scan_qr_ble_device",
                mutableMapOf("used_time" to usedTime.toString()))
    }

    /**
     * Starts the device-scan animation only if it is not already running, so it is not restarted.
     * Hiding cancels it and sets it INVISIBLE, so the view keeps its space in the layout.
     */
    private fun isShowScanLayout(isShow: Boolean = true) {
        requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView) ?: return
        if (isShow) {
            if (!requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).isAnimating) {
                requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).playAnimation()
            }
            requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).cancelAnimation()
            requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).visibility = View.INVISIBLE
        }
    }

    /**
     * Called from SenderClickHandler, SenderScanObserver and this class. It does nothing while
     * Bluetooth is off, and it stores the choice in the view model so later device events can read
     * it.
     */
    fun isShowNotDeviceLayout(isShow: Boolean = true) {
        // access view 如果存在 并且系统蓝牙开启
        if (requireView().findViewById<ConstraintLayout>(R.id.scanRippleAreaCl) != null && ConnectivityHelper.isBluetoothEnabled()) {
            senderViewModel.setShowNotDeviceLayout(isShow)
            if (isShow) {
                resetScanNotDeviceFoundLayout()
            } else {
                // 重置
                resetScanDeviceLayout()
                // Every hide of the not-found panel, including a retry or Bluetooth turning on,
                // restarts scanning this way, 150 ms later.
                bluetoothHelper.setScanning(false)
                bluetoothHelper.getHandler().postDelayed(bluetoothHelper.startScanRunnable, 150L)
            }
        }
    }

    /**
     * Shows the not-found panel with help and retry buttons and fades it in from transparent over
     * 1000 ms. The retry label set here is what SenderClickHandler checks before it retries.
     */
    private fun resetScanNotDeviceFoundLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.scanRippleAreaCl).visibility = View.INVISIBLE
        isShowRippleLayout(false)
        isShowScanLayout(false)

        requireView().findViewById<AppCompatImageView>(R.id.scanStatusHelpIv)
                .setImageResource(R.mipmap.ic_sender_help)
        requireView().findViewById<AppCompatTextView>(R.id.scanStatusHelpTv).setText(R.string.help)

        requireView().findViewById<AppCompatImageView>(R.id.scanStatusRetryIv)
                .setImageResource(R.mipmap.ic_sender_retry)
        requireView().findViewById<AppCompatTextView>(R.id.scanStatusRetryTv).setText(R.string.retry)

        requireView().findViewById<AppCompatTextView>(R.id.scanStatusPromptTv).setText(R.string.no_devices_found)
        requireView().findViewById<ConstraintLayout>(R.id.scanStatusAreaCl).alpha = 0f
        requireView().findViewById<ConstraintLayout>(R.id.scanStatusAreaCl).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.scanStatusAreaCl).animate().setDuration(1000L).alpha(1f).start()
    }

    /**
     * Same play-or-hide logic as isShowScanLayout, applied to the ripple animation.
     */
    private fun isShowRippleLayout(isShow: Boolean = true) {
        requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView) ?: return
        if (isShow) {
            if (!requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).isAnimating) {
                requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).playAnimation()
            }
            requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).cancelAnimation()
            requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.INVISIBLE
        }

    }

    /**
     * Accepts the code only when both the Wi-Fi name and the password are non-blank; otherwise it
     * is dropped without feedback. A valid code fixes the QR connect path in the view model and
     * schedules SenderConnectQRCodeTask after QR_CODE_DELAY_MILLIS.
     */
    private fun handleQRCodeWifiConnect(scanWifiModel: ScanWifiModel) {
        // The password is masked in the log.
        Logger2.debug(TAG, "scan wifiName = ${scanWifiModel.wifiName} ,"
                + " wifiPwd = *** ,sid:${scanWifiModel.sid}")
        val scanIsValid = !scanWifiModel.wifiName.isNullOrBlank() && !scanWifiModel.wifiPwd.isNullOrBlank()

        if (scanIsValid) {
            // 扫码成功后，设置当前链接类型，启动延迟任务，实现扫码页面的快速消失
            senderViewModel.setHandleModel("MODEL_SCAN_QR_CODE")
            senderViewModel.setClickDeviceTime(SystemClock.elapsedRealtime())
            isHandleScanQRCode = true
            senderViewModel.setConnectType("TYPE_CONNECT_SCAN_QR_CODE")
            senderViewModel.setScanWifiModel(scanWifiModel)

            // Because the pending task is removed first, a second valid scan within 100 ms
            // replaces it rather than adding another, so only one navigation happens.
            mainHandler.removeCallbacks(senderConnectQRCodeTask)
            mainHandler.postDelayed(senderConnectQRCodeTask, QR_CODE_DELAY_MILLIS)
        }
    }

    /**
     * Ignores any text that is not a hotspot link. Otherwise it vibrates, records that a result
     * was seen, and copies five query parameters into a ScanWifiModel, turning missing ones into
     * empty strings.
     */
    private fun exeHandleQRCodeResult(result: String) {
        if (!HotspotLinks.isHotspotUrl(result)) {
            return
        }

        val context = requireContext()
        DisplayUtils.vibrate(context)
        isScanResult = true
        val scanWifiModel = ScanWifiModel()
        val uri = Uri.parse(result)
        scanWifiModel.wifiName = uri.getQueryParameter("wifiName") ?: ""
        scanWifiModel.wifiPwd = uri.getQueryParameter("wifiPwd") ?: ""
        scanWifiModel.deviceName = uri.getQueryParameter("deviceName") ?: ""
        scanWifiModel.deviceValue = uri.getQueryParameter("deviceValue") ?: ""
        scanWifiModel.sid = uri.getQueryParameter("sid") ?: ""
        scanQRCodeDeviceName = scanWifiModel.deviceName
        // When present and integer text, deviceValue is stored; other text is ignored.
        if (!scanWifiModel.deviceValue.isNullOrBlank()) {
            scanWifiModel.deviceValue.toIntOrNull()?.let { scanQRCodeDeviceValue = it }
        }
        handleQRCodeWifiConnect(scanWifiModel)
    }

    /**
     * Debug only: makes the log view scrollable and shows the whole accumulated log buffer.
     * onResume runs it again each time.
     */
    private fun resetLogStringBuffer() {
        if (!DebugSetting.isSendDebugWindow) return
        val logStatusTv = requireView().findViewById<AppCompatTextView>(R.id.logStatusTv) ?: return
        logStatusTv.movementMethod = ScrollingMovementMethod()
        val message = ConnectStateManager.logBuffer.toString()
        logStatusTv.text = message
    }

    /**
     * Appends one status line, adding "-value" when the value is non-blank. Null updates, such as
     * the reset in onDestroyView, are skipped.
     */
    private fun updateDebugStatusLog(logStatus: LogStatus?) {
        logStatus ?: return
        var message = logStatus.message
        logStatus.value?.let {
            if (it.isNotBlank()) {
                message = "$message-$it"
            }
        }
        ConnectStateManager.appendLog(message, requireView().findViewById<AppCompatTextView>(R.id.logStatusTv))
    }

    /**
     * SenderClickHandler sends this as the page field of its help statistics.
     */
    override fun pageName(): String {
        return "sender_scan"
    }

    override fun getNavigateId(): Int {
        return R.id.senderScanFragment
    }

    /**
     * Restores the layout from the stored page status once the fragment is resumed. Any status
     * other than not-found hides the not-found panel, which also restarts the scan.
     */
    fun resetSenderPageStatus() {
        when (senderViewModel.getPageStatus()) {
            "STATUS_NOT_DEVICES_FOUND" -> {
                isShowNotDeviceLayout(true)
            }
            else -> {
                isShowNotDeviceLayout(false)
            }
        }
    }

    private val permissionArraySDCard = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val permissionArrayLocation = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private val permissionArrayCamera = arrayOf(Manifest.permission.CAMERA)

    /**
     * Reads the arguments, resets the timing base shared with SenderViewModel and the Wi-Fi
     * connect helper, and sets up a fresh Wi-Fi scan receiver.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = SenderScanFragmentArgs.fromBundle(requireArguments()).type
        currentState = SenderScanFragmentArgs.fromBundle(requireArguments()).state
        StatisticsReporter.instance.reportSenderPage("enter_page", null)
        StatisticsReporter.instance.reportSenderPage("enter_qrcode", null)
        // startTime is reset here, so every used_time value counts from the creation of this
        // instance.
        startTime = SystemClock.elapsedRealtime()
        SenderViewModel.startTime = startTime

        wifiConnectHelper.resetState()
        wifiConnectHelper.clearHandleFlag()
        wifiConnectHelper.startTime = SystemClock.elapsedRealtime()

        if (ShareFileViewModel.isHandleShareFile) {
            StatisticsReporter.instance.reportSenderPage("share_file", null)
            ShareFileViewModel.resetHandleShareFile()
        }

        // 开启wifi扫描
        WifiScanHelper.instance.stopReceiver()
        // An earlier receiver is stopped first, and a new one is registered only when the shared
        // slot is empty.
        if (WifiScanHelper.scanReceiver == null) {
            WifiScanHelper.scanReceiver = WifiScanHelper.ScanReceiver()
            val filter = IntentFilter()
            filter.addAction("android.net.wifi.SCAN_RESULTS")
            WifiScanHelper.instance.context.registerReceiver(WifiScanHelper.scanReceiver, filter)
        }
        // A Wi-Fi scan is requested only when the transfer counter is exactly 1; the boolean
        // result of startScan is reported.
        if (TransferCounter.getCount() == 1) {
            val startScan = WifiScanHelper.instance.wifiManager.startScan()
            WifiScanHelper.scanStartTime = SystemClock.elapsedRealtime()
            StatisticsReporter.instance.reportSenderPage("is_start_scan", mutableMapOf("c1" to startScan.toString()))
        }

        val pref = AppContext.getContext()
                .getSharedPreferences("spfile", Context.MODE_PRIVATE)
        val key = "PERMISSION_DESC_SENDER"
        // When the _SHOW flag is set, the plain key is also set to true, with a synchronous
        // commit.
        if (pref.getBoolean("${key}_SHOW", false)) {
            pref.edit().putBoolean(key, true).commit()
        }
        // Sends camera_false when the camera permission is not granted at creation.
        if (!PermissionGroups.isCameraGranted()) {
            StatisticsReporter.instance.reportSenderPage("camera_false", null)
        }
    }

    /**
     * Returns the cached view when there is one, so the next onCreateView after onDestroyView
     * reuses the old hierarchy and onViewCreated sets it up again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)
        }
        return rootView
    }

    /**
     * Publishes the screen type as the close signal, releases Wi-Fi and connect resources, and
     * sends exit statistics chosen by what happened on the screen. It then cancels pending device
     * additions and clears the shared view-model data; clearData runs after the statistics, which
     * read getWifiConnectModel.
     */
    override fun onDestroy() {
        senderViewModel.getCloseSenderScanLiveData().value = type
        // sender scan release resource
        WifiScanHelper.instance.stopReceiver()
        connectTransferHelper.connectRepository.connectFailCount = 0
        connectTransferHelper.resetConnect()
        // 退出时关闭wifi链接
        wifiConnectHelper.isHandling = true
        // Example: leaving after one device tap with a successful Wi-Fi connect sends both
        // connect_success_exit and try_connect_exit, each with c1 = 1.
        if ((senderViewModel.getWifiConnectModel()?.status == "STATUS_SUCCESS") || connectTransferHelper.hasDiscoveredUser()) {
            val usedTime = SystemClock.elapsedRealtime() - startTime
            StatisticsReporter.instance.reportSenderPage("connect_success_exit",
                    mutableMapOf("used_time" to usedTime.toString(), "c1" to connectCount.toString()))
        }
        if (connectCount > 0 || connectTransferHelper.hasDiscoveredUser()) {
            val usedTime = SystemClock.elapsedRealtime() - startTime
            StatisticsReporter.instance.reportSenderPage("try_connect_exit",
                    mutableMapOf("used_time" to usedTime.toString(), "c1" to connectCount.toString()))
        }

        val elapsedRealtime = SystemClock.elapsedRealtime()
        val usedTime = elapsedRealtime - startTime
        StatisticsReporter.instance.reportSenderPage("exit_qrcode",
                mutableMapOf("used_time" to usedTime.toString(), "c1" to isScanResult.toString()))
        // Sent only when no valid QR code was handled, no Bluetooth device was found and the
        // connect helper discovered no user.
        if (!isHandleScanQRCode && bluetoothDeviceList.isEmpty() && !connectTransferHelper.hasDiscoveredUser()) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val usedTime = elapsedRealtime - startTime
            StatisticsReporter.instance.reportSenderPage("exit_not_result",
                    mutableMapOf("used_time" to usedTime.toString()))
        }
        if (!isResumeCheckNeedPermission) {
            val usedTime = SystemClock.elapsedRealtime() - startTime
            StatisticsReporter.instance.reportSenderPage("exit_not_permission",
                    mutableMapOf("used_time" to usedTime.toString()))
        }
        ConnectStateManager.clearAll()
        // Cancels the pending AddScanDeviceTask runs so none fire after destruction.
        addScanDeviceTaskList.forEach {
            mainHandler.removeCallbacks(it)
        }
        senderViewModel.clearData()
        super.onDestroy()
    }

    /**
     * Stops connect attempts, listeners, the fade animation, the QR scanner child and any pending
     * QR connect. The helper LiveData values are set to null, so a new view's observers first
     * receive null, which every observer here ignores, instead of the last device or state.
     */
    override fun onDestroyView() {
        connectTransferHelper.stopConnect()
        requireView().findViewById<ConstraintLayout>(R.id.scanStatusAreaCl).animate().cancel()
        bluetoothHelper.unregister()
        networkChangeHelper.stopListening()
        locationChangeHelper.stopListening()

        bluetoothHelper.listener = null
        bluetoothHelper.setScanning(false)
        bluetoothHelper.getBluetoothStateLiveData().value = null
        bluetoothHelper.getDeviceLiveData().value = null
        networkChangeHelper.networkLiveData.value = null
        locationChangeHelper.locationLiveData.value = null
        ConnectStateManager.scanStatus.clear()
        ConnectStateManager.scanStatusLiveData.value = null
        hideSenderQRCodeFragment()
        mainHandler.removeCallbacks(senderConnectQRCodeTask)
        super.onDestroyView()
    }

    /**
     * Runs each time the screen comes back: refreshes the connect state and the camera prompt,
     * then rechecks permissions and radios. A failed check stores false and opens the permission
     * screen in the error state.
     */
    override fun onResume() {
        super.onResume()
        connectTransferHelper.connectRepository.refreshConnectState() // resume call
        handleNeedCameraPermission()
        isResumeCheckNeedPermission = checkNeedPermission()
        if (!isResumeCheckNeedPermission) {
            navigate(SenderScanToPermissionAction(type, "STATE_PERMISSION_ERROR"))
        }
        resetLogStringBuffer()
    }

    /**
     * Resumes only animations that are visible and stopped, matching the pause in onStop.
     */
    override fun onStart() {
        super.onStart()
        if (requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility == View.VISIBLE) {
            if (!requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).isAnimating) {
                requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).playAnimation()
            }
        }
        if (requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).visibility == View.VISIBLE) {
            if (!requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).isAnimating) {
                requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).playAnimation()
            }
        }
    }

    /**
     * Clears isHandleFinalPermissionFail, pauses running animations and unregisters the connect
     * helper's Wi-Fi receiver while the screen is not visible.
     */
    override fun onStop() {
        super.onStop()
        isHandleFinalPermissionFail = false
        if (requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).isAnimating) {
            requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).pauseAnimation()
        }
        if (requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).isAnimating) {
            requireView().findViewById<LottieAnimationView>(R.id.scanDeviceAnimationView).pauseAnimation()
        }
        connectTransferHelper.unregisterWifiReceiver() // onStop
    }

    /**
     * Adds the QR scanner child into scanAreaFl once. commitAllowingStateLoss lets the commit go
     * ahead even after the state has been saved.
     */
    private fun showSenderQRCodeFragment(fragmentTag: String = "SenderQRCodeFragment") {
        if (senderQRCodeFragment == null) {
            val fragment = SenderQRCodeFragment()
            fragment.onQRCodeResultListener = onQRCodeResultListener
            senderQRCodeFragment = fragment
            childFragmentManager.beginTransaction()
                    .add(R.id.scanAreaFl, fragment, fragmentTag)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Looks the child up by tag rather than using the field, and clears the field only when a
     * fragment was found.
     */
    private fun hideSenderQRCodeFragment(fragmentTag: String = "SenderQRCodeFragment") {
        val fragmentByTag = childFragmentManager.findFragmentByTag(fragmentTag)
        if (fragmentByTag != null) {
            childFragmentManager.beginTransaction()
                    .remove(fragmentByTag)
                    .commitAllowingStateLoss()
            senderQRCodeFragment = null
        }
    }

    /**
     * Views are set up before listeners, and LiveData observers are attached before the Bluetooth,
     * network and location helpers start. Restoring the page status and adding the QR scanner both
     * wait until the fragment is resumed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initData()
        initDebugData()
        initListener()
        initLiveData()
        bluetoothHelper.register()
        networkChangeHelper.startListening()
        locationChangeHelper.startListening()
        lifecycleScope.launchWhenResumed {
            resetSenderPageStatus()
            showSenderQRCodeFragment()
        }
        resetViewAlpha(view)
    }

    /**
     * The index selects the reaction in SenderScanObserver: 0 for Bluetooth state, 1 for network,
     * 2 for location.
     */
    private fun initLiveData() {
        connectTransferHelper.observeConnectState()

        bluetoothHelper.getBluetoothStateLiveData().safeObserve(viewLifecycleOwner, SenderScanObserver(0, this))
        bluetoothHelper.getDeviceLiveData().safeObserve(viewLifecycleOwner, Observer {
            updateBluetoothDevice(it)
        })
        networkChangeHelper.networkLiveData.observe(viewLifecycleOwner, SenderScanObserver(1, this))
        locationChangeHelper.locationLiveData.observe(viewLifecycleOwner, SenderScanObserver(2, this))
    }

    /**
     * Rechecks after the user returns from the app settings. It proceeds only if the last check
     * failed, isHandleFinalPermissionFail is false, location services are on, Wi-Fi is on where
     * the type requires it, storage and location permissions are granted, and, for sender types,
     * the camera permission too. It then reports camera_false_ok, marks the check passed and
     * leaves for the empty destination; any unmet condition returns quietly.
     */
    private fun CameraFalseOkJob() {
        if (isResumeCheckNeedPermission) return
        if (isHandleFinalPermissionFail) return
        if (ConnectivityHelper.isLocationEnabled()) {
            if (PermissionGuideFragment.isWlanRequired(type) && !ConnectivityHelper.isWifiEnabled()) return
        } else return
        if (!Permissions.hasPermissions(permissionArraySDCard)) return
        if (!Permissions.hasPermissions(permissionArrayLocation)) return
        if (PermissionGuideFragment.isSenderType(type)) {
            if (!Permissions.hasPermissions(permissionArrayCamera)) return
        }
        StatisticsReporter.instance.reportSenderPage("camera_false_ok", null)
        isResumeCheckNeedPermission = true
        navigate(ActionOnlyNavDirections(R.id.action_sender_scan_to_empty))
    }

    /**
     * Waits until the fragment is resumed before reporting and navigating, so a task that fires
     * while the screen is paused navigates only after the user comes back.
     */
    inner class SenderConnectQRCodeTask : Runnable {
        override fun run() {
            lifecycleScope.launchWhenResumed {
                scanQRCodeStatistic()
                handleScanQRCodeOrBleStatistic()

                val elapsedRealtime = SystemClock.elapsedRealtime()
                val usedTime = elapsedRealtime - startTime
                StatisticsReporter.instance.reportSenderPage("sender_connecting", mutableMapOf(
                        "used_time" to usedTime.toString(), "c1" to "qrcode"
                ))
                connectCount++
                ConnectStateManager.clearAll()
                navigate(SenderScanToConnectAction("qrcode"))
            }
        }
    }

    companion object {
        const val TAG = "SenderScanFragment"
        /**
         * Delay between a valid QR code and the navigation to the connect screen.
         */
        const val QR_CODE_DELAY_MILLIS = 100L
        const val DEFAULT_DURATION = 1000L
    }
}
