/*
 * Shows the Wi-Fi name and password received through navigation arguments, and helps the user join
 * that network by hand. Tapping the connect area copies the password to the clipboard, then opens
 * the system Wi-Fi settings after a one-second delay. ConnectTransferHelper is wired to this
 * screen's callback and moves to the transfer screen when it reports ready. Setup runs in
 * onCreate, which reads the arguments, and then in onViewCreated, which fills text, sets listeners
 * and starts observing. Teardown is split across onStop, onDestroyView and onDestroy, so the
 * pending settings task never runs without a view.
 */
package com.elvino.transfer.sender

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import app.activation.state.Logger2
import app.common.AppContext
import app.common.Filter
import app.common.StatisticsReporter
import app.connectivity.WifiConnectHelper
import app.connectivity2.ConnectivityHelper
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.helper.ConnectTransferHelper
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import app.view.setDebouncedClick

class ManualConnectFragment :
    BaseFragment(com.elvino.share.transfer.R.layout.frag_manual_connect) {

    //分享成功后到传输页面
    private val connectTransferListener = object : ConnectTransferHelper.ConnectCallback {
        // Reached only after initListener has set this object as the helper's callback; it goes to
        // the transfer destination through BaseFragment.navigate.
        override fun onReady() {
            navigate(ActionOnlyNavDirections(com.elvino.share.transfer.R.id.action_manual_connect_to_transfer))
        }

        override fun onTimeout() {

        }
    }

    /**
     * Built during construction with this fragment as its owner, so it exists before any lifecycle
     * callback uses it.
     */
    private val connectTransferHelper = ConnectTransferHelper(this)

    // Handler to run tasks on the main thread
    private val mainHandler = Handler(Looper.getMainLooper())

    // Define a Runnable for the task
    private val wifiSettingTask = WifiSettingTask()

    /**
     * Replaced in onCreate from the navigation arguments; both values are read later by initData
     * and by the connect click.
     */
    private var wifiName = ""
    private var wifiPwd = ""

    /**
     * Scoped to the activity, so the instance is shared with other fragments of that activity;
     * requireActivity throws if this is first touched before attach, which the click-only use here
     * avoids.
     */
    private val senderViewModel: SenderViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fromBundle throws IllegalArgumentException when either argument is missing or null, so a
        // bad navigation call fails here, before any view is built.
        wifiName = ManualConnectFragmentArgs.fromBundle(requireArguments()).wifiName
        wifiPwd = ManualConnectFragmentArgs.fromBundle(requireArguments()).wifiPwd
    }

    /**
     * Registered as a field initializer, which satisfies the rule that registration happens before
     * the fragment is created; results only reach the logging callback.
     */
    private val wifiLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), WifiResultCallback)

    override fun getNavigateId(): Int {
        return com.elvino.share.transfer.R.id.manualConnectFragment
    }

    /**
     * initListener assigns the helper callback before initLiveData starts observing, so readiness
     * is never handled while the callback is still unset.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()
    }

    private fun initData() {
        requireView().findViewById<AppCompatTextView>(R.id.titleTv)
            .setText(com.elvino.share.transfer.R.string.manual_link)

        requireView().findViewById<AppCompatTextView>(R.id.manualWifiNameTv)
            .text = AppContext.getFormattedString(com.elvino.share.transfer.R.string.receive_wifi_name, wifiName)

        requireView().findViewById<AppCompatTextView>(R.id.manualWifiPwdTv)
            .text = AppContext.getFormattedString(com.elvino.share.transfer.R.string.receive_wifi_pwd, wifiPwd)
    }

    private fun initListener() {
        // Without this assignment onReady would never reach this fragment and the screen would not
        // advance.
        connectTransferHelper.callback = connectTransferListener

        requireView().findViewById<AppCompatImageView>(R.id.backIv)
            .setDebouncedClick {
                findNavController().popBackStack()
            }

        requireView().findViewById<AppCompatTextView>(R.id.manualRematchTv)
            .setDebouncedClick {
                //上报
                StatisticsReporter.instance.reportSenderPage("click_manual_rematch", null)

                // Resets the shared view model's page status before returning to the previous
                // destination, so that screen reads the default status.
                senderViewModel.setPageStatus("STATUS_DEFAULT")
                findNavController().popBackStack()
            }

        // Each tap cancels the pending task and posts it again, so the delay restarts: taps at 0
        // ms and 600 ms open settings once, at 1600 ms.
        requireView().findViewById<ConstraintLayout>(R.id.manualConnectCl)
            .setDebouncedClick {
                //上报
                StatisticsReporter.instance.reportSenderPage("click_manual_connect", null)

                // The password goes to the clipboard so the user can paste it into the system
                // Wi-Fi dialog that opens shortly after.
                Filter.copyToClipboard(wifiPwd)
                Toast.makeText(
                    requireContext().applicationContext,
                    com.elvino.share.transfer.R.string.copy_wifi_password_to_clipboard,
                    Toast.LENGTH_LONG
                ).show()

                // Remove any existing callbacks to make sure only one task runs
                mainHandler.removeCallbacks(wifiSettingTask)
                // Post the task to run after 1000ms (1 second)
                mainHandler.postDelayed(wifiSettingTask, DELAY_MILLIS)
            }
    }

    private fun initLiveData() {
        connectTransferHelper.observeConnectState()
    }

    override fun onDestroy() {
        // Runs after onDestroyView when the fragment itself is destroyed, resetting the helper's
        // connection state.
        connectTransferHelper.resetConnect()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The pending settings task must be removed here, because WifiSettingTask calls
        // requireView, which throws once the view is gone.
        connectTransferHelper.stopConnect()
        mainHandler.removeCallbacks(wifiSettingTask)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the return from the system Wi-Fi settings, so the
        // connection state is read again.
        WifiConnectHelper.getInstance().refreshConnectState()
    }

    override fun onStop() {
        super.onStop()
        // Unregisters the helper's Wi-Fi receiver whenever the screen stops being visible.
        connectTransferHelper.unregisterWifiReceiver()
    }

    // Define a Runnable for the task
    inner class WifiSettingTask : Runnable {
        /**
         * Runs on the main looper after the delay; settings open only if the connect container is
         * still in the layout, and the launch goes through wifiLauncher.
         */
        override fun run() {
            if (requireView().findViewById<ConstraintLayout>(R.id.manualConnectCl) != null) {
                ConnectivityHelper.openWifiSettings(wifiLauncher)
            }
        }
    }

    companion object {
        const val DELAY_MILLIS = 1000L // Delay of 1000 milliseconds (1 second)
        /**
         * Log tag used by WifiResultCallback.
         */
        const val TAG = "ManualConnectFragment"

        /**
         * Kept in the companion, so it holds no reference to a fragment instance; it only logs
         * that the settings activity returned.
         */
        object WifiResultCallback : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                Logger2.info(TAG,"wifiLauncher called...")
            }
        }
    }
}
