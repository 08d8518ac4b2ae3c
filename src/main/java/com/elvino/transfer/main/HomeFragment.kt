/*
 * Home screen that hosts the splash overlay and the send, receive, invite, record and share-help
 * entry points. When the view is created it sets the bottom padding, binds LiveData observers and
 * click handlers, restores the splash flag, decides whether to show the splash child fragment, and
 * may schedule an automatic jump to the main page when files are waiting to be shared. Send and
 * receive clicks pass a permission check, fade an end image, then navigate. Receive also goes
 * through ReceiveSettingLauncher, whose callback leads to handleReceiveToPermissionPage.
 * isEnterMain, set when isEnterMainLiveData emits true, gates the receiver channel and the "main"
 * page report.
 */
package com.elvino.transfer.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import app.connectivity.CorePermissionHelper
import app.lib.core.connectivity.SplashController
import app.connectivity.PermissionGroups
import app.connectivity.ViewRegistry
import app.activation.state.Logger2
import app.transfer.navigation3.HomeToInviteAction
import app.transfer.navigation3.HomeToPermissionAction
import app.transfer.navigation3.HomeToPersonalAction
import app.transfer.receive.ReceiveSettingLauncher
import app.common.AppContext
import app.base.common.util.PerformanceTracer
import app.common.StatisticsReporter
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.CheckAppInstalledViewModel
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.ReceiveRedPointViewModel
import com.elvino.transfer.main.viewmodel.ShareFileViewModel
import com.elvino.transfer.splash.SplashFragment
import com.elvino.transfer.widget.AnimConstraintLayout
import app.events.ViewClickHelper

class HomeFragment : BaseFragment(R.layout.frag_home) {

    companion object {

        const val TAG = "HomeFragment"

        /**
         * Bundle key for mainViewModel.isStartSplash, written in onSaveInstanceState and read back
         * in onViewCreated before checkToSplash runs.
         */
        const val IS_START_SPLASH = "IS_START_SPLASH"

        /**
         * Milliseconds used both to delay shareFileTask and to delay the "main" page report in
         * onResume.
         */
        const val DELAY_MILLIS = 500L

    }

    /**
     * Cached view that onCreateView hands back on later calls, so the layout is inflated once per
     * fragment instance rather than once per view recreation.
     */
    private var rootView: View? = null

    /**
     * Becomes true only in the isEnterMainLiveData observer and is never reset in this class.
     */
    private var isEnterMain = false

    private var isInitData = false

    /**
     * The receiver channel observer sets this after it navigates, and ignores further events while
     * it is true.
     */
    var hasReceiveEventBus = false

    private val corePermissionHelper = CorePermissionHelper(this)

