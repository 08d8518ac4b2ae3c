/*
 * Runs the receive page's setting optimization flow: a bottom OptimizingFragment dialog is shown
 * while ReceiveSettingOptHelper applies settings, and a check on the main looper then dismisses it
 * and reports through resultCallback whether PermissionGroups says pageType is ready. Helper
 * readiness, the permission-description result and a user cancel all lead to CheckRunnable. At
 * most one check is pending at a time, because each post first removes the previous one.
 * fragmentManager must be set for this flow to show or dismiss the dialog.
 */
package app.transfer.receive

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.transfer.core.PermissionDescAction
import app.activation.state.Logger2
import app.common.StatisticsReporter
import app.connectivity.PermissionGroups
import app.connectivity.ReceiveSettingOptHelper
import com.elvino.transfer.main.OptimizingFragment

class ReceiveSettingLauncher(val fragment: Fragment) {
    /**
     * 是否已取消优化
     */
    var cancelled = false

    /**
     * Needed both to show the dialog from PermissionDescListener and for CheckRunnable to dismiss
     * it; while it is null, neither happens.
     */
    var fragmentManager: FragmentManager? = null
    /**
     * Non-null while a dialog is showing, and showOptimizing checks it so a second dialog is never
     * stacked on top.
     */
    var optimizingFragment: OptimizingFragment? = null

    val settingHelper = ReceiveSettingOptHelper(fragment)

    val delayCallback = object : ReceiveSettingOptHelper.OnSettingReadyListener {
        override fun onSettingReady() {
            // Waits 2s after the helper reports its settings are done before checking readiness.
            postCheckDelayed(2000)
        }
    }

    var resultCallback: ResultCallback? = null

    val optimizingCancelListener = object : OptimizingFragment.OptimizingCancelListener {
        override fun onCancel() {
            cancelled = true
            settingHelper.isDestroyed = true
            Logger2.log("ReceiveSettingLauncher", "isCancelOptimizing called...")
            StatisticsReporter.reportReceivePage("click_opt_cancel", null)

            // Drops every pending step so none runs after the cancel, then runs the check at once
            // only to dismiss the dialog, since cancelled now blocks the result.
            mainHandler.removeCallbacks(checkRunnable)
            mainHandler.removeCallbacks(timeoutRunnable)
            mainHandler.removeCallbacks(retryRunnable)

            checkRunnable.run()
        }
    }

    fun postCheckDelayed(delay: Long) {
        // Removing first keeps a single pending check: with a 2000ms delay, readiness at t=0 and
        // again at t=1500 gives one check at t=3500.
        mainHandler.removeCallbacks(checkRunnable)
        mainHandler.postDelayed(checkRunnable, delay)
    }

    var pageType = ""

    val mainHandler = Handler(Looper.getMainLooper())

    val checkRunnable = CheckRunnable()
    val timeoutRunnable = TimeoutRunnable()
    val retryRunnable = RetryRunnable()

    init {
        // Assigned after mainHandler and the runnables are initialized, so any helper callback
        // finds them already created.
        settingHelper.callback = delayCallback
    }

    /**
     * The default sends the user to the permission description page and resumes the flow when its
     * result comes back.
     */
    var actionCallback: DelayCallback? =
        PermissionDescListener()


    fun showOptimizing(manager: FragmentManager) {
        if (optimizingFragment == null) {
            optimizingFragment = OptimizingFragment().apply {
                gravity = Gravity.BOTTOM
                onOptimizingListener = optimizingCancelListener
            }
            optimizingFragment?.show(manager, "SenderOptimizingFragment")
        }
    }

    /**
     * 功能等待设置完毕后的检查动作
     */
    inner class CheckRunnable : Runnable {
        override fun run() {
            // The dialog is dismissed and forgotten only when fragmentManager is set; otherwise
            // optimizingFragment is kept.
            if (fragmentManager != null) {
                optimizingFragment?.let {
                    it.dismissAllowingStateLoss()
                    optimizingFragment = null
                }
            }

            if (!cancelled) {
                val isReady = PermissionGroups.isPageReady(pageType)
                resultCallback?.onResult(isReady)
            }
        }
    }

    /**
     * 关闭优化进度框，并交给 actionCallback 处理
     */
    inner class TimeoutRunnable : Runnable {
        override fun run() {
            if (cancelled) return

            optimizingFragment?.let {
                it.dismissAllowingStateLoss()
                optimizingFragment = null
            }

            actionCallback?.onDelayElapsed()
        }
    }

    /**
     * 在第一次显示进度动画后等待 2s
     */
    inner class RetryRunnable : Runnable {
        override fun run() {
            settingHelper.checkBluetoothAndWriteSetting()
        }
    }

    interface ResultCallback {
        fun onResult(ready: Boolean)
    }

    interface DelayCallback {
        fun onDelayElapsed()
    }

    inner class PermissionDescListener :
        DelayCallback {
        override fun onDelayElapsed() {
            // launchWhenResumed holds the registration and navigation until the fragment is
            // resumed.
            fragment.lifecycleScope.launchWhenResumed {
                // Registered before navigating, so the description page's result under this key is
                // delivered here when the user comes back.
                fragment.setFragmentResultListener("RESULT_PERMISSION_DESC") { key, _ ->
                    Logger2.log("ReceiveSettingLauncher", "setFragmentResultListener key:$key")

                    when (key) {
                        "RESULT_PERMISSION_DESC" -> {
                            // If the network is still not ready, the dialog is shown and the
                            // helper's bluetooth and setting step is retried after 2s, and its
                            // ready callback leads to a check 2s later; without fragmentManager
                            // nothing is scheduled.
                            if (!PermissionGroups.isNetworkReady()) {
                                fragmentManager?.let {
                                    showOptimizing(it)

                                    mainHandler.removeCallbacks(retryRunnable)
                                    mainHandler.postDelayed(retryRunnable, 2000)
                                }
                            } else {
                                // The network is already ready, so the check runs immediately.
                                postCheckDelayed(0)
                            }
                        }
                    }
                }

                val navController = fragment.findNavController()
                navController.navigate(
                    PermissionDescAction(pageType)
                )
            }
        }
    }
}
