/*
 * Shows a dialog that lists the cast devices found by the shared CastDeviceController and lets the
 * user connect, disconnect, refresh the search, open Wi-Fi settings or open a help page. initView
 * starts the search. The listeners registered in initEvent keep the adapter and bottom buttons in
 * step with the controller, and onDestroyView removes them along with the pending empty-list task.
 * A delayed CastDeviceEmptyTask on the main handler replaces the list with an empty-state message
 * if no device appears within CAST_DEVICE_EMPTY_TIME. When setData has supplied a playlist with at
 * least one item that is not encrypted, tapping a device drops the encrypted items, stores the
 * rest in MediaShare and restarts CastPlayerPresenter from a remapped start position.
 */
package com.elvino.transfer.feature.player.ui.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.media.player.apollo.DrawableFactory
import app.media.player.apollo.ToastUtils
import app.player.config.PlayerVideoInfo
import app.player.model.CastPlayer
import app.player.model.PlayerParams
import app.player.model.MediaShare
import app.activation.state.Logger2
import app.connectivity.WifiConnectHelper
import app.player.controller.CastPlayerPresenter
import app.player.controller.VideoPlayerPresenter
import app.player.notification.listener.ItemActionListener
import app.stats.event.EventBuilder
import app.util.AppUtils
import app.cast.model.CastDeviceModel
import app.cast.listener.ErrorListener
import app.cast.listener.StateListener
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialogFragment
import com.elvino.transfer.feature.tvcast.CastDeviceController
import skin.support.content.res.SkinCompatResources as ThemeColors

class CastDeviceListFragment : BaseDialogFragment() {

    /**
     * Index into playerVideoInfoList of the item to start casting from; only setData sets it, and
     * it is shifted down when encrypted items before it are removed.
     */
    private var realPosition = 0

    /**
     * Runs CastDeviceEmptyTask on the main thread, so the task can change views directly.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val castDeviceEmptyTask by lazy { CastDeviceEmptyTask() }

    private lateinit var wifiLauncher: ActivityResultLauncher<Intent>

    /**
     * The fragment's own copy of the playlist passed to setData; if setData is never called it
     * stays empty and a device tap only connects.
     */
    private val playerVideoInfoList = arrayListOf<PlayerVideoInfo>()

    /**
     * Source tag taken from the FROM argument in onCreate, sent with every cast_action event and
     * compared with "video_play" for the background.
     */
    private var from = ""

    private val castDeviceController = CastDeviceController.get()

    override fun getWidth(): Int = AppUtils.dpToPx(requireContext(), 320f)

    override fun getHeight(): Int = AppUtils.dpToPx(requireContext(), 320f)

    /**
     * The "video_play" source gets a fixed translucent dark background; every other source uses
     * the theme's second page color.
     */
    override fun getBackgroundColor(): Int =
        if (from == "video_play") {
            Color.parseColor("#cc292929")
        } else {
            ContextCompat.getColor(requireContext(), R.color.secondPageBackgroundColor)
        }

    override fun initData(bundle: Bundle?) {
        // Null means no device is connected; that adds the "searching" event and decides which
        // bottom buttons show.
        val castDevice = castDeviceController.getConnectedDevice()
        // 进入页面曝光
        Logger2.createEvent("cast_action").run {
            put("from", from)
            put("imp", "cast_to")
            send()
        }
        if (castDevice == null) {
            Logger2.createEvent("cast_action").run {
                put("from", from)
                put("imp", "searching")
                send()
            }
        }
        // Same button state that updateRouterBottomBtn applies later: disconnect is visible only
        // while connected, and cancel turns white then and uses the themed primary color
        // otherwise.
        requireView().findViewById<AppCompatTextView>(R.id.routerDisconnectTv).setTextColor(
            ThemeColors.getColor(requireContext(), R.color.player_ui_colorPrimary)
        )
        requireView().findViewById<AppCompatTextView>(R.id.routerDisconnectTv).isVisible = castDevice != null
        requireView().findViewById<AppCompatTextView>(R.id.routerCancelTv).setTextColor(
            if (castDevice != null) {
                Color.WHITE
            } else {
                ThemeColors.getColor(requireContext(), R.color.player_ui_colorPrimary)
            }
        )
    }

