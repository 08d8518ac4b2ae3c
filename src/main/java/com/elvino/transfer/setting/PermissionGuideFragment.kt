/*
 * Shows a checklist of runtime permissions and device settings (storage, location permission,
 * camera, Bluetooth, location service, Wi-Fi, system write-settings, hotspot on or off) that must
 * be met before a transfer flow, and moves on once every shown row is met. The navigation type
 * argument, through the companion predicates, decides which rows apply, and
 * updateSettingLayoutShow fixes row visibility once per view. From then on, the set of visible
 * rows is the list of requirements that isEnabledAll checks. checkPermissionState refreshes each
 * visible row, and a one-second poll runs while the fragment is resumed until everything is met,
 * then enterDetailPage navigates. Click handlers start permission requests or system settings
 * screens and post delayed tasks that give the button back if nothing changed. Analytics are
 * reported on entry, on success, and on destroy when the checklist was left unfinished.
 */
package com.elvino.transfer.setting

import app.transfer.permission.PermissionResult
import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.activation.state.Logger2
import app.connectivity.HotspotHelper
import app.connectivity.LocationChangeHelper
import app.connectivity.NetworkChangeHelper
import app.connectivity.PermissionGroups
import app.connectivity2.ConnectivityHelper
import app.nav.permission.ActionPermissionToHotspotShareApkOne
import app.nav.permission.ActionPermissionToReceive
import app.nav.permission.ActionPermissionToSender
import app.nav.permission.PermissionReports
import app.common.AppContext
import app.common.Permissions
import app.common.StatisticsReporter
import com.elvino.transfer.R
import com.elvino.share.transfer.R as TransferR
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.viewmodel.ShareFileViewModel
import com.elvino.transfer.sender.viewmodel.SenderViewModel

class PermissionGuideFragment : BaseFragment(TransferR.layout.frag_permission_guide) {