    /**
     * Lazy because requireActivity() throws before attach. This and the other activity-scoped
     * models are shared with other fragments of the same activity.
     */
    private val mainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    private val shareFileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ShareFileViewModel::class.java)
    }

    /**
     * Scoped to this fragment, unlike the other view models, so its state starts fresh with each
     * HomeFragment instance.
     */
    private val clickSendOrReceiveVM by lazy {
        ViewModelProvider(this).get(ClickSendOrReceiveVM::class.java)
    }

    private val checkAppInstalledViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CheckAppInstalledViewModel::class.java)
    }

    private val receiveRedPointViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ReceiveRedPointViewModel::class.java)
    }

    /**
     * Built during construction with this fragment; initListener later points its resultCallback
     * at onReceiveSettingLaunchListener.
     */
    private val receiveSettingLauncher = ReceiveSettingLauncher(this)

    private val onReceiveSettingLaunchListener = ReceiveSettingListener()

    /**
     * Only shareFileTask is posted here, which lets onDestroyView cancel it with a single
     * removeCallbacks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set by showSplashFragment and cleared by removeSplashFragment; isGuidePageShowEnd reads it.
     */
    private var splashFragment: SplashFragment? = null

    private val shareFileTask = ShareFileTask()

    /**
     * Gives up silently if the view (found through fragmentRoot) no longer exists. If the fragment
     * is not resumed when it fires, the navigation is dropped, not retried.
     */
    inner class ShareFileTask : Runnable {
        override fun run() {
            if (null == view?.findViewById<AnimConstraintLayout>(R.id.fragmentRoot)) {
                return
            }
            if (isResumed) {
                navigate(ActionOnlyNavDirections(R.id.action_home_to_main))
            }
        }
    }

    /**
     * Does nothing for an empty share list. Otherwise it waits for the resumed state, then
     * schedules the jump 500 ms later. Removing before posting keeps a single pending task, even
     * across repeated calls.
     */
    private fun checkShareFileList() {
        if (shareFileViewModel.shareBaseFileList.isNotEmpty()) {
            lifecycleScope.launchWhenResumed {
                mainHandler.removeCallbacks(shareFileTask)
                mainHandler.postDelayed(shareFileTask, DELAY_MILLIS)
            }
        }
    }

    /**
     * The splash is skipped only when it was already started and every permission is held. For
     * example, a restore with isStartSplash true and permissions granted goes straight to
     * checkPermissions, while a fresh launch with the flag false shows the splash. Network types
     * other than mobile or Wi-Fi, and no active network, are reported as an empty type.
     */
    private fun checkToSplash() {
        if (mainViewModel.isStartSplash && corePermissionHelper.hasAllPermissions()) {
            corePermissionHelper.checkPermissions()
        } else {
            mainViewModel.isStartSplash = true
            showSplashFragment()
            val connectivityManager =
                AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            val networkType = if (activeNetworkInfo != null) {
                when (activeNetworkInfo.type) {
                    ConnectivityManager.TYPE_MOBILE -> "TYPE_MOBILE"
                    ConnectivityManager.TYPE_WIFI -> "TYPE_WIFI"
                    else -> ""
                }
            } else {
                ""
            }
            // Restart the splash runnable with the current network type
            SplashController.isDismissed = false
            // The type is assigned before the post so the runnable reads the current network type
            // when it runs.
            SplashController.splashRunnable.type = networkType
            // Removing before posting keeps a single splashRunnable queued, so it restarts rather
            // than running twice.
            SplashController.handler.removeCallbacks(SplashController.splashRunnable)
            SplashController.handler.post(SplashController.splashRunnable)
            val wifiManager =
                AppContext.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Sent on each splash start, reporting whether the device supports 5 GHz Wi-Fi.
            val statisticsInfo =
                mutableMapOf("c1" to wifiManager.is5GHzBandSupported().toString())
            statisticsInfo["act"] = "5g_supported"
            StatisticsReporter.sendEvent("splash_page", statisticsInfo)
        }
    }

    inner class ReceiveSettingListener : ReceiveSettingLauncher.ResultCallback {
        /**
         * The result value is not used; either outcome continues to handleReceiveToPermissionPage,
         * but only once the fragment is resumed.
         */
        override fun onResult(result: Boolean) {
            lifecycleScope.launchWhenResumed {
                handleReceiveToPermissionPage()
            }
        }
    }

    /**
     * Does nothing when checkPermissions returns false. The launcher fields are reset so a
     * previously cancelled or destroyed run cannot block this one.
     */
    private fun gotoReceive() {
        if (corePermissionHelper.checkPermissions()) {
            Logger2.debug("ReceiveSettingLauncher", "checkSettingLaunch called...")
            // Reset the launcher state before checking the receive settings
            receiveSettingLauncher.pageType = "TYPE_RECEIVE"
            receiveSettingLauncher.cancelled = false
            receiveSettingLauncher.settingHelper.isDestroyed = false
            // When the receive page is ready, the check is posted with no delay. Otherwise the
            // optimizing UI is shown, and what follows depends on whether the permission
            // description flag is set.
            if (PermissionGroups.isPageReady("TYPE_RECEIVE")) {
                receiveSettingLauncher.postCheckDelayed(0L)
            } else {
                // Assigned before showOptimizing so the launcher holds the same child manager it
                // shows into.
                receiveSettingLauncher.fragmentManager = childFragmentManager
                receiveSettingLauncher.showOptimizing(childFragmentManager)
                val permissionDescShown = AppContext.context
                    .getSharedPreferences("spfile", Context.MODE_PRIVATE)
                    .getBoolean("PERMISSION_DESC_RECEIVE", false)
                if (permissionDescShown) {
                    receiveSettingLauncher.settingHelper.checkBluetoothAndWriteSetting()
                } else {
                    // Removing first keeps only one timeoutRunnable pending.
                    receiveSettingLauncher.mainHandler.removeCallbacks(receiveSettingLauncher.timeoutRunnable)
                    // If the description flag is unset, the bluetooth and write-setting check is
                    // skipped here and only timeoutRunnable is scheduled, 2000 ms out.
                    receiveSettingLauncher.mainHandler.postDelayed(receiveSettingLauncher.timeoutRunnable, 2000L)
                }
            }
        }
    }

    /**
     * Navigation sits in onAnimationEnd, so it happens only after the 200 ms fade from alpha 1 to
     * 0, and the image is hidden again first.
     */
    private fun gotoSend() {
        if (corePermissionHelper.checkPermissions()) {
            view?.findViewById<ImageView>(R.id.sendEndIv)?.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.sendEndIv), "alpha", 1f, 0f).apply {
                duration = 200
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view?.findViewById<ImageView>(R.id.sendEndIv)?.visibility = View.GONE
                        navigate(ActionOnlyNavDirections(R.id.action_home_to_main))
                    }
                })
            }.start()
        }
    }

    /**
     * On the first pass the flag is written with commit(), which is synchronous, before navigating
     * to the personal page. The return skips the fade, so the permission page is reached only on a
     * later receive.
     */
    private fun handleReceiveToPermissionPage() {
        val showPersonalInfo = AppContext.context.getSharedPreferences("spfile", Context.MODE_PRIVATE)
            .getBoolean("key_show_personal_info", false)
        if (!showPersonalInfo) {
            AppContext.context.getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
                .putBoolean("key_show_personal_info", true).commit()
            navigate(HomeToPersonalAction(true))
            return
        }

        view?.findViewById<ImageView>(R.id.receiveEndIv)?.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.receiveEndIv), "alpha", 1f, 0f).apply {
            duration = 200
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view?.findViewById<ImageView>(R.id.receiveEndIv)?.visibility = View.GONE
                    navigate(HomeToPermissionAction("TYPE_RECEIVE", "STATE_NORMAL"))
                }
            })
        }.start()
    }

    private fun initData() {
        val guidePageShowEnd = AppContext.context.getSharedPreferences("spfile", Context.MODE_PRIVATE)
            .getBoolean("guide_page_show_end", false)
        // The bottom padding is R.dimen.qb_px_52 once the guide page has ended, and 0 before that.
        // requestLayout then applies the new padding.
        val margin = if (guidePageShowEnd) {
            resources.getDimension(R.dimen.qb_px_52)
        } else {
            0f
        }
        view?.findViewById<AnimConstraintLayout>(R.id.fragmentRoot)
            ?.setPadding(0, 0, 0, margin.toInt())
        view?.findViewById<AnimConstraintLayout>(R.id.fragmentRoot)?.requestLayout()
    }

    private fun initListener() {
        // Each handler reports its statistics before navigating or starting the send or receive
        // flow.
        ViewClickHelper.setOnClick(requireView().findViewById<ConstraintLayout>(R.id.inviteCl)) {
            StatisticsReporter.sendEvent("act_click", mutableMapOf("act" to "main_invite"))
            navigate(HomeToInviteAction("main"))
        }
        ViewClickHelper.setOnClick(requireView().findViewById<ImageView>(R.id.receiveRecordEnterIv)) {
            StatisticsReporter.reportClick("main_receive_record", "main", null)
            StatisticsReporter.reportPage("receive_record", "main")
            navigate(ActionOnlyNavDirections(R.id.action_home_to_receive_record))
        }

        ViewClickHelper.setOnClick(requireView().findViewById<ConstraintLayout>(R.id.sendLl)) {
            StatisticsReporter.reportClick("main_send", "main", null)
            gotoSend()
        }
        ViewClickHelper.setOnClick(requireView().findViewById<ConstraintLayout>(R.id.receiveLl)) {
            val statisticsInfo = "receive"
            StatisticsReporter.sendEvent("act_click", mutableMapOf("act" to "main_receive"))
            StatisticsReporter.reportReceivePage(
                "click_receive",
                mutableMapOf("item_type" to statisticsInfo)
            )
            // Recorded before gotoReceive, so it is updated even when the permission check then
            // fails.
            MainViewModel.receiveClickTime = SystemClock.elapsedRealtime()
            gotoReceive()
        }

        ViewClickHelper.setOnClick(requireView().findViewById<AppCompatImageView>(R.id.shareHelperIv)) {
            StatisticsReporter.reportClick("home_shareguide", pageName(), null)
            navigate(ActionOnlyNavDirections(R.id.action_home_to_share_help))
        }

        // Without this assignment, ReceiveSettingListener.onResult, and with it the receive
        // navigation, would not be reached through the launcher.
        receiveSettingLauncher.resultCallback = onReceiveSettingLaunchListener
    }

    private fun initLiveData() {
        // Observers are tied to viewLifecycleOwner, so they are rebound on each view recreation
        // and stop when the view is destroyed.
        mainViewModel.isEnterMainLiveData.safeObserve(viewLifecycleOwner, Observer { isEnterMainValue ->
            if (isEnterMainValue != null && isEnterMainValue) {
                this.isEnterMain = isEnterMainValue
                removeSplashFragment()
                corePermissionHelper.checkPermissions()
            }
        })
        ViewClickHelper.channel("open_receiver_fragment").observe(viewLifecycleOwner, Observer<Any> {
            if (hasReceiveEventBus) {
                return@Observer
            }
            // Events that arrive before the main page is entered are dropped, not queued, and
            // hasReceiveEventBus stays false.
            if (isEnterMain) {
                hasReceiveEventBus = true
                navigate(HomeToPermissionAction("TYPE_RECEIVE", "STATE_NORMAL"))
            }
        })

        receiveRedPointViewModel.redPointLiveData.safeObserve(viewLifecycleOwner, Observer {
            if (it) {
                view?.findViewById<AppCompatImageView>(R.id.reveiveRedPointIv)?.visibility =
                    View.VISIBLE
            } else {
                view?.findViewById<AppCompatImageView>(R.id.reveiveRedPointIv)?.visibility =
                    View.GONE
            }
        })
    }

    private fun isGuidePageShowEnd(): Boolean {
        // With no splash fragment held this returns true, so back press shows the exit dialog.
        return splashFragment?.isGuidePageShowEnd ?: true
    }

    private fun removeSplashFragment() {
        // Looked up by tag instead of through the field, so a splash the fragment manager restored
        // after recreation is still found and removed.
        val splashFragment = (childFragmentManager.findFragmentByTag("SplashFragment10000"))
        if (splashFragment != null) {
            childFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.alpha_in,
                R.anim.alpha_out,
                R.anim.alpha_in,
                R.anim.alpha_out
            )
                .remove(splashFragment)
                .commitAllowingStateLoss()

            this.splashFragment = null
        }
    }

    private fun showSplashFragment() {
        // The field guard makes repeated calls on one instance add the splash only once. replace
        // swaps out whatever currently fills fragmentRoot.
        if (splashFragment == null) {
            splashFragment = SplashFragment()
            childFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.alpha_in,
                R.anim.alpha_out,
                R.anim.alpha_in,
                R.anim.alpha_out
            )
                .replace(
                    R.id.fragmentRoot,
                    splashFragment!!,
                    "SplashFragment10000"
                )
                .commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // While the guide page has not ended, back press does nothing here. In the dialog's
        // callback, an exit is reported with the elapsed time only when neither send nor receive
        // was clicked, and the activity finishes in both cases.
        if (isGuidePageShowEnd()) {
            CustomDialog.showWhenResumed(
                this,
                getString(R.string.dialog_exit_confirm),
                getString(R.string.dialog_want_exit_elvino_content),
                getString(R.string.dialog_exit_elvino_positive),
                getString(R.string.dialog_exit_elvino_negative),
                View.OnClickListener {
                    if (!clickSendOrReceiveVM.sorClicked) {
                        val time = clickSendOrReceiveVM.getElapsedTime()
                        val statisticsData = mutableMapOf<String, String>()
                        statisticsData["act"] = "main_exit"
                        statisticsData["used_time"] = time.toString()
                        StatisticsReporter.sendEvent("act_click", statisticsData)
                    }
                    requireActivity().finish()
                }
            )
        }
    }

    override fun getNavigateId(): Int = R.id.homeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, unlike the view setup in onViewCreated, which repeats
        // whenever the view is recreated.
        clickSendOrReceiveVM.enterMain()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // One second after view creation, the six main page views are built through the view
        // model. The process-wide ViewRegistry.isPreloaded flag makes this happen at most once,
        // even for later HomeFragment views.
        Handler().postDelayed({
            val model = mainViewModel
            // Preload the main page views only once
            if (!ViewRegistry.isPreloaded) {
                model.getMainFragmentView(inflater, container, savedInstanceState)
                model.getImageFragmentView(inflater, container, savedInstanceState)
                model.getVideoFragmentView(inflater, container, savedInstanceState)
                model.getApkFragmentView(inflater, container, savedInstanceState)
                model.getMusicFragmentView(inflater, container, savedInstanceState)
                model.getExplorerFragmentView(inflater, container, savedInstanceState)
                PerformanceTracer.trace(1.1)
                ViewRegistry.isPreloaded = true
            }
        }, 1000)
        // A cached view gets its alpha reset to 1 and is returned without inflating again.
        rootView?.let {
            it.alpha = 1f
            return rootView
        }
        rootView = super.onCreateView(inflater, container, savedInstanceState)
        return rootView
    }

    override fun onDestroyView() {
        // Stops a pending shareFileTask from firing after the view is gone.
        mainHandler.removeCallbacks(shareFileTask)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Delayed by 500 ms and reported only once the main page has been entered. Resumes before
        // that produce no "main" page event.
        Handler().postDelayed({
            if (isEnterMain) {
                StatisticsReporter.reportPage("main")
            }
        }, DELAY_MILLIS)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the flag lets a recreated fragment skip the splash when permissions are already
        // granted.
        outState.putBoolean(IS_START_SPLASH, mainViewModel.isStartSplash)
        Logger2.debug(TAG, "onSaveInstanceState called...")
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null LiveData value counts as not granted.
        isInitData = if (corePermissionHelper.permissionGranted.value == true) {
            true
        } else {
            false
        }
        initData()
        initLiveData()
        initListener()
        // This must run before checkToSplash, which reads isStartSplash. With no saved state, the
        // view model's current value is kept.
        savedInstanceState?.getBoolean(IS_START_SPLASH, false)?.apply {
            mainViewModel.isStartSplash = this
        }
        checkToSplash()
        // Runs after the splash decision, so the delayed jump to the main page can follow a fresh
        // start or a restore.
        checkShareFileList()
        checkAppInstalledViewModel.checkOther01Installed()
        checkAppInstalledViewModel.checkWhatsAppInstalled()
    }

}
