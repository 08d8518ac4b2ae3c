/*
 * Shows the invite-to-install screen, which offers several ways to pass the app's package to
 * someone else: Bluetooth, a hotspot flow, a plain-text system share of a store link, a QR code
 * dialog and a direct send to the package named by WHATS_APP. The Bluetooth and direct-send paths
 * get the package file from the activity-scoped InviteInstallViewModel. For Bluetooth, the
 * ViewModel publishes a path into apkPathLiveData, and an observer here turns that path into a
 * send intent. When Bluetooth is off, isHandleBluetoothShareApk holds the request until the
 * helper's state LiveData reports it enabled. onViewCreated wires the views, listeners and
 * observers before starting the helper, and onDestroyView clears both LiveData values and stops
 * listening.
 */
package com.elvino.transfer.share

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.activation.state.Logger2 as Logger
import app.common.FileUtils
import app.common.StatisticsReporter
import app.common.getColor
import app.common.getFormattedString
import app.common.getString
import app.common.util.showLongToastResource
import app.connectivity2.ConnectivityHelper
import app.connectivity.BluetoothHelper
import app.hotspot.FirstRunFlags
import app.hotspot.PermissionDirections
import app.hotspot.Service2
import app.core.base.setting.SettingOptHelper as HotspotShareSettingLauncher
import app.image.ImageLoaderHolder
import app.kit.android.ui.view.click.ext.onClick as setThrottleClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import java.io.File
import kotlinx.coroutines.launch
import unnamed.ResultClickListener

class InviteInstallFragment : BaseFragment(R.layout.frag_invite_install) {
    /**
     * Pending-request flag, set only when the user asked for a Bluetooth share while Bluetooth was
     * off. The state observer acts on it once and resets it, so Bluetooth turning on for any other
     * reason sends nothing.
     */
    private var isHandleBluetoothShareApk: Boolean = false
    private val bluetoothHelper: BluetoothHelper = BluetoothHelper()

    /**
     * Taken from the activity's ViewModelProvider, so the instance and its apkPathLiveData outlive
     * this fragment's view; that is why onDestroyView resets the value.
     */
    private val inviteInstallViewModel: InviteInstallViewModel by lazy {
        ViewModelProvider(requireActivity()).get(InviteInstallViewModel::class.java)
    }

    /**
     * Read from the navigation arguments in onCreate. It picks the permission page type and is
     * reported as page_from; an empty value skips that report.
     */
    private var fromPage: String = ""

    companion object {
        const val MAIN = "main"
        const val RECEIVE = "receive"
        const val SENDER = "sender"
        const val TAG = "InviteInstallFragment"
        const val SHARE_URL =
            "https://play.google.com/store/apps/details?id=com.elvino.share.transfer&referrer=utm_source%3Dsharelink%26utm_medium%3Dinvite_page%26utm_campaign%3Dself_growth"
        const val WHATS_APP = "com.whatsapp"
    }


    private val hotspotShareSettingLauncher: HotspotShareSettingLauncher = HotspotShareSettingLauncher(this)
    /**
     * On success, launchWhenResumed suspends navigation until the fragment is resumed, because the
     * callback can arrive while the settings screen still covers this one.
     */
    private val onSettingLaunchListener = object :
        HotspotShareSettingLauncher.OnSettingLaunchListener {
        override fun onSettingLaunchSuccess() {
            lifecycleScope.launchWhenResumed { handleInviteInstallToPermission() }
        }
    }