    companion object {
        const val TAG = "PermissionGuideFragment"
        /**
         * How long a row's progress bar stays up after a settings click before the matching load
         * task hides it and, if the setting still has not changed, shows the button again: 7000
         * ms.
         */
        const val CLICK_LOAD_DELAY_MILLIS = 7000L

        /**
         * Interval between runs of CheckPermissionStateTask while the fragment is resumed.
         */
        const val CHECK_DELAY_MILLIS = 1000L

        /**
         * Type strings arrive as the navigation type argument. Each constant belongs to exactly
         * one of the receive, invite-sender, invite-receive or sender groups tested by the is*Type
         * functions.
         */
        const val TYPE_RECEIVE = "TYPE_RECEIVE"
        const val TYPE_INVITE_INSTALL_APK_SENDER = "TYPE_INVITE_INSTALL_APK_SENDER"
        const val TYPE_INVITE_INSTALL_APK_RECEIVE = "TYPE_INVITE_INSTALL_APK_RECEIVE"

        const val TYPE_SENDER = "TYPE_SENDER"
        const val TYPE_RECEIVE_RECORD_SENDER = "TYPE_RECEIVE_RECORD_SENDER"
        const val TYPE_FILE_MANAGER_IMAGE_SENDER = "TYPE_FILE_MANAGER_IMAGE_SENDER"
        const val TYPE_FILE_MANAGER_VIDEO_SENDER = "TYPE_FILE_MANAGER_VIDEO_SENDER"
        const val TYPE_FILE_MANAGER_MUSIC_SENDER = "TYPE_FILE_MANAGER_MUSIC_SENDER"
        const val TYPE_SEARCH_SENDER = "TYPE_SEARCH_SENDER"
        const val TYPE_RECENT_SENDER = "TYPE_RECENT_SENDER"
        const val TYPE_GROUP_RECENT_SENDER = "TYPE_GROUP_RECENT_SENDER"
        const val TYPE_CATEGORY_APK_SENDER = "TYPE_CATEGORY_APK_SENDER"
        const val TYPE_CATEGORY_DOC_SENDER = "TYPE_CATEGORY_DOC_SENDER"
        const val TYPE_CATEGORY_WHATSAPP_SENDER = "TYPE_CATEGORY_WHATSAPP_SENDER"
        const val TYPE_MEDIA_DETAIL_SENDER = "TYPE_MEDIA_DETAIL_SENDER"
        const val TYPE_CATEGORY_OTHER01_SENDER = "TYPE_CATEGORY_OTHER01_SENDER"

        /**
         * State values travel in the navigation state argument; enterDetailPage passes
         * currentState on unchanged to the sender and receive destinations.
         */
        const val STATE_NORMAL = "STATE_NORMAL"
        const val STATE_PERMISSION_ERROR = "STATE_PERMISSION_ERROR"

        /**
         * Sender types need the close-hotspot row only when isAtLeastOreo holds and the SDK is
         * below Q. Receive and invite-sender types follow isAtLeastOreo alone. Invite-receive and
         * unknown types always get false. Because every type string matches at most one predicate,
         * the order of the branches does not change the result.
         */
        fun isCloseHotspotRequired(currentType: String): Boolean {
            var isOpen = false
            when {
                isSenderType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isAtLeastOreo()
                            && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                }
                isReceiveType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isAtLeastOreo()
                }
                isInviteSenderType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isAtLeastOreo()
                }
            }
            return isOpen
        }

        /**
         * Decides whether the location-services row applies. Sender types use
         * isMarshmallowOrLater, while the receive and both invite types use isOreoOrNewer. Any
         * other string yields false.
         */
        fun isOpenLocationType(currentType: String): Boolean {
            var isOpen = false
            when {
                isSenderType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isMarshmallowOrLater()
                }
                isReceiveType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isOreoOrNewer()
                }
                isInviteReceiveType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isOreoOrNewer()
                }
                isInviteSenderType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isOreoOrNewer()
                }
            }
            return isOpen
        }

        /**
         * The open-hotspot row applies only to receive and invite-sender types, and only when
         * isNougatMr1 is true. Sender and invite-receive types never ask to turn the hotspot on.
         */
        fun isHotspotOpenRequired(currentType: String): Boolean {
            var isOpen = false
            when {
                isReceiveType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isNougatMr1()
                }
                isInviteSenderType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isNougatMr1()
                }
            }
            return isOpen
        }

        /**
         * Decides whether the system write-settings row applies. It never does for senders. For
         * receive and both invite types it follows isMarshmallowToNougat.
         */
        fun isSystemSettingType(currentType: String): Boolean {
            var isOpen = false
            when {
                isSenderType(currentType) -> {
                    isOpen = false
                }
                isReceiveType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isMarshmallowToNougat()
                }
                isInviteSenderType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isMarshmallowToNougat()
                }
                isInviteReceiveType(currentType) -> {
                    isOpen = ConnectivityHelper.instance.isMarshmallowToNougat()
                }
            }
            return isOpen
        }

        /**
         * Only sender types require Wi-Fi to be on. Every other group, and any unknown string,
         * returns false.
         */
        fun isWlanRequired(currentType: String): Boolean {
            var isOpen = false
            when {
                isSenderType(currentType) -> {
                    isOpen = true
                }
                isReceiveType(currentType) -> {
                    isOpen = false
                }
                isInviteSenderType(currentType) -> {
                    isOpen = false
                }
                isInviteReceiveType(currentType) -> {
                    isOpen = false
                }
            }
            return isOpen
        }

        fun isInviteReceiveType(currentType: String): Boolean {
            return currentType == TYPE_INVITE_INSTALL_APK_RECEIVE
        }

        fun isInviteSenderType(currentType: String): Boolean {
            return currentType == TYPE_INVITE_INSTALL_APK_SENDER
        }

        fun isReceiveType(currentType: String): Boolean {
            return currentType == TYPE_RECEIVE
        }

        /**
         * True for any of the thirteen sender constants. Every one of them shares the sender rules
         * above, and enterDetailPage routes all of them as TYPE_SENDER.
         */
        fun isSenderType(currentType: String): Boolean {
            return currentType == TYPE_SENDER
                    || currentType == TYPE_RECEIVE_RECORD_SENDER
                    || currentType == TYPE_FILE_MANAGER_IMAGE_SENDER
                    || currentType == TYPE_FILE_MANAGER_VIDEO_SENDER
                    || currentType == TYPE_FILE_MANAGER_MUSIC_SENDER
                    || currentType == TYPE_SEARCH_SENDER
                    || currentType == TYPE_RECENT_SENDER
                    || currentType == TYPE_GROUP_RECENT_SENDER
                    || currentType == TYPE_CATEGORY_APK_SENDER
                    || currentType == TYPE_CATEGORY_DOC_SENDER
                    || currentType == TYPE_CATEGORY_OTHER01_SENDER
                    || currentType == TYPE_CATEGORY_WHATSAPP_SENDER
                    || currentType == TYPE_MEDIA_DETAIL_SENDER
        }
    }

    /**
     * Each task is a single instance bound to this fragment. That is why
     * mainHandler.removeCallbacks can cancel it by identity, and why each
     * removeCallbacks-then-postDelayed pair keeps at most one copy queued.
     */
    private val checkPermissionStateTask = CheckPermissionStateTask()
    private val clickBluetoothOpenLoadTask = BluetoothOpenLoadTask()
    private val clickWLANOpenLoadTask = WlanOpenLoadTask()
    private val clickCloseHotspotLoadTask = CloseHotspotLoadTask()
    private val clickOpenHotspotLoadTask = OpenHotspotLoadTask()
    /**
     * Every task reads and writes views, so all of them are posted to the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Both storage permissions go to one launcher. Permissions.checkPermissionResult judges the
     * launcher's result map against this same array.
     */
    private val permissionArraySDCard = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private val permissionArrayLocation = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    private val permissionArrayCamera = arrayOf(Manifest.permission.CAMERA)

    /**
     * The view model is scoped to the activity, so other screens sharing SenderViewModel see the
     * value that onBackPressed writes. The lazy delegate defers the requireActivity call until
     * first use.
     */
    private val senderViewModel by lazy {
        ViewModelProvider(requireActivity())[SenderViewModel::class.java]
    }

    /**
     * currentType and currentState are filled from the navigation arguments in onCreate. A blank
     * type makes onViewCreated pop the back stack immediately.
     */
    private var currentType = ""
    private var currentState = ""
    /**
     * Reset in onCreate. It is the base for used_time in the hotspot_create report and is passed
     * to the end report in onDestroy.
     */
    private var startTime = SystemClock.elapsedRealtime()

    /**
     * Both helpers are started in onViewCreated and stopped in onDestroyView. Their LiveData are
     * watched in initLiveData.
     */
    private val networkChangeHelper = NetworkChangeHelper()
    private val locationChangeHelper = LocationChangeHelper()

    /**
     * Per-row show flags, recomputed by updateSettingLayoutShow each time the view is created.
     * They set each row layout's initial visibility.
     */
    private var isShowSDCardPermission = false
    private var isShowLocationPermission = false
    private var isShowCameraPermission = false
    private var isShowOpenBluetooth = false
    private var isShowOpenLocation = false
    private var isShowOpenHotspot = false
    private var isShowCloseHotspot = false
    private var isShowOpenWLAN = false
    private var isShowSystemSetting = false

    /**
     * Caches isEnabledAll() in onDestroyView while the view still exists, because onDestroy runs
     * after the view is gone. When it is false, onDestroy sends the unfinished-checklist report.
     */
    private var isEnabledAll = false

    /**
     * The navigation destination id this fragment stands for, returned to BaseFragment.
     */
    override fun getNavigateId(): Int {
        return TransferR.id.permissionGuideFragment
    }

    /**
     * Registered as a property initializer, so it exists before the fragment is created, as the
     * Activity Result API requires. A final denial restores the button and opens the app's detail
     * settings page, where the user can grant the permission by hand. A plain denial only restores
     * the button. Any other result leaves the progress bar up until checkPermissionState sees the
     * grant, hides the bar and shows the ok icon.
     */
    private val permissionSDCardLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            when (Permissions.checkPermissionResult(
                requireActivity(),
                permissionArraySDCard,
                it
            )) {
                PermissionResult.FAIL_PERMISSION_FINAL -> {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.openSDCardPermissionProgressBar)
                        .visibility = View.INVISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.openSDCardPermissionTv)
                        .visibility = View.VISIBLE
                    ConnectivityHelper.instance.openAppDetailSettings(appDetailSettingLauncher)
                }
                PermissionResult.FAIL_PERMISSION -> {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.openSDCardPermissionProgressBar)
                        .visibility = View.INVISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.openSDCardPermissionTv)
                        .visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }

    /**
     * Same handling as the storage launcher, but for the fine and coarse location pair and its own
     * row views.
     */
    private val permissionLocationLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            when (Permissions.checkPermissionResult(
                requireActivity(),
                permissionArrayLocation,
                it
            )) {
                PermissionResult.FAIL_PERMISSION_FINAL -> {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.openLocationPermissionProgressBar)
                        .visibility = View.INVISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.openLocationPermissionTv)
                        .visibility = View.VISIBLE

                    ConnectivityHelper.instance.openAppDetailSettings(appDetailSettingLauncher)
                }
                PermissionResult.FAIL_PERMISSION -> {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.openLocationPermissionProgressBar)
                        .visibility = View.INVISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.openLocationPermissionTv)
                        .visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }

    /**
     * Same handling as the storage launcher, but for the camera permission and the camera row
     * views.
     */
    private val permissionCameraLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            when (Permissions.checkPermissionResult(requireActivity(), permissionArrayCamera, it)) {
                PermissionResult.FAIL_PERMISSION_FINAL -> {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.openCameraPermissionProgressBar)
                        .visibility = View.INVISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.openCameraPermissionTv)
                        .visibility = View.VISIBLE
                    ConnectivityHelper.instance.openAppDetailSettings(appDetailSettingLauncher)
                }
                PermissionResult.FAIL_PERMISSION -> {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.openCameraPermissionProgressBar)
                        .visibility = View.INVISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.openCameraPermissionTv)
                        .visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }

    /**
     * The settings launchers only log. The new state is read afterwards by checkPermissionState in
     * onResume and by the polling task, not from the activity result.
     */
    private val wifiLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Logger2.log(TAG, "wifiLauncher called...")
        }

    private val locationLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Logger2.log(TAG, "locationLauncher called...")
        }

    private val writeSettingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Logger2.log(TAG, "writeSettingLauncher called...")
        }

    private val hotspotLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Logger2.log(TAG, "hotspotLauncher called...")
        }

    private val appDetailSettingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Logger2.log(TAG, "appDetailSettingLauncher called...")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the arguments with requireArguments, so a missing bundle throws here instead of
        // leaving currentType empty.
        currentType = PermissionGuideFragmentArgs.fromBundle(requireArguments()).type
        currentState = PermissionGuideFragmentArgs.fromBundle(requireArguments()).state
        startTime = SystemClock.elapsedRealtime()

        // A snapshot of the device state at entry goes into the entry report.
        val bluetoothState = ConnectivityHelper.instance.isBluetoothEnabled()
        val locationState = ConnectivityHelper.instance.isLocationEnabled()
        val wlanState = ConnectivityHelper.instance.isWifiEnabled()
        val hotspotState = ConnectivityHelper.instance.isHotspotEnabled()

        // Maps each type to an analytics source label. Both invite types share from_invite_apk,
        // and unknown types report as other. onDestroy uses the same mapping with an _end suffix.
        val sourceStr = when (currentType) {
            TYPE_SENDER -> {
                "from_sender"
            }
            TYPE_RECEIVE_RECORD_SENDER -> {
                "from_receive_record_sender"
            }
            TYPE_FILE_MANAGER_IMAGE_SENDER -> {
                "from_file_manager_image_sender"
            }
            TYPE_FILE_MANAGER_VIDEO_SENDER -> {
                "from_file_manager_video_sender"
            }
            TYPE_FILE_MANAGER_MUSIC_SENDER -> {
                "from_file_manager_music_sender"
            }
            TYPE_SEARCH_SENDER -> {
                "from_search_sender"
            }
            TYPE_RECENT_SENDER -> {
                "from_recent_sender"
            }
            TYPE_GROUP_RECENT_SENDER -> {
                "from_group_recent_sender"
            }
            TYPE_CATEGORY_APK_SENDER -> {
                "from_category_apk_sender"
            }
            TYPE_CATEGORY_DOC_SENDER -> {
                "from_category_doc_sender"
            }
            TYPE_CATEGORY_OTHER01_SENDER -> {
                "from_category_other01_sender"
            }
            TYPE_CATEGORY_WHATSAPP_SENDER -> {
                "from_category_whatsapp_sender"
            }
            TYPE_MEDIA_DETAIL_SENDER -> {
                "from_media_detail_sender"
            }
            TYPE_RECEIVE -> {
                "from_receive"
            }
            TYPE_INVITE_INSTALL_APK_SENDER -> {
                "from_invite_apk"
            }
            TYPE_INVITE_INSTALL_APK_RECEIVE -> {
                "from_invite_apk"
            }
            else -> {
                "other"
            }
        }
        // The entry report passes startTime as 0L, while the end report in onDestroy passes the
        // real start time.
        StatisticsReporter.instance.reportPermissionGuide(
            sourceStr,
            PermissionReports.buildReport(
                startTime = 0L,
                type = currentType,
                bluetoothState = bluetoothState,
                locationState = locationState,
                wlanState = wlanState,
                hotspotState = hotspotState
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run first. It sets row visibility, which isEnabledAll reads just below.
        initData()
        initListener()
        initLiveData()

        networkChangeHelper.startListening()
        locationChangeHelper.startListening()

        // With a blank type no rows can be chosen meaningfully, so the screen leaves right away.
        if (currentType.isBlank()) {
            findNavController().popBackStack()
        } else if (isEnabledAll()) {
            enterDetailPage()
        } else {
            // 分享文件
            if (ShareFileViewModel.isHandleShareFile) {
                StatisticsReporter.instance.reportPermissionGuide(
                    "share_file",
                    null
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes at once, which covers returning from a settings screen or permission dialog,
        // then starts the poll. removeCallbacks first keeps a second resume from queuing two
        // polls.
        checkPermissionState()
        mainHandler.removeCallbacks(checkPermissionStateTask)
        mainHandler.postDelayed(checkPermissionStateTask, CHECK_DELAY_MILLIS)
    }

    override fun onPause() {
        super.onPause()
        // Polling stops while the fragment is not resumed. The 7-second load tasks are cancelled
        // only in onDestroyView.
        mainHandler.removeCallbacks(checkPermissionStateTask)
    }

    override fun onDestroyView() {
        // Must be computed before super.onDestroyView, while requireView still returns the view.
        isEnabledAll = isEnabledAll()

        mainHandler.removeCallbacks(clickBluetoothOpenLoadTask)
        mainHandler.removeCallbacks(clickCloseHotspotLoadTask)
        mainHandler.removeCallbacks(clickOpenHotspotLoadTask)
        mainHandler.removeCallbacks(clickWLANOpenLoadTask)
        networkChangeHelper.stopListening()
        locationChangeHelper.stopListening()
        // The helpers outlive the view, and LiveData replays its last value to a new observer.
        // Resetting to null makes the observers of a recreated view skip the stale value, since
        // they ignore null.
        networkChangeHelper.networkLiveData.value = null
        locationChangeHelper.locationLiveData.value = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Reports only when the checklist was unfinished when the view was destroyed. The report
        // carries the current device state and the real startTime.
        if (!isEnabledAll) {
            val bluetoothState = ConnectivityHelper.instance.isBluetoothEnabled()
            val locationState = ConnectivityHelper.instance.isLocationEnabled()
            val wlanState = ConnectivityHelper.instance.isWifiEnabled()
            val hotspotState = ConnectivityHelper.instance.isHotspotEnabled()

            val sourceStr = when (currentType) {
                TYPE_SENDER -> {
                    "from_sender_end"
                }
                TYPE_RECEIVE_RECORD_SENDER -> {
                    "from_receive_record_sender_end"
                }
                TYPE_FILE_MANAGER_IMAGE_SENDER -> {
                    "from_file_manager_image_sender_end"
                }
                TYPE_FILE_MANAGER_VIDEO_SENDER -> {
                    "from_file_manager_video_sender_end"
                }
                TYPE_FILE_MANAGER_MUSIC_SENDER -> {
                    "from_file_manager_music_sender_end"
                }
                TYPE_SEARCH_SENDER -> {
                    "from_search_sender_end"
                }
                TYPE_RECENT_SENDER -> {
                    "from_recent_sender_end"
                }
                TYPE_GROUP_RECENT_SENDER -> {
                    "from_group_recent_sender_end"
                }
                TYPE_CATEGORY_APK_SENDER -> {
                    "from_category_apk_sender_end"
                }
                TYPE_CATEGORY_DOC_SENDER -> {
                    "from_category_doc_sender_end"
                }
                TYPE_CATEGORY_OTHER01_SENDER -> {
                    "from_category_other01_sender_end"
                }
                TYPE_CATEGORY_WHATSAPP_SENDER -> {
                    "from_category_whatsapp_sender_end"
                }
                TYPE_MEDIA_DETAIL_SENDER -> {
                    "from_media_detail_sender_end"
                }
                TYPE_RECEIVE -> {
                    "from_receive_end"
                }
                TYPE_INVITE_INSTALL_APK_SENDER -> {
                    "from_invite_apk_end"
                }
                TYPE_INVITE_INSTALL_APK_RECEIVE -> {
                    "from_invite_apk_end"
                }
                else -> {
                    "other_end"
                }
            }
            StatisticsReporter.instance.reportPermissionGuide(
                sourceStr,
                PermissionReports.buildReport(
                    startTime = startTime,
                    type = currentType,
                    bluetoothState = bluetoothState,
                    locationState = locationState,
                    wlanState = wlanState,
                    hotspotState = hotspotState
                )
            )
        }

        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the base back handling, publishes currentType to closeSenderScanLiveData on the
        // activity-scoped view model.
        senderViewModel.closeSenderScanLiveData.value = currentType
    }

    private fun initData() {
        requireView().findViewById<AppCompatTextView>(R.id.titleTv)
            .setText(TransferR.string.permission_granted)
        requireView().findViewById<View>(R.id.toolbar).setBackgroundColor(
            AppContext.getColor(
                TransferR.color.colorPrimary
            )
        )
        // Below Android O, every type except invite-receive turns the hotspot off before the rows
        // are computed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && currentType != TYPE_INVITE_INSTALL_APK_RECEIVE) {
            ConnectivityHelper.instance.setHotspotEnabled(false)
        }

        updateTitleContent()

        // Row visibility must be set before checkPermissionState, which refreshes only rows that
        // are VISIBLE.
        updateSettingLayoutShow()
        checkPermissionState()
    }

    private fun initListener() {
        requireView().findViewById<AppCompatImageView>(R.id.backIv).setOnClickListener {
            // The toolbar back icon takes the same path as system back, so closeSenderScanLiveData
            // is also updated.
            onBackPressed()
        }

        // Permission rows swap the button for a progress bar. The permission launcher callback
        // puts the button back on denial, and checkPermissionState handles a grant.
        requireView().findViewById<AppCompatTextView>(R.id.openSDCardPermissionTv).setOnClickListener {
            requestSDCardPermission()
            requireView().findViewById<ContentLoadingProgressBar>(R.id.openSDCardPermissionProgressBar).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.openSDCardPermissionTv).visibility =
                View.INVISIBLE
        }

        requireView().findViewById<AppCompatTextView>(R.id.openLocationPermissionTv)
            .setOnClickListener {
                requestLocationPermission()
                requireView().findViewById<ContentLoadingProgressBar>(R.id.openLocationPermissionProgressBar).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.openLocationPermissionTv).visibility =
                    View.INVISIBLE
            }

        requireView().findViewById<AppCompatTextView>(R.id.openCameraPermissionTv)
            .setOnClickListener {
                requestCameraPermission()
                requireView().findViewById<ContentLoadingProgressBar>(R.id.openCameraPermissionProgressBar).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.openCameraPermissionTv).visibility =
                    View.INVISIBLE
            }

        requireView().findViewById<AppCompatTextView>(R.id.bluetoothOpenTv).setOnClickListener {
            // Bluetooth is switched on directly instead of through a settings screen. The 7-second
            // task puts the button back if Bluetooth is still off by then.
            ConnectivityHelper.instance.setBluetoothEnabled(true)
            requireView().findViewById<ContentLoadingProgressBar>(R.id.bluetoothOpenProgressBar).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.bluetoothOpenTv).visibility =
                View.INVISIBLE
            mainHandler.removeCallbacks(clickBluetoothOpenLoadTask)
            mainHandler.postDelayed(clickBluetoothOpenLoadTask, CLICK_LOAD_DELAY_MILLIS)
        }

        requireView().findViewById<AppCompatTextView>(R.id.wlanOpenTv).setOnClickListener {
            // Opens Wi-Fi settings and starts the same 7-second fallback as Bluetooth. Re-posting
            // after removeCallbacks restarts the delay when the button is clicked again.
            ConnectivityHelper.instance.openWifiSettings(wifiLauncher)
            requireView().findViewById<ContentLoadingProgressBar>(R.id.wlanOpenProgressBar).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.wlanOpenTv).visibility =
                View.INVISIBLE
            mainHandler.removeCallbacks(clickWLANOpenLoadTask)
            mainHandler.postDelayed(clickWLANOpenLoadTask, CLICK_LOAD_DELAY_MILLIS)
        }

        // Location and write-settings rows show no progress bar. Their ok icon and button are
        // updated only by checkPermissionState.
        requireView().findViewById<AppCompatTextView>(R.id.locationOpenTv).setOnClickListener {
            ConnectivityHelper.instance.openLocationSettings(
                locationLauncher
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.writeSettingOpenTv).setOnClickListener {
            ConnectivityHelper.instance.openWriteSettings(writeSettingLauncher)
        }

        requireView().findViewById<AppCompatTextView>(R.id.closeHotspotOpenTv).setOnClickListener {
            // The close-hotspot button opens tethering settings. Its fallback task shows the
            // button again only if the hotspot is still on after 7 seconds.
            ConnectivityHelper.instance.openTetheringSettings(hotspotLauncher)
            requireView().findViewById<ContentLoadingProgressBar>(R.id.closeHotspotOpenProgressBar).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.closeHotspotOpenTv).visibility =
                View.INVISIBLE
            mainHandler.removeCallbacks(clickCloseHotspotLoadTask)
            mainHandler.postDelayed(clickCloseHotspotLoadTask, CLICK_LOAD_DELAY_MILLIS)
        }

        requireView().findViewById<AppCompatTextView>(R.id.openHotspotOpenTv).setOnClickListener {
            // createApConfig may return null; in that case no config is applied and only the
            // tethering settings screen opens.
            val config = HotspotHelper.createApConfig()
            config?.let { ConnectivityHelper.instance.setHotspotConfig(it) }
            ConnectivityHelper.instance.openTetheringSettings(hotspotLauncher)

            // ContentLoadingProgressBar.show() and hide() honour the widget's minimum delay and
            // display times, so this bar's visibility can lag behind the call.
            // checkPermissionState tests that visibility directly.
            requireView().findViewById<ContentLoadingProgressBar>(R.id.openHotspotProgressBar)
                .show()
            requireView().findViewById<AppCompatTextView>(R.id.openHotspotOpenTv).visibility =
                View.INVISIBLE
            mainHandler.removeCallbacks(clickOpenHotspotLoadTask)
            mainHandler.postDelayed(clickOpenHotspotLoadTask, CLICK_LOAD_DELAY_MILLIS)

            // used_time is the milliseconds since onCreate, for example 12500 when the click comes
            // 12.5 s after entry.
            StatisticsReporter.instance.reportReceivePage(
                "hotspot_create",
                linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString())
            )
        }
    }

    private fun initLiveData() {
        // The observers only ever make rows visible. A Wi-Fi-off event shows the WLAN row for
        // sender types while the hotspot is off. A null value, as set in onDestroyView, is
        // ignored.
        networkChangeHelper.networkLiveData.observe(viewLifecycleOwner) {
            if (it != null && !it && isWlanRequired(currentType) && !ConnectivityHelper.instance.isHotspotEnabled()) {
                requireView().findViewById<ConstraintLayout>(R.id.wlanCl).visibility = View.VISIBLE
            }
        }
        // When location services switch off, the location row reappears for types that need
        // location, even if it was hidden at setup.
        locationChangeHelper.locationLiveData.observe(viewLifecycleOwner) {
            if (it != null && !it && isOpenLocationType(currentType)) {
                requireView().findViewById<ConstraintLayout>(R.id.locationCl).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Treats each VISIBLE row as a requirement and ANDs its live check, so a GONE row never
     * blocks. The close-hotspot row is met when the hotspot is off. For example, a sender with
     * storage granted but Wi-Fi off has wlanCl visible, and isWifiEnabled false makes the result
     * false. Once isEnabled is false, && skips the remaining checks.
     */
    private fun isEnabledAll(): Boolean {
        var isEnabled = true

        if (requireView().findViewById<ConstraintLayout>(R.id.openSDCardPermissionCl).visibility == View.VISIBLE) {
            isEnabled = isEnabled && PermissionGroups.isStorageGranted()
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.openLocationPermissionCl).visibility == View.VISIBLE) {
            isEnabled = isEnabled && PermissionGroups.isLocationGranted()
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.openCameraPermissionCl).visibility == View.VISIBLE) {
            isEnabled = isEnabled && PermissionGroups.isCameraGranted()
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.bluetoothCl).visibility == View.VISIBLE) {
            isEnabled = isEnabled && ConnectivityHelper.instance.isBluetoothEnabled()
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.locationCl).visibility == View.VISIBLE) {
            isEnabled = isEnabled && ConnectivityHelper.instance.isLocationEnabled()
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.wlanCl).visibility == View.VISIBLE) {
            isEnabled = isEnabled && ConnectivityHelper.instance.isWifiEnabled()
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.writeSettingCl).visibility == View.VISIBLE) {
            isEnabled = isEnabled && ConnectivityHelper.instance.isSystemSettingEnabled()
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.closeHotspotCl).visibility == View.VISIBLE) {
            isEnabled = isEnabled && !ConnectivityHelper.instance.isHotspotEnabled()
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.openHotspotCl).visibility == View.VISIBLE) {
            isEnabled = isEnabled && ConnectivityHelper.instance.isHotspotEnabled()
        }

        return isEnabled
    }

    private fun updateSettingLayoutShow() {
        // Device state is read once, so every row in this pass is judged against the same
        // snapshot.
        val isApOpen = ConnectivityHelper.instance.isHotspotEnabled()
        val isSystemWriteSettingsEnabled = ConnectivityHelper.instance.isSystemSettingEnabled()
        val isWlanConnected = ConnectivityHelper.instance.isWifiEnabled()
        val isLocationOpen = ConnectivityHelper.instance.isLocationEnabled()

        // The storage and location permission rows apply to every type, shown whenever the
        // permission is not yet granted.
        isShowSDCardPermission = !PermissionGroups.isStorageGranted()

        isShowLocationPermission = !PermissionGroups.isLocationGranted()

        // A row is shown only when the type needs it and the state is not yet met. For example, a
        // receive type with isNougatMr1 true and the hotspot off gets openHotspotCl.
        isShowOpenHotspot = isHotspotOpenRequired(currentType) && !isApOpen

        isShowCloseHotspot = isCloseHotspotRequired(currentType) && isApOpen

        isShowSystemSetting = isSystemSettingType(currentType) && !isSystemWriteSettingsEnabled

        isShowOpenWLAN = isWlanRequired(currentType) && !isWlanConnected

        isShowOpenLocation = isOpenLocationType(currentType) && !isLocationOpen

        requireView().findViewById<ConstraintLayout>(R.id.openSDCardPermissionCl).visibility =
            if (isShowSDCardPermission) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<ConstraintLayout>(R.id.openLocationPermissionCl).visibility =
            if (isShowLocationPermission) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<ConstraintLayout>(R.id.openCameraPermissionCl).visibility =
            if (isShowCameraPermission) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<ConstraintLayout>(R.id.openHotspotCl).visibility =
            if (isShowOpenHotspot && !isApOpen) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<ConstraintLayout>(R.id.closeHotspotCl).visibility =
            if (isShowCloseHotspot) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<ConstraintLayout>(R.id.writeSettingCl).visibility =
            if (isShowSystemSetting) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<ConstraintLayout>(R.id.bluetoothCl).visibility =
            if (isShowOpenBluetooth) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<ConstraintLayout>(R.id.wlanCl).visibility =
            if (isShowOpenWLAN) {
                View.VISIBLE
            } else {
                View.GONE
            }

        requireView().findViewById<ConstraintLayout>(R.id.locationCl).visibility =
            if (isShowOpenLocation) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // isShowCloseHotspot already implies isApOpen, so this block always ends with wlanCl GONE.
        // A sender asked to close the hotspot sees the WLAN row only once checkPermissionState
        // finds the hotspot off.
        if (isShowOpenWLAN && isShowCloseHotspot) {
            requireView().findViewById<ConstraintLayout>(R.id.wlanCl).visibility =
                View.VISIBLE
            if (isApOpen) {
                requireView().findViewById<ConstraintLayout>(R.id.wlanCl).visibility =
                    View.GONE
            }
        }
    }

    private fun updateTitleContent() {
        // Sender and invite-sender types get the sender title. Receive, invite-receive and any
        // other type get the generic one.
        when {
            isSenderType(currentType) -> {
                requireView().findViewById<AppCompatTextView>(R.id.topTitleTv)
                    .setText(TransferR.string.permission_granted_title_sender)
            }
            isInviteSenderType(currentType) -> {
                requireView().findViewById<AppCompatTextView>(R.id.topTitleTv)
                    .setText(TransferR.string.permission_granted_title_sender)
            }
            isReceiveType(currentType) -> {
                requireView().findViewById<AppCompatTextView>(R.id.topTitleTv)
                    .setText(TransferR.string.permission_granted_title)
            }
            isInviteReceiveType(currentType) -> {
                requireView().findViewById<AppCompatTextView>(R.id.topTitleTv)
                    .setText(TransferR.string.permission_granted_title)
            }
            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.topTitleTv)
                    .setText(TransferR.string.permission_granted_title)
            }
        }
    }

    /**
     * Refreshes only VISIBLE rows. A met row hides its progress bar and button and shows the ok
     * icon. An unmet row shows the button, except on the Bluetooth, Wi-Fi and hotspot rows, where
     * a visible progress bar keeps the button hidden until the 7-second load task runs.
     */
    private fun checkPermissionState() {
        if (requireView().findViewById<ConstraintLayout>(R.id.writeSettingCl) == null) {
            // View被销毁了，持续检测要停止的！
            return
        }
        if (requireView().findViewById<ConstraintLayout>(R.id.openSDCardPermissionCl).visibility == View.VISIBLE) {
            val isStorageGranted = PermissionGroups.isStorageGranted()
            if (isStorageGranted) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.openSDCardPermissionProgressBar).visibility =
                    View.GONE
            }
            // On permission rows the button follows the grant state alone, so a denied permission
            // shows its button even if the progress bar is still up.
            requireView().findViewById<AppCompatTextView>(R.id.openSDCardPermissionTv).visibility =
                if (isStorageGranted) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            requireView().findViewById<AppCompatImageView>(R.id.openSDCardPermissionOkIv).visibility =
                if (isStorageGranted) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.openLocationPermissionCl).visibility == View.VISIBLE) {
            val isLocationGranted = PermissionGroups.isLocationGranted()
            if (isLocationGranted) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.openLocationPermissionProgressBar).visibility =
                    View.GONE
            }
            requireView().findViewById<AppCompatTextView>(R.id.openLocationPermissionTv).visibility =
                if (isLocationGranted) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            requireView().findViewById<AppCompatImageView>(R.id.openLocationPermissionOkIv).visibility =
                if (isLocationGranted) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.openCameraPermissionCl).visibility == View.VISIBLE) {
            val isCameraGranted = PermissionGroups.isCameraGranted()
            if (isCameraGranted) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.openCameraPermissionProgressBar).visibility =
                    View.GONE
            }
            requireView().findViewById<AppCompatTextView>(R.id.openCameraPermissionTv).visibility =
                if (isCameraGranted) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            requireView().findViewById<AppCompatImageView>(R.id.openCameraPermissionOkIv).visibility =
                if (isCameraGranted) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.writeSettingCl).visibility == View.VISIBLE) {
            val isSystemWriteSettingsEnabled = ConnectivityHelper.instance.isSystemSettingEnabled()
            requireView().findViewById<AppCompatImageView>(R.id.writeSettingOpenOkIv).visibility =
                if (isSystemWriteSettingsEnabled) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            requireView().findViewById<AppCompatTextView>(R.id.writeSettingOpenTv).visibility =
                if (isSystemWriteSettingsEnabled) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
        }

        // Hiding the button while the progress bar is visible leaves the decision to
        // BluetoothOpenLoadTask after CLICK_LOAD_DELAY_MILLIS.
        if (requireView().findViewById<ConstraintLayout>(R.id.bluetoothCl).visibility == View.VISIBLE) {
            val isBluetoothOpen = ConnectivityHelper.instance.isBluetoothEnabled()
            if (isBluetoothOpen) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.bluetoothOpenProgressBar).visibility =
                    View.GONE
            }
            requireView().findViewById<AppCompatImageView>(R.id.bluetoothOpenOkIv).visibility =
                if (isBluetoothOpen) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            requireView().findViewById<AppCompatTextView>(R.id.bluetoothOpenTv).visibility =
                if (isBluetoothOpen || requireView().findViewById<ContentLoadingProgressBar>(
                        R.id.bluetoothOpenProgressBar
                    ).visibility == View.VISIBLE
                ) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.locationCl).visibility == View.VISIBLE) {
            val isLocationOpen = ConnectivityHelper.instance.isLocationEnabled()
            requireView().findViewById<AppCompatImageView>(R.id.locationOpenOkIv).visibility =
                if (isLocationOpen) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            requireView().findViewById<AppCompatTextView>(R.id.locationOpenTv).visibility =
                if (isLocationOpen) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
        }

        // The close-hotspot row is inverted: the ok icon appears when the hotspot is off, and the
        // button appears only while it is on and no progress bar is showing.
        if (requireView().findViewById<ConstraintLayout>(R.id.closeHotspotCl).visibility == View.VISIBLE) {
            val isOpen = ConnectivityHelper.instance.isHotspotEnabled()
            if (!isOpen) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.closeHotspotOpenProgressBar).visibility =
                    View.GONE
            }

            // For Wi-Fi-required types this block swaps the WLAN row in once the hotspot is off.
            // It runs before the WLAN block below, so a newly shown WLAN row is refreshed in the
            // same pass.
            if (isWlanRequired(currentType)) {
                requireView().findViewById<ConstraintLayout>(R.id.wlanCl).visibility =
                    if (isOpen) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }

            requireView().findViewById<AppCompatImageView>(R.id.closeHotspotOpenOkIv).visibility =
                if (isOpen) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            requireView().findViewById<AppCompatTextView>(R.id.closeHotspotOpenTv).visibility =
                if (isOpen && requireView().findViewById<ContentLoadingProgressBar>(R.id.closeHotspotOpenProgressBar).visibility != View.VISIBLE) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            requireView().findViewById<AppCompatTextView>(R.id.closeHotspotTitleTv)
                .setText(TransferR.string.close_hotspot)
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.wlanCl).visibility == View.VISIBLE) {
            val isOpen = ConnectivityHelper.instance.isWifiEnabled()
            if (isOpen) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.wlanOpenProgressBar).visibility =
                    View.GONE
            }
            requireView().findViewById<AppCompatImageView>(R.id.wlanOpenOkIv).visibility =
                if (isOpen) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            requireView().findViewById<AppCompatTextView>(R.id.wlanOpenTv).visibility =
                if (isOpen || requireView().findViewById<ContentLoadingProgressBar>(
                        R.id.wlanOpenProgressBar
                    ).visibility == View.VISIBLE
                ) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
        }

        // Uses hide() for this bar, as initListener used show(), so the delay rules of
        // ContentLoadingProgressBar apply.
        if (requireView().findViewById<ConstraintLayout>(R.id.openHotspotCl).visibility == View.VISIBLE) {
            val isOpen = ConnectivityHelper.instance.isHotspotEnabled()
            if (isOpen) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.openHotspotProgressBar)
                    .hide()
            }
            requireView().findViewById<AppCompatImageView>(R.id.openHotspotOpenOkIv).visibility =
                if (isOpen) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            requireView().findViewById<AppCompatTextView>(R.id.openHotspotOpenTv).visibility =
                if (isOpen || requireView().findViewById<ContentLoadingProgressBar>(R.id.openHotspotProgressBar).visibility == View.VISIBLE) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            requireView().findViewById<AppCompatTextView>(R.id.openHotspotTitleTv)
                .setText(TransferR.string.open_hotspot)
        }
    }

    private fun requestSDCardPermission() {
        // The result comes back in permissionSDCardLauncher's callback.
        permissionSDCardLauncher.launch(permissionArraySDCard)
    }

    private fun requestLocationPermission() {
        permissionLocationLauncher.launch(permissionArrayLocation)
    }

    private fun requestCameraPermission() {
        permissionCameraLauncher.launch(permissionArrayCamera)
    }

    /**
     * Every sender type goes on as TYPE_SENDER with currentState. Both invite types share one
     * action with from set to the original type. A type in no group does not navigate.
     */
    private fun enterDetailPage() {
        when {
            isSenderType(currentType) -> {
                navigate(
                    ActionPermissionToSender(
                        type = TYPE_SENDER,
                        state = currentState
                    )
                )
            }
            isReceiveType(currentType) -> {
                navigate(
                    ActionPermissionToReceive(
                        state = currentState
                    )
                )
            }
            isInviteSenderType(currentType) -> {
                navigate(
                    ActionPermissionToHotspotShareApkOne(
                        from = currentType
                    )
                )
            }
            isInviteReceiveType(currentType) -> {
                navigate(
                    ActionPermissionToHotspotShareApkOne(
                        from = currentType
                    )
                )
            }
        }
    }

    /**
     * The polling loop. Each run refreshes the rows. Once everything is met, it stops, reports
     * success and navigates. Otherwise it reschedules itself CHECK_DELAY_MILLIS later. onPause and
     * a success stop it.
     */
    inner class CheckPermissionStateTask : Runnable {
        override fun run() {
            if (requireView().findViewById<ConstraintLayout>(R.id.openHotspotCl) == null) {
                // View被销毁了，持续检测要停止的！
                return
            }

            checkPermissionState()
            if (isEnabledAll()) {
                // Cancels any other queued copy so the success report and navigation happen once
                // per met state.
                mainHandler.removeCallbacks(checkPermissionStateTask)

                // Only TYPE_SENDER, TYPE_RECEIVE_RECORD_SENDER, the image and video file-manager
                // senders, TYPE_SEARCH_SENDER, receive and the two invite types have a success
                // label. Other sender types navigate without this report.
                when (currentType) {
                    TYPE_SENDER -> {
                        StatisticsReporter.instance.reportPermissionGuide(
                            "sender_success",
                            null
                        )
                    }
                    TYPE_RECEIVE_RECORD_SENDER -> {
                        StatisticsReporter.instance.reportPermissionGuide(
                            "receive_record_sender_success",
                            null
                        )
                    }
                    TYPE_FILE_MANAGER_IMAGE_SENDER -> {
                        StatisticsReporter.instance.reportPermissionGuide(
                            "receive_file_manager_image_sender_success",
                            null
                        )
                    }
                    TYPE_FILE_MANAGER_VIDEO_SENDER -> {
                        StatisticsReporter.instance.reportPermissionGuide(
                            "receive_file_manager_video_sender_success",
                            null
                        )
                    }
                    TYPE_SEARCH_SENDER -> {
                        StatisticsReporter.instance.reportPermissionGuide(
                            "search_sender_success",
                            null
                        )
                    }
                    TYPE_RECEIVE -> {
                        StatisticsReporter.instance.reportPermissionGuide(
                            "receive_success",
                            null
                        )
                    }
                    TYPE_INVITE_INSTALL_APK_SENDER -> {
                        StatisticsReporter.instance.reportPermissionGuide(
                            "invite_apk_success",
                            null
                        )
                    }
                    TYPE_INVITE_INSTALL_APK_RECEIVE -> {
                        StatisticsReporter.instance.reportPermissionGuide(
                            "invite_apk_success",
                            null
                        )
                    }
                }

                // launchWhenResumed holds the navigation until the lifecycle is RESUMED and runs
                // it in lifecycleScope.
                lifecycleScope.launchWhenResumed {
                    enterDetailPage()
                }
            } else {
                mainHandler.removeCallbacks(checkPermissionStateTask)
                mainHandler.postDelayed(checkPermissionStateTask, CHECK_DELAY_MILLIS)
            }
        }
    }

    /**
     * Runs CLICK_LOAD_DELAY_MILLIS after the Bluetooth click. It hides the progress bar and shows
     * the button again only if Bluetooth is still off. If it came on, the button stays hidden and
     * checkPermissionState shows the ok icon.
     */
    inner class BluetoothOpenLoadTask : Runnable {
        override fun run() {
            if (requireView().findViewById<AppCompatTextView>(R.id.bluetoothOpenTv) == null) {
                return
            }
            requireView().findViewById<ContentLoadingProgressBar>(R.id.bluetoothOpenProgressBar)
                ?.let {
                    it.visibility = View.GONE
                }
            val isBluetoothOpen = ConnectivityHelper.instance.isBluetoothEnabled()
            // Once the progress bar is GONE, checkPermissionState no longer holds the button back
            // either, so this only brings it back sooner than the next poll.
            if (requireView().findViewById<AppCompatTextView>(R.id.bluetoothOpenTv).visibility != View.VISIBLE) {

                if (!isBluetoothOpen) {
                    requireView().findViewById<AppCompatTextView>(R.id.bluetoothOpenTv).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * The fallback for the close-hotspot click, inverted: it shows the button again only while the
     * hotspot is still on.
     */
    inner class CloseHotspotLoadTask : Runnable {
        override fun run() {
            if (requireView().findViewById<AppCompatTextView>(R.id.closeHotspotOpenTv) == null) {
                return
            }
            requireView().findViewById<ContentLoadingProgressBar>(R.id.closeHotspotOpenProgressBar)
                ?.let {
                    it.visibility = View.GONE
                }
            val isApOpen = ConnectivityHelper.instance.isHotspotEnabled()
            if (requireView().findViewById<AppCompatTextView>(R.id.closeHotspotOpenTv).visibility != View.VISIBLE) {

                if (isApOpen) {
                    requireView().findViewById<AppCompatTextView>(R.id.closeHotspotOpenTv).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * The fallback for the open-hotspot click. It sets the bar GONE directly instead of calling
     * hide(), and shows the button again if the hotspot is still off.
     */
    inner class OpenHotspotLoadTask : Runnable {
        override fun run() {
            if (requireView().findViewById<AppCompatTextView>(R.id.openHotspotOpenTv) == null) {
                return
            }
            requireView().findViewById<ContentLoadingProgressBar>(R.id.openHotspotProgressBar)
                ?.let {
                    it.visibility = View.GONE
                }
            val isApOpen = ConnectivityHelper.instance.isHotspotEnabled()
            if (requireView().findViewById<AppCompatTextView>(R.id.openHotspotOpenTv).visibility != View.VISIBLE) {

                if (!isApOpen) {
                    requireView().findViewById<AppCompatTextView>(R.id.openHotspotOpenTv).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * The fallback for the Wi-Fi click. It hides the progress bar and shows the button again if
     * Wi-Fi is still off after the delay.
     */
    inner class WlanOpenLoadTask : Runnable {
        override fun run() {
            if (requireView().findViewById<AppCompatTextView>(R.id.wlanOpenTv) == null) {
                return
            }
            requireView().findViewById<ContentLoadingProgressBar>(R.id.wlanOpenProgressBar)?.let {
                it.visibility = View.GONE
            }

            val isWiFiOpen = ConnectivityHelper.instance.isWifiEnabled()
            if (requireView().findViewById<AppCompatTextView>(R.id.wlanOpenTv).visibility != View.VISIBLE) {

                if (!isWiFiOpen) {
                    requireView().findViewById<AppCompatTextView>(R.id.wlanOpenTv).visibility =
                        View.VISIBLE
                }
            }
        }
    }
}