    override fun initEvent() {

        requireView().findViewById<FrameLayout>(R.id.routerLoadFl).setOnClickListener {
            // 埋点 刷新点击
            Logger2.createEvent("cast_action").run {
                put("from", from)
                put("act", "refresh")
                send()
            }
            // Resetting to 0 makes every tap spin a full turn; after one animation the rotation
            // already sits at 360, so animating to 360 again would not move.
            requireView().findViewById<FrameLayout>(R.id.routerLoadFl).rotation = 0F
            requireView().findViewById<FrameLayout>(R.id.routerLoadFl).animate()
                .rotation(360f).setDuration(350).start()
            ToastUtils.showResToast(R.string.tv_cast_device_search_device)

            showCastDeviceList()
            // 更新投屏列表
            updateMediaRouterList()

            // A fresh search has begun, so the search row is reset and the empty check restarts;
            // it is only posted again if the controller still has no devices.
            mediaRouterListAdapter.resetSearchHolder()
            handleCastDeviceEmptyTask()
        }
        requireView().findViewById<FrameLayout>(R.id.routerWifiFl).setOnClickListener {
            // 跳转到wifi页面
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            // The intent is launched only when some activity handles Wi-Fi settings; otherwise the
            // tap does nothing.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                wifiLauncher.launch(intent)
            }
        }

        requireView().findViewById<FrameLayout>(R.id.routerHelpFl).setOnClickListener {
            // 埋点 帮助指南
            Logger2.createEvent("cast_action").run {
                put("from", from)
                put("act", "help")
                send()
            }
            CastDeviceHelpFragment.newInstance(from).show(childFragmentManager, "CastDeviceHelpFragment")
        }

        // 关闭页面
        requireView().findViewById<AppCompatTextView>(R.id.routerCancelTv).setOnClickListener {
            dismiss()
        }
        // 取消连接
        requireView().findViewById<AppCompatTextView>(R.id.routerDisconnectTv).setOnClickListener {
            // 取消投屏连接
            castDeviceController.disconnectedDevice(true, from)
            ToastUtils.showResToast(R.string.tv_cast_device_wifi_disconnected)
            dismiss()
        }

        mediaRouterListAdapter.onItemClickListener = object : ItemActionListener<CastDeviceModel> {
            override fun onItemAction(itemView: View, position: Int, bean: CastDeviceModel) {
                // 点击投屏设备

                // 连接设备
                castDeviceController.connectedDevice(bean, from = from)

                ToastUtils.showResToast(R.string.tv_cast_device_wifi_connected)

                // Casting playback starts only when setData supplied a playlist with at least one
                // item that can be cast. Otherwise, a tap only connects the device and closes the dialog.
                if (playerVideoInfoList.any { !it.isEncrypted }) {
                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

                    // If a local player with a UI is open, it is marked as backed out and its cast
                    // back event fires before cast playback starts.
                    VideoPlayerPresenter.currentInstance?.apply {
                        playerUi?.let { ui ->
                            hasBackPressed = true
                            ui.onCastBackEvent()
                        }
                    }
                    // 通知进入投屏播放页面
                    CastPlayer.instance
                    val context = requireContext()

                    // items excluded from casting are dropped, and the start position shifts by those before it
                    val switchList = ArrayList<PlayerVideoInfo>()
                    var skippedCount = 0
                    // Counts the encrypted items that sit before realPosition so the start index
                    // can be shifted onto the filtered list.
                    for (index in 0 until playerVideoInfoList.size) {
                        val info = playerVideoInfoList[index]
                        if (info.isEncrypted) {
                            if (index < realPosition) {
                                skippedCount++
                            }
                        } else {
                            switchList.add(info)
                        }
                    }
                    val builder = PlayerParams.PlayerParamsBuilder()
                    // Example: items [A*, B, C, D, E*] with * encrypted and realPosition 3 give
                    // skippedCount 1 and switchList [B, C, D], so the index is 2, which is D
                    // again. If the item at realPosition is itself encrypted, the index lands on
                    // the next castable item, and the cap keeps it within the list. The list is
                    // never empty here because of the any() check above.
                    builder.videoListIndex = (realPosition - skippedCount).coerceAtMost(switchList.size - 1)
                    builder.from = from
                    // The cast playlist keeps the playing list's folder (PlayerModel.folderName).
                    builder.mediaSource = VideoPlayerPresenter.currentInstance?.playlistState?.folderName ?: ""
                    val playerUiParams = PlayerParams.ResolvedPlayerParams(builder)
                    playerUiParams.switchList = switchList

                    val switchManager = MediaShare.instance
                    // Clearing first keeps items from an earlier cast out of the shared list.
                    switchManager.shareList.clear()
                    switchManager.shareList.addAll(playerUiParams.switchList)
                    // From here the list lives only in MediaShare; the params carry from and the
                    // start index.
                    playerUiParams.switchList = null
                    playerUiParams.from = from

                    val presenter = CastPlayerPresenter.getInstance()
                    // A presenter that still holds a context belongs to an earlier cast session,
                    // so it is released with "switch" before onCreate runs again.
                    if (presenter.context != null) {
                        presenter.release("switch")
                    }
                    // onCreate binds the context and hands the params (list from MediaShare, start
                    // index) to the playlist before casting starts.
                    presenter.onCreate(context, playerUiParams, null, false)
                    // Added after onCreate so the listeners attach to the castController of the
                    // new session.
                    presenter.castController.addOnCastPlayDestroyListener(presenter.backListener)
                    presenter.castController.addOnCastPlayerStatusListener(presenter.statusListener)
                }
                // Reached in both branches, so a tap always closes the dialog.
                dismiss()
            }
        }

