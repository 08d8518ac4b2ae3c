/*
 * Shows the first step of sending the APK over a hotspot: once location/hotspot permissions are
 * granted it starts a hotspot, or reads the system one, then shows the network name and password
 * and unlocks the Next button. onViewCreated builds the views and observers, records fromPage in
 * the activity-scoped InviteInstallViewModel, then either redisplays a stored HotspotModel or
 * calls handlePermissionSuccess, which posts StartHotspotTask on the main handler after 500 ms. A
 * hotspot started through HotspotHelper reports back via hotspotLiveData into handleHotspotModel
 * and then updateWifiConfig, while a hotspotClosed event schedules another start. onDestroyView
 * drops any pending start and clears the shared LiveData values, and onDestroy shuts the hotspot
 * and heartbeat down unless the flow came from the receive page.
 */
package com.elvino.transfer.share

import android.graphics.LightingColorFilter
import android.net.wifi.WifiConfiguration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.os.HandlerCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.model.HotspotModel
import app.activation.state.Logger2 as Logger
import app.connectivity.CorePermissionHelper
import app.connectivity.HotspotController
import app.connectivity.HotspotHelper
import app.common.AppContext
import app.connectivity2.ConnectivityHelper
import app.image.ImageLoaderHolder
import app.kit.android.ui.view.click.ext.onClick as setClickListener
import kotlinx.android.synthetic.main.frag_hotspot_share_apk_one.*

class HotspotShareApkOneFragment : BaseFragment(R.layout.frag_hotspot_share_apk_one) {

    companion object {
        const val TAG = "HotspotShareApkOneFragment"

        /**
         * Because handlePermissionSuccess removes the pending post before posting again, several
         * calls within 500 ms collapse into one start 500 ms after the last call.
         */
        const val START_HOTSPOT_TIME = 500L
    }

    private val hotspotHelper = HotspotHelper.getInstance()
    private val corePermissionHelper = CorePermissionHelper(this)

    // Scoped to the activity, so hotspotModel and fromPage outlive this view and are read by
    // HotspotShareApkTwoFragment.
    private val inviteInstallViewModel by lazy {
        ViewModelProvider(requireActivity()).get(InviteInstallViewModel::class.java)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    // A single instance is posted each time, so removeCallbacks and hasCallbacks can find the
    // pending run.
    private val startHotspotTask = StartHotspotTask()

    // Set by handlePermissionSuccess and cleared only when the view goes before the start has
    // run. It stops the permission observer and onViewCreated from both scheduling a start.
    private var isStartHotspot = false

    // type 0: permission result, type 1: request to restart the hotspot
    private class PermissionObserver(private val type: Int, private val fragment: HotspotShareApkOneFragment) :
        Observer<Boolean?> {
        /**
         * Null and false values are ignored for both types; type 0 is also skipped once a start
         * has been scheduled, but type 1 restarts regardless of isStartHotspot.
         */
        override fun onChanged(it: Boolean?) {
            when (type) {
                0 -> {
                    if (it == true && !fragment.isStartHotspot) {
                        fragment.handlePermissionSuccess()
                    }
                }
                1 -> if (it == true) {
                    fragment.restartHotspot()
                }
                else -> throw NullPointerException()
            }
        }
    }

    private fun initData() {
        titleTv.setText(R.string.hotspot_send_apk)
        toolbar.setBackgroundColor(AppContext.getColor(R.color.colorPrimary))

        // Next stays disabled at half opacity until updateWifiConfig gets a non-blank name and
        // password.
        nextTv.alpha = 0.5f
        nextTv.isEnabled = false
        ImageLoaderHolder.getInstance().loadResource(contentIv, R.mipmap.ic_hotspot_share_apk_wlan)

        val tipsDrawable = AppContext.getDrawable(R.mipmap.ic_two_link_tutorial)
        if (tipsDrawable != null) {
            // With a multiply of 0 and an add of color_dark_filter, every pixel's RGB becomes that
            // color while its alpha is kept, so the tutorial image is drawn as a silhouette.
            val darkColor = LightingColorFilter(0x0000_0000, AppContext.getColor(R.color.color_dark_filter))
            tipsDrawable.colorFilter = darkColor
            twoLinkIv.setImageDrawable(tipsDrawable)
        }
    }

    private fun initListener() {
        backIv.setOnClickListener {
            onBackPressed()
        }

        nextTv.setClickListener({
            val actions = HotspotShareApkOneFragmentDirections.actionHotspotShareApkOneToTwo()
            navigate(actions)
        })
    }

    private fun initLiveData() {
        // All three observers are bound to viewLifecycleOwner, so they stop with the view and are
        // added again when the view is recreated.
        corePermissionHelper.permissionGranted.safeObserve(viewLifecycleOwner, PermissionObserver(0, this))

        hotspotHelper.hotspotLiveData.safeObserve(viewLifecycleOwner, Observer {
            handleHotspotModel(it as HotspotModel?)
        })

        HotspotController.hotspotClosed
            .safeObserve(viewLifecycleOwner, PermissionObserver(1, this))
    }

    private fun restartHotspot() {
        // On API 25 the screen is left instead of restarting the hotspot.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            findNavController().popBackStack()
        } else {
            handlePermissionSuccess()
        }
    }