    /**
     * 根据来源页面跳转到对应的邀请安装权限页面。
     */
    private fun handleInviteInstallToPermission() {
        // "sender" and "main" both lead to the sender permission type and RECEIVE to the receive
        // type. Any other value, including an empty one, navigates nowhere.
        if (fromPage == "sender" || fromPage == "main") {
            navigate(PermissionDirections("TYPE_INVITE_INSTALL_APK_SENDER", "STATE_NORMAL"))
        } else if (fromPage == RECEIVE) {
            navigate(PermissionDirections("TYPE_INVITE_INSTALL_APK_RECEIVE", "STATE_NORMAL"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, so this screen
        // must be opened through navigation with a from value.
        fromPage = InviteInstallFragmentArgs.fromBundle(requireArguments()).from
        Logger.i(TAG, "fromPage:$fromPage")
        if (fromPage.isNotBlank()) {
            val map = LinkedHashMap<String, String>()
            map["page_from"] = fromPage
            map["act"] = "show_share_apk"
            StatisticsReporter.instance.sendEvent("share_apk", map)
        }
    }

    private fun initData() {
        requireView().findViewById<AppCompatTextView>(TransferR.id.titleTv).setText(R.string.invite_friends_to_install)
        requireView().findViewById<View>(TransferR.id.toolbar).setBackgroundColor(R.color.colorPrimary.getColor())

        val menuIv = requireView().findViewById<AppCompatImageView>(TransferR.id.menuIv)
        menuIv.visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(TransferR.id.menuIv).setImageResource(R.mipmap.ic_enter_help)
        // Warms the image loader with the hotspot share picture ahead of its use.
        ImageLoaderHolder.getInstance().preloadImage(this, R.mipmap.ic_hotspot_share_apk_wlan)
    }


    private fun initListener() {
        // Registered before the hotspot click handler can call launchSetting, so the success
        // callback always reaches onSettingLaunchListener.
        hotspotShareSettingLauncher.listener = onSettingLaunchListener
        // 1.返回
        requireView().findViewById<AppCompatImageView>(TransferR.id.backIv).setOnClickListener {
            onBackPressed()
        }

        // 2.蓝牙邀请安装应用
        requireView().findViewById<ConstraintLayout>(TransferR.id.bluetoothCl).setOnClickListener {
            StatisticsReporter.instance.reportShareApk("click_bluetooth")
            // There are three outcomes. On the first run ever, the explanation dialog is shown and
            // the flag is cleared so it never shows again. If Bluetooth is off, an enable request
            // is made and the share is remembered. Otherwise the path is requested at once and
            // handled by the apkPathLiveData observer.
            if (FirstRunFlags.isFirstRun) {
                Logger.d(TAG, "first")
                showBluetoothDialog()
                FirstRunFlags.isFirstRun = false
            } else if (!bluetoothHelper.isBluetoothEnabled()) {
                isHandleBluetoothShareApk = true
                bluetoothHelper.enableBluetooth(true)
            } else {
                inviteInstallViewModel.getBluetoothShareApkPath("BluetoothShare")
            }
        }

        // 3.Wifi热点邀请安装应用
        requireView().findViewById<ConstraintLayout>(TransferR.id.wifiCl).setOnClickListener {
            StatisticsReporter.instance.reportShareApk("click_hotspot")
            val launcher = hotspotShareSettingLauncher
            Logger.i("HotspotShareSettingLauncher", "checkSettingLaunch called...")
            Logger.i("HotspotShareSettingLauncher", "checkSystemWriteSetting called...")
            // 没有修改系统设置的权限时，先弹窗引导开启
            if (!ConnectivityHelper.isSystemSettingEnabled() && ConnectivityHelper.isMarshmallowToNougat()) {
                // The positive button, the negative button and cancel each hand
                // ResultClickListener a distinct code (1, 2 and 0) along with the same launcher.
                val dialog = CustomDialog.createFromResources(
                    R.string.open_write_setting,
                    R.string.open_write_setting_content,
                    R.string.submit,
                    R.string.cancel,
                    ResultClickListener(1, launcher),
                    ResultClickListener(2, launcher)
                )
                dialog.onCancelListener = ResultClickListener(0, launcher)
                dialog.show(launcher.fragment.childFragmentManager, "ShowHotspotShareSystemWriteSettingDialog")
            } else {
                // A successful launch reports back through onSettingLaunchSuccess, which then
                // navigates to the permission page.
                launcher.launchSetting()
            }
        }

        // 4.邀请安装应用系统分享
        requireView().findViewById<LinearLayout>(TransferR.id.linkShareLl).setOnClickListener {
            StatisticsReporter.instance.reportShareApk("click_download")
            showSystemShareIntent()
        }

        // 分享二维码给你的好友
        requireView().findViewById<LinearLayout>(TransferR.id.qrCodeShareLl)
            .setThrottleClickListener {
                StatisticsReporter.instance.reportClick("share_click_qr_code", pageName(), null)
                showQrCodeFragment()
            }

        // 分享APP给你在意的人
        requireView().findViewById<LinearLayout>(TransferR.id.whatsAppShareLl)
            .setThrottleClickListener {
                StatisticsReporter.instance.reportClick("share_click_whatsapp", pageName(), null)
                // When the target package is absent, only a toast is shown and no file lookup
                // starts.
                if (isWhatsAppInstalled(requireContext())) {
                    shareWhatApp()
                } else {
                    showLongToastResource(requireContext(), R.string.un_install_whatsapp)
                }
            }

        requireView().findViewById<AppCompatImageView>(TransferR.id.menuIv).setThrottleClickListener{
            val map = ArrayMap<String, String>()
            map["page"] = pageName()
            map["c1"] = "menuIv"
            StatisticsReporter.instance.reportClick("enter_help_page", "help", map)

            navigate(Service2(false, ""))
        }
    }

    private fun isWhatsAppInstalled(context: Context): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, so
            // reaching the next line means the package was found.
            context.packageManager.getPackageInfo(WHATS_APP, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 调起WhatSApp
     */
    private fun shareWhatApp() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // Runs in lifecycleScope, so the file lookup and the send are cancelled if the fragment is
        // destroyed first.
        lifecycleScope.launch {
            val apkPathFile: File = inviteInstallViewModel.getBluetoothShareApkFile("WAShare")
            intent.setPackage(WHATS_APP)
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                uri = FileProvider.getUriForFile(
                    requireContext(),
                    "com.elvino.share.transfer.fileProvider",
                    apkPathFile
                )
            } else {
                uri = Uri.fromFile(apkPathFile)
            }

            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // If no activity can handle the intent, nothing happens and the user gets no message.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    private fun initLiveData() {
        // The observer fires on every state change but acts only when the new state is true and a
        // Bluetooth share is pending.
        bluetoothHelper.stateLiveData()
            .safeObserve(viewLifecycleOwner, Observer<Boolean?> { bluetoothEnable ->
                if (bluetoothEnable == true && isHandleBluetoothShareApk) {
                    isHandleBluetoothShareApk = false
                    inviteInstallViewModel.getBluetoothShareApkPath("BluetoothShare")
                }
            })
        inviteInstallViewModel.apkPathLiveData.safeObserve(viewLifecycleOwner) {
            // Null or blank values are ignored, including the null written in onDestroyView. A
            // real path is turned into a URI by FileUtils and sent with ACTION_SEND restricted to
            // the com.android.bluetooth package.
            if (!it.isNullOrBlank()) {
                val requireContext = requireContext()
                val apkPath = FileUtils.getFileUri(requireContext, it)
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "application/*"
                intent.setPackage("com.android.bluetooth")
                intent.putExtra(Intent.EXTRA_STREAM, apkPath)
                if (intent.resolveActivity(requireContext.packageManager) != null) {
                    requireContext.startActivity(intent)
                }
            }
        }
    }


    /**
     * 显示开启蓝牙Dialog
     */
    private fun showBluetoothDialog() {
        // Both branches show the same dialog and differ only in the positive action. If Bluetooth
        // is off, it asks to enable Bluetooth and marks the share as pending. If Bluetooth is on,
        // it requests the path directly. The negative button does nothing.
        if (!bluetoothHelper.isBluetoothEnabled()) {
            CustomDialog.showWhenResumed(
                this,
                R.string.dialog_share_bluetooth_title.getString(),
                R.string.dialog_share_bluetooth_content.getString(),
                R.string.ok.getString(),
                R.string.cancel.getString(),
                View.OnClickListener {
                    isHandleBluetoothShareApk = true
                    bluetoothHelper.enableBluetooth(true)
                },
                View.OnClickListener {
                },
                false
            )
        } else {
            CustomDialog.showWhenResumed(
                this,
                R.string.dialog_share_bluetooth_title.getString(),
                R.string.dialog_share_bluetooth_content.getString(),
                R.string.ok.getString(),
                R.string.cancel.getString(),
                View.OnClickListener {
                    inviteInstallViewModel.getBluetoothShareApkPath("BluetoothShare")
                },
                View.OnClickListener {
                },
                false
            )
        }
    }

    private fun showQrCodeFragment() {
        // Shown on parentFragmentManager under this fragment's TAG.
        ShareQrCodeFragment().show(parentFragmentManager, TAG)
    }

    /***
     * 触发系统的分享
     */
    private fun showSystemShareIntent() {
        //链接分享
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_TEXT,
                R.string.share_apk_text_content.getFormattedString(SHARE_URL)
            )
            type = "text/plain"
        }
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun pageName() = "invite_install"

    override fun getNavigateId(): Int = R.id.inviteInstallFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The views are set up first, then the click listeners and the observers. Only after the
        // observers are attached does the helper start listening, so a state update does not
        // arrive before anything observes it.
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()
        bluetoothHelper.startListening()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        // Because the ViewModel outlives this view, a leftover path would fire the Bluetooth send
        // again as soon as a new view starts observing. Resetting both values to null before
        // teardown prevents that.
        bluetoothHelper.stateLiveData().value = null
        inviteInstallViewModel.apkPathLiveData.value = null
        bluetoothHelper.stopListening()
        super.onDestroyView()
    }
}