        // Paired with the removals in onDestroyView; both listeners call requireView, so they must
        // not fire once the view is gone.
        castDeviceController.addOnCastDeviceChangeListener(onCastDeviceChangeListener)

        castDeviceController.addOnCastEnableListener(onCastEnableListener)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing FROM gives ""; requireArguments throws if the fragment was built without
        // arguments, which newInstance avoids.
        from = requireArguments().getString(FROM, "")
        // Registered in onCreate because AndroidX requires activity result launchers to be
        // registered before the fragment is started.
        wifiLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            handleWifiResult(it)
        }
    }

    override fun initView(bundle: Bundle?) {
        // Clears the window background so only the layout's own backgrounds are drawn.
        dialog?.let {
            it.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        // The list starts visible; the empty check is posted only if the controller has no devices
        // yet.
        showCastDeviceList()
        handleCastDeviceEmptyTask()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mediaRouterListAdapter
        requireView().findViewById<ConstraintLayout>(R.id.topAreaCl).background =
            DrawableFactory.createRoundRectDrawable("#535353".toColorInt(), 0)
        // The search starts after the adapter is attached to the RecyclerView.
        castDeviceController.startSearchDevices()
    }

    override fun getLayoutId(): Int = R.layout.tvcast_frag_device_list


    override fun onDestroyView() {
        // Without this, the empty task could run after the view is destroyed, and requireView
        // inside it would throw.
        mainHandler.removeCallbacks(castDeviceEmptyTask)
        castDeviceController.removeOnCastDeviceChangeListener(onCastDeviceChangeListener)
        castDeviceController.removeOnCastEnableListener(onCastEnableListener)
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Runs on every dismissal, whichever button closed the dialog.
        VideoPlayerPresenter.currentInstance?.apply {
            isFullScreenRelease = false
        }
    }

    private fun handleCastDeviceEmptyTask() {
        // The list is read when the check starts; removing any pending task first means repeated
        // refreshes restart the 30 second wait instead of stacking tasks.
        val castDeviceList = castDeviceController.getCastDeviceList()
        mainHandler.removeCallbacks(castDeviceEmptyTask)
        if (castDeviceList.isEmpty()) {
            mainHandler.postDelayed(castDeviceEmptyTask, CAST_DEVICE_EMPTY_TIME)
        }
    }

    private fun showCastDeviceList() {
        requireView().findViewById<TextView>(R.id.emptyTitleTv).isVisible = false
        requireView().findViewById<TextView>(R.id.emptyContentTv).isVisible = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isVisible = true
    }

    private fun showCastDeviceEmpty() {
        requireView().findViewById<TextView>(R.id.emptyTitleTv).isVisible = true
        requireView().findViewById<TextView>(R.id.emptyContentTv).isVisible = true
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isVisible = false

        Logger2.createEvent("cast_action").run {
            put("from", from)
            put("imp", "no_devide_found")
            send()
        }
    }

    private fun handleWifiResult(result: ActivityResult?) {
        // Wifi信号回来的时候
        result?.let {
            // Only a RESULT_CANCELED result refreshes the Wi-Fi name, list and buttons; any other
            // result code leaves the dialog as it is.
            if (result.resultCode == Activity.RESULT_CANCELED) {
                requestPermissionsWifiName()
                updateMediaRouterList()
                updateRouterBottomBtn()
            }
        }
    }


    private fun isGpsEnabled(): Boolean {
        // Reads the system location service through the application context.
        val locationManager = requireContext().applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun requestPermissionsWifiName() {
        val wifiName = WifiConnectHelper.getInstance().getCurrentSsid()
        requireView().findViewById<TextView>(R.id.routerWifiTv).run {
            isSelected = true // 跑马灯效果
            text = wifiName
        }
    }

    // 更新连接信息
    private fun updateRouterBottomBtn() {
        // Same logic as the end of initData, run again whenever cast availability changes or the
        // Wi-Fi settings screen returns.
        val castDevice = castDeviceController.getConnectedDevice()
        requireView().findViewById<AppCompatTextView>(R.id.routerDisconnectTv).setTextColor(
            ThemeColors.getColor(requireContext(), R.color.player_ui_colorPrimary)
        )
        requireView().findViewById<AppCompatTextView>(R.id.routerDisconnectTv).isVisible = castDevice != null
        requireView().findViewById<AppCompatTextView>(R.id.routerCancelTv).setTextColor(
            if (castDevice != null) {
                Color.WHITE
            } else {
                ThemeColors.getColor(requireContext(), R.color.player_ui_colorPrimary)
            }
        )
    }

    // 更新投屏列表
    private fun updateMediaRouterList() {
        val list = castDeviceController.getCastDeviceList()
        val connectedDevice = castDeviceController.getConnectedDevice()
        // The adapter receives the connected device together with the current list.
        mediaRouterListAdapter.setData(list, connectedDevice)

        // An empty list leaves the view as it is, and any pending empty task decides later.
        if (list.isNotEmpty()) {
            // 移除空白页面的控制
            mainHandler.removeCallbacks(castDeviceEmptyTask)
            showCastDeviceList()
        }
    }

    /**
     * Replaces any earlier playlist; it has to be called before a device is tapped for the tap to
     * start cast playback.
     */
    fun setData(
        list: List<PlayerVideoInfo>,
        realPosition: Int,
    ) {
        this.playerVideoInfoList.clear()
        this.playerVideoInfoList.addAll(list)
        this.realPosition = realPosition
    }

    private fun handleWifiPermission(permissions: Array<String>) {
        val launcher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            updateWifiName()
        }
        launcher.launch(permissions)
    }




    private val mediaRouterListAdapter: CastDeviceListAdapter = CastDeviceListAdapter()

    /**
     * With GPS off, this opens location settings instead of reading the SSID; otherwise a null
     * SSID is shown as empty text.
     */
    private fun updateWifiName() {
        if (!isGpsEnabled()) {
            handleGpsIntent()
        } else {
            val ssid = WifiConnectHelper.getInstance().getCurrentSsid()
            requireView().findViewById<TextView>(R.id.routerWifiTv).run {
                isSelected = true // 跑马灯效果
                text = ssid ?: ""
            }
        }
    }

    private inner class CastDeviceEmptyTask : Runnable {

        /**
         * Checks again when it runs, so devices found during the wait keep the list on screen.
         */
        override fun run() {
            if (castDeviceController.getCastDeviceList().isEmpty()) {
                showCastDeviceEmpty()
            }
        }

    }

    /**
     * Whatever change the controller reports, the adapter is rebuilt from its current device list.
     */
    private val onCastDeviceChangeListener = object : ErrorListener {
        override fun onError() {
            // cast设备发生了变化
            updateMediaRouterList()
        }
    }

    private fun handleGpsIntent() {
        val intent: Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                dismiss()
            }.launch(intent)
        }
    }

    /**
     * When casting is disabled, the adapter shows only its search row and a long toast appears. In
     * both cases the Wi-Fi name and bottom buttons are refreshed.
     */
    private val onCastEnableListener = object : StateListener {
        override fun onChange(enable: Boolean) {
            if (enable) {
                updateMediaRouterList()
            } else {
                mediaRouterListAdapter.showSearchOnly()

                ToastUtils.showLongToast(requireContext().getString(R.string.tv_cast_device_wifi_disconnect))
            }

            requestPermissionsWifiName()
            updateRouterBottomBtn()
        }
    }

    /**
     * Returns false at the first permission that is not granted; an empty array returns true.
     */
    private fun isCheckWifiPermission(context: Context, permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(
                    context,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    companion object {

        const val TAG = "CastDeviceList"

        const val FROM = "FROM"

        /**
         * Wait, in milliseconds, before the empty-state message replaces an empty device list: 30
         * 000 ms is 30 seconds.
         */
        const val CAST_DEVICE_EMPTY_TIME = 30_000L

        @JvmStatic
        fun newInstance(from: String): CastDeviceListFragment {
            val bundle = Bundle().apply {
                putString(FROM, from)
            }
            return CastDeviceListFragment().apply {
                arguments = bundle
            }
        }

    }

}