    private fun handlePermissionSuccess() {
        isStartHotspot = true
        mainHandler.removeCallbacks(startHotspotTask)
        mainHandler.postDelayed(startHotspotTask, START_HOTSPOT_TIME)
    }

    // With the system hotspot the model is ignored and the config is read directly. Otherwise any
    // non-null model is stored, even one that is not a successful start, so a recreated view can
    // reuse it.
    private fun handleHotspotModel(hotspotModel: HotspotModel?) {
        if (ConnectivityHelper.shouldUseSystemHotspot()) {
            updateWifiConfig(hotspotHelper.getWifiApConfiguration())
        } else {
            if (hotspotModel != null) {
                inviteInstallViewModel.hotspotModel = hotspotModel
                // Only a model with handleType 100 and statusCode 200 reaches updateWifiConfig.
                if (hotspotModel.handleType == 100) {
                    handleStartHotspot(hotspotModel)
                }
            }
        }
    }

    private fun handleStartHotspot(hotspotModel: HotspotModel) {
        if (hotspotModel.statusCode == 200) {
            updateWifiConfig(hotspotModel.wifiConfiguration)
        }
    }

    private fun updateWifiConfig(wifiConfig: WifiConfiguration?) {
        if (wifiConfig != null) {
            // A null SSID or key becomes "", which fails the blank check below, so the text views
            // and button keep their previous state.
            val wifiName = wifiConfig.SSID ?: ""
            val wifiPwd = wifiConfig.preSharedKey ?: ""
            Logger.log(TAG, "wifiName: $wifiName ,wifiPwd: ${if (wifiPwd.isEmpty()) "" else "******"}")
            if (wifiName.isNotBlank() && wifiPwd.isNotBlank()) {
                wifiNameTv.text = wifiName
                wifiPasswordTv.text = wifiPwd
                nextTv.alpha = 1f
                nextTv.isEnabled = true
            }

            // The heartbeat restarts, first check in 3000 ms, even when the name or password is blank.
            HotspotController.stopHeartbeat()
            HotspotController.scheduleHeartbeat(3000L)
        }
    }

    override fun onDestroy() {
        Logger.log(TAG, "onDestroy called...")
        // From the receive page the hotspot, stored model and heartbeat are left running when the
        // fragment is destroyed.
        if (inviteInstallViewModel.fromPage != "FROM_RECEIVE") {
            inviteInstallViewModel.hotspotModel = null
            hotspotHelper.cancelHotspot()
            HotspotController.stopHeartbeat()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        Logger.log(TAG, "onDestroyView called...")
        // A start still pending is dropped with the view and scheduled again by the next one.
        if (HandlerCompat.hasCallbacks(mainHandler, startHotspotTask)) isStartHotspot = false
        mainHandler.removeCallbacks(startHotspotTask)
        // Without this reset, LiveData would hand the stale permission result or hotspot model to
        // the observers of a recreated view as soon as they subscribe.
        corePermissionHelper.permissionGranted.value = null
        hotspotHelper.hotspotLiveData.value = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
        initListener()
        initLiveData()

        // The permission page hands on where the invite came from.
        inviteInstallViewModel.fromPage =
            if (arguments?.getString("from") == "TYPE_INVITE_INSTALL_APK_RECEIVE") "FROM_RECEIVE" else "FROM_DEFAULT"
        // FROM_DEFAULT redisplays a stored config, or else starts a hotspot if permissions are
        // already held. FROM_RECEIVE does the reverse: a stored config triggers a fresh start, and
        // no config sends the possibly null model to handleHotspotModel. If permissions are
        // missing, the start comes later through the type 0 observer.
        when (inviteInstallViewModel.fromPage) {
            "FROM_DEFAULT" -> {
                val hotspotModel = inviteInstallViewModel.hotspotModel
                if (hotspotModel?.wifiConfiguration != null) {
                    handleHotspotModel(hotspotModel)
                } else {
                    if (corePermissionHelper.checkPermissions() && !isStartHotspot) {
                        handlePermissionSuccess()
                    }
                }
            }
            "FROM_RECEIVE" -> {
                val hotspotModel = inviteInstallViewModel.hotspotModel
                if (hotspotModel?.wifiConfiguration != null) {
                    if (corePermissionHelper.checkPermissions() && !isStartHotspot) {
                        handlePermissionSuccess()
                    }
                } else {
                    handleHotspotModel(hotspotModel)
                }
            }
        }
    }

    private inner class StartHotspotTask : Runnable {
        /**
         * Runs on the main looper 500 ms after the last handlePermissionSuccess call.
         */
        override fun run() {
            if (ConnectivityHelper.shouldUseSystemHotspot()) {
                updateWifiConfig(hotspotHelper.getWifiApConfiguration())
            } else {
                hotspotHelper.startHotspot()
            }
        }
    }

    override fun getNavigateId(): Int = R.id.hotspotShareApkOneFragment
}
