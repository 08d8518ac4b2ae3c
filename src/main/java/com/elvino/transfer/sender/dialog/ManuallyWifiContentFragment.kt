/*
 * Dialog content that shows the Wi-Fi name and offers three choices. The manual path copies
 * wifiPwd to the clipboard, shows a toast, and after DELAY_MILLIS opens the system Wi-Fi settings
 * through wifiLauncher. The keep and cancel buttons each dismiss the dialog first and then call
 * their optional listener. Every button reports its own statistics event. wifiName is read once
 * when the view is built, so callers must set it before the dialog is shown. The delayed task is
 * cancelled when the view is destroyed.
 */
package com.elvino.transfer.sender.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import app.activation.state.Logger2
import app.common.AppContext
import app.common.DisplayUtils
import app.common.Filter
import app.common.StatisticsReporter
import app.connectivity2.ConnectivityHelper
import app.image.ImageLoaderHolder
import app.view.setDebouncedClick
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.BaseDialogFragment
import kotlinx.android.synthetic.main.layout_manually_wifi_connect.*

class ManuallyWifiContentFragment : BaseDialogFragment() {

    // Registered as a property initializer because AndroidX requires registration before the
    // fragment starts; the result itself is only logged.
    private val wifiLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Logger2.log(TAG, "wifiLauncher called...")
        }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val wifiSettingTask = WifiSettingTask()

    var wifiName = ""
    // Read when the manual button is tapped, not when the view is built.
    var wifiPwd = ""
    var onManuallyConnectListener: View.OnClickListener? = null
    var onManuallyCancelListener: View.OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_manually_wifi_connect, container, false)
    }

    // Dropping the pending task keeps Wi-Fi settings from opening after this view is gone.
    override fun onDestroyView() {
        mainHandler.removeCallbacks(wifiSettingTask)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        manuallyWifiContentTv.text = AppContext.getFormattedString(R.string.wifi_name_content, wifiName)

        ImageLoaderHolder.getInstance().loadImageInFragmentWithBgCorner(
            this@ManuallyWifiContentFragment, manuallyWifiIv, R.mipmap.ic_manually_connect_top,
            16f, 16f, 0f, 0f
        )

        initListener()
    }

    // The dialog spans the full screen width and sizes its height to its content.
    override val width: Int
        get() = DisplayUtils.getScreenWidth()

    override val height: Int
        get() = ViewGroup.LayoutParams.WRAP_CONTENT

    private fun initListener() {
        // The text and the icon both start the same manual flow.
        manuallyWifiSettingTv.setDebouncedClick {
            handleManuallySetting()
        }

        manuallyWifiSettingIv.setDebouncedClick {
            handleManuallySetting()
        }

        manuallyWifiCancelCl.setDebouncedClick {
            StatisticsReporter.instance.reportSenderPage("click_q_dialog_cancel", null)

            // The state-loss variant does not throw if the host has already saved its state, and
            // the dialog is dismissed before the listener runs.
            dismissAllowingStateLoss()

            onManuallyCancelListener?.onClick(it)
        }

        manuallyWifiConnectCl.setDebouncedClick {
            StatisticsReporter.instance.reportSenderPage("click_q_dialog_keep", null)

            dismissAllowingStateLoss()

            onManuallyConnectListener?.onClick(it)
        }
    }

    fun handleManuallySetting() {
        StatisticsReporter.instance.reportSenderPage("click_q_dialog_manual", null)

        Filter.copyToClipboard(wifiPwd)

        Toast.makeText(requireContext().applicationContext, R.string.copy_wifi_password_to_clipboard, Toast.LENGTH_LONG)
            .show()

        // Removing before posting restarts the timer, so several quick taps open settings once,
        // one second after the last tap.
        mainHandler.removeCallbacks(wifiSettingTask)
        mainHandler.postDelayed(wifiSettingTask, DELAY_MILLIS)
    }

    inner class WifiSettingTask : Runnable {
        override fun run() {
            // The synthetic view is null once the view is destroyed, so this check skips opening
            // settings in that case.
            manuallyWifiSettingTv?.let {
                ConnectivityHelper.openWifiSettings(wifiLauncher)
            }
        }
    }

    companion object {

        /**
         * Delay in milliseconds between copying the password and opening Wi-Fi settings.
         */
        const val DELAY_MILLIS = 1_000L

        const val TAG = "ManuallyWifiContentFragment"
    }
}
