/*
 * Hosts the app's bottom-tab navigation and routes incoming share intents into it. onCreate wires
 * things in a fixed order: the nav controller is found first, then the tab and destination
 * listeners are attached to it, then the LiveData observers are set up. Tab taps go through
 * isExist, which reuses a destination already on the back stack, and then handleNav. Bottom-bar
 * visibility depends on three things: the destination listener, isTabClickMode, and ViewModel
 * signals relayed through VisibilityObserver. consumedIntent is shared by onNewIntent, onResume
 * and the saved state, and makes sure the launch intent is handled once.
 */
package com.elvino.transfer.main

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.elvino.share.transfer.R
import com.elvino.transfer.apk.viewmodel.InstalledApkViewModel
import com.elvino.transfer.logic.VidFileReader
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.main.viewmodel.ShareFileViewModel
import com.elvino.transfer.model.ApkFile
import app.apk.VidManager
import app.activation.contract.ActivationListener
import app.activation.state.Logger2 as Logger
import app.analytics.TrackingHelper
import app.common.AppContext
import app.common.SdcardCheckTask
import app.common.StatisticsReporter
import app.common.DisplayUtils
import app.common.util.JsonUtils
import app.data.dao.TransferRecordCleaner
import app.transfer.navigation3.BottomTabVisibilityCoroutine
import app.transfer.navigation3.NavigateHomeCoroutine
import lib.app.core.audio.ThreadPoolHolder
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.LinkedHashMap

class MainActivity : AppCompatActivity() {


    /**
     * Set once the launch intent is handled in onResume, so later resumes skip it. It is saved in
     * instance state so a recreated activity does not handle it again. onNewIntent sets it.
     */
    private var consumedIntent = false

    //确保 当前是底部tab点击切换的 不做动画。 因为底部tab切换 会唤醒 navB 跳转动画
    var isTabClickMode = false

    /**
     * The ViewModels below are lazily created with the activity as scope, so fragments that ask
     * for the activity's scope get the same instances.
     */
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(this).get(MainViewModel::class.java)
    }


    private val shareFileViewModel: ShareFileViewModel by lazy {
        ViewModelProvider(this).get(ShareFileViewModel::class.java)
    }


    val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(this).get(
            SenderFileSelectedViewModel::class.java
        )
    }


    val installedApkViewModel: InstalledApkViewModel by lazy {
        ViewModelProvider(this).get(
            InstalledApkViewModel::class.java
        )
    }

    /**
     * Stays null until initBottomNavigationBar runs. Every use is null-safe, so a call made before
     * then does nothing.
     */
    var navController: NavController? = null

    //竞品包名
    var packageNames: List<String> = arrayListOf<String>(
        "com.lenovo.anyshare.gps",
        "cn.xender",
        "com.sharekaro.app",
        "com.sharekaro.shareit",
        "share.sharekaro.pro",
        "copydata.cloneit",
        "file.manager.filemanager.browser.files",
        "com.jzz.the.it.solutions.share.all.filetransfer.sharing",
        "torrent.hd.movies",
        "com.sharingfile.fast.filetransfer",
        "sharefiles.sharemusic.shareapps.filetransfer",
        "com.xlab.xdrop",
        "com.Shareitapplication.shareit",
        "com.dailgon.JioShare",
        "com.shareTo.fast.file.sharing.apps.music.documents.transfer",
        "com.genonbeta.sharey",
        "com.bs.sendit.files.transfer.share.shareit",
        "com.xiaomi.midrop",
        "com.share.files.music.apps.transfer.sharein",
        "com.omglab.supershare",
        "tenm.indxender.indianshareapp",
        "com.sendkaro.android",
        "com.sharein.filetransfer",
        "com.genonbeta.IndianShare",
        "com.mxtech.videoplayer.share",
        "com.onshare.filetransfer",
        "com.share.sharing.shareit.sharefiles.filetransfer.shareall.all.shareapps.free",
        "com.reliance.jio.jioswitch",
        "com.pridegames.shareitindia",
        "com.share.it.shareit.sharekaro.share_it.shareit"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        Logger.info(TAG, "onCreate called...")

        // A recreated activity restores the flag, so onResume does not handle the original launch
        // intent a second time.
        savedInstanceState?.let {
            consumedIntent = it.getBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT)
        }

        Logger.getService(
            ActivationListener::class.java
        ).onStart()

        // The SD card check runs 4000 ms after creation on the main looper. It is not cancelled if
        // the activity is destroyed first.
        Handler(Looper.getMainLooper()).postDelayed(SdcardCheckTask(this),4000)

        statisticInstallApp()

        // This must run before initListener, which attaches the destination listener to
        // navController. If the order is swapped, that listener is silently never added.
        initBottomNavigationBar()

        initListener()

        initLiveData()

        VidManager.submitPullUp(this)
    }

    override fun onDestroy() {
        Logger.info(TAG, "onDestroy called...")
        super.onDestroy()


        Logger.getService(
            ActivationListener::class.java
        ).onStop()

        // The shared executor is shut down and cleared when this activity is destroyed.
        ThreadPoolHolder.executor?.shutdown()
        ThreadPoolHolder.executor = null

        mainViewModel.resetView()
    }

    /**
     * setIntent is not called, so getIntent() in onResume still returns the launch intent. Setting
     * consumedIntent here stops onResume from handling that older intent after this newer one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        mainViewModel.enterEditMode(false)

        Logger.info(TAG, "onNewIntent called...")

        //接收分享过来的文件
        shareFileViewModel.handleShareFileIntent(intent)

        //已处理
        consumedIntent = true

        navController?.apply {
            VidFileReader().gotoVidPage(
                intent,
                this@MainActivity,
                this,
                mainViewModel,
                senderFileSelectedViewModel
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // The launch intent is handled only if hasTaskFlag is false for it and it has not been
        // consumed yet. The flag is set before any handling, so a later resume never repeats the
        // work.
        if (!(DisplayUtils.hasTaskFlag(getIntent()) || consumedIntent)) {
            consumedIntent = true

            //接收分享过来的文件
            shareFileViewModel.handleShareFileIntent(intent)

            navController?.apply {
                VidFileReader().gotoVidPage(
                    getIntent(),
                    this@MainActivity,
                    this,
                    mainViewModel,
                    senderFileSelectedViewModel
                )
            }
        }

        // Runs on every resume in GlobalScope, so the cleanup keeps going after the activity is
        // gone.
        GlobalScope.launch(Dispatchers.IO) {
            TransferRecordCleaner.removeMissingTransferFiles()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        Logger.info(TAG, "onSaveInstanceState called...")

        outState.putBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT, consumedIntent)
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()

        Logger.debug(TAG, "onStop")
    }


    /**
     * Decides which bottom bar shows. Home and mine always show the tabs. On recent, isShow swaps
     * the tabs for the receive bar: for example, true gives tabs INVISIBLE and receive bar
     * VISIBLE. Any other destination hides both. INVISIBLE keeps each bar's layout space.
     */
    fun showBottomLayout(isShow: Boolean) {
        val id = navController?.currentDestination?.id
        if (id == R.id.homeFragment || id == R.id.mineFragment) {
            bottomTabBv.visibility = View.VISIBLE
            receiveBottomMainCl.visibility = View.INVISIBLE
        } else if (id == R.id.recentFragment) {
            if (isShow) {
                bottomTabBv.visibility = View.INVISIBLE
                receiveBottomMainCl.visibility = View.VISIBLE
            } else {
                bottomTabBv.visibility = View.VISIBLE
                receiveBottomMainCl.visibility = View.INVISIBLE
            }
        } else {
            bottomTabBv.visibility = View.INVISIBLE
            receiveBottomMainCl.visibility = View.INVISIBLE
        }
    }

    private fun initBottomNavigationBar() {
        //设置底部nav
        navController = supportFragmentManager.findFragmentById(R.id.bottomContainerFcv)
            .let { it as NavHostFragment }
            .navController

        navController?.apply {
            bottomTabBv.setupWithNavController(this)
        }

        //解决 BottomNavigationView 图标颜色变色
        bottomTabBv.itemIconTintList = null

        //file manager 底部tab红点 能否正常消失和展示
        val isShow = AppContext.context.getSharedPreferences(
            "spfile", Context.MODE_PRIVATE
        ).getBoolean("show_file_red_point", true)

        // The red dot is shown until the recent tab is first opened, because handleNav stores
        // false under the same key.
        if (isShow) {
            val badge = bottomTabBv.getOrCreateBadge(R.id.recentFragment)
            badge.isVisible = true
        }
    }

    private fun initListener() {
        // Setting this listener replaces the selection handling installed by
        // setupWithNavController, so navigation happens only through isExist and handleNav.
        // Returning true marks the tapped item as selected.
        bottomTabBv.setOnNavigationItemSelectedListener { menuItem ->
            //非按压tab
            isTabClickMode = true

            // If the destination is current or already on the back stack, isExist has already
            // popped back to it. Only otherwise is a new navigation made.
            if (!isExist(menuItem.itemId)) {
                handleNav(menuItem)
            }

            //node_id、page
            StatisticsReporter.instance.reportClick(
                "main_tab_click", "main", null
            )
            //打开菜单
            if (menuItem.itemId == R.id.mineFragment) {
                StatisticsReporter.instance.sendEvent(
                    "open_menu",
                    LinkedHashMap<String, String>().apply {
                        put("c1", 1.toString())
                    })
            }

            return@setOnNavigationItemSelectedListener true
        }

        //适配 底部按钮 和 padding
        val bottomPadding: Int = bottomTabBv.paddingBottom
        // Captured before any insets arrive, so the system inset is added to it once per pass and
        // not on top of an earlier one.
        bottomTabBv.setOnApplyWindowInsetsListener(
            BottomPaddingInsetsListener(bottomPadding)
        )

        //主要监听 上面4个页面，去其他页面 bottomTabBv 不显示
        navController?.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                // These four tab destinations re-attach the long-click listeners each time one is
                // reached. The bar fades in only when the change did not come from a tab tap.
                R.id.downloadFragment,
                R.id.homeFragment,
                R.id.recentFragment,
                R.id.mineFragment,
                -> {

                    handleTabLongClick()
                    if (!isTabClickMode) {
                        showBottomNav()
                    }
                }
                else -> {
                    // Any other destination hides the bar and clears isTabClickMode, so the next
                    // return to a tab shows it again with the fade.
                    hideBottomNav()
                    isTabClickMode = false
                }
            }
        }
    }

    private fun initLiveData() {
        shareFileViewModel.shareBaseFileListLiveData.observe(
            this
        ) {
            // A non-empty shared file list triggers NavigateHomeCoroutine, which waits until the
            // activity is resumed. A null or empty list is ignored.
            if (!it.isNullOrEmpty()) {
                lifecycleScope.launchWhenResumed {
                    NavigateHomeCoroutine(this, MainActivityNavigationObserver(this@MainActivity)).invokeSuspend()
                }
            }
        }

        // Index 0 makes the observer toggle the divider and tabs. Index 1 forwards the value to
        // showBottomLayout.
        mainViewModel.hideBottomLayoutLiveData.observe(
            this,
            VisibilityObserver(0, this)
        )

        mainViewModel.enterEditMode.observe(
            this,
            VisibilityObserver(1, this)
        )


        mainViewModel.popToRecentLiveData.observe(this) {
            if (it == true) {
                if (!isExist(R.id.recentFragment)) {
                    navController?.navigate(
                        R.id.recentFragment
                    )
                }
                // The value is reset so the request acts once. The false it posts comes back to
                // this observer and is ignored.
                mainViewModel.popToRecentLiveData.value = false
            }
        }

        mainViewModel.popToHomeLiveData.observe(this) {
            if (it == true) {

                if (!isExist(R.id.homeFragment)) {
                    navController?.navigate(
                        R.id.homeFragment
                    )
                }

                mainViewModel.popToHomeLiveData.value = false
            }
        }

        // Tab visibility from the guide page is applied only after the guide_page_show_end
        // preference is true, and only once the activity is resumed.
        mainViewModel.isGuidePageShowEndLiveData.safeObserve(this) {
            if (it != null) {
                if (AppContext.context.getSharedPreferences(
                        "spfile", Context.MODE_PRIVATE
                    ).getBoolean("guide_page_show_end", false)
                ) {
                    lifecycleScope.launchWhenResumed {
                        BottomTabVisibilityCoroutine(
                            this,
                            MainActivityTabVisibilityObserver(this@MainActivity),
                            it
                        ).invokeSuspend()
                    }
                }
            }
        }
    }

    /**
     * Returns true when id is the current destination. Otherwise it pops the back stack down to
     * id, keeping id, and returns true only if id was on the stack. That pop is a side effect of
     * this check.
     */
    private fun isExist(id: Int): Boolean {
        if (navController?.currentDestination?.id == id) {
            return true
        }

        return navController?.popBackStack(id, false) ?: false
    }

    /**
     * Single-top navigation stops a second copy of a destination from being stacked on top of
     * itself.
     */
    private fun handleNav(item: MenuItem) {
        when (item.itemId) {
            R.id.downloadFragment -> {
                navController?.navigate(
                    R.id.downloadFragment,
                    null,
                    NavOptions.Builder().setLaunchSingleTop(true).build()
                )
            }
            R.id.homeFragment -> {
                navController?.navigate(
                    R.id.homeFragment,
                    null,
                    NavOptions.Builder().setLaunchSingleTop(true).build()
                )
            }
            R.id.recentFragment -> {

                StatisticsReporter.instance.sendEvent(
                    "act_click",
                    hashMapOf(
                        Pair("act", "file_manager_click")
                    )
                )

                val sp = AppContext.context.getSharedPreferences(
                    "spfile", Context.MODE_PRIVATE
                )
                // commit writes the preference synchronously, so the red dot stays cleared even if
                // the process ends right after.
                sp.edit().putBoolean("show_file_red_point", false).commit()
                val badge = bottomTabBv.getOrCreateBadge(R.id.recentFragment)
                badge.isVisible = false

                // The recent tab navigates through an action id, unlike the other tabs, which go
                // by destination id.
                navController?.navigate(
                    R.id.action_activity_to_recent,
                    null,
                    NavOptions.Builder().setLaunchSingleTop(true).build()
                )

            }

            R.id.mineFragment -> {
                navController?.navigate(
                    R.id.mineFragment,
                    null,
                    NavOptions.Builder().setLaunchSingleTop(true).build()
                )
            }
        }
    }

    /**
     * Child 0 is the menu view, and each item view is found by its menu item id. The download tab
     * gets no long-click listener.
     */
    private fun handleTabLongClick() {
        bottomTabBv.getChildAt(0).apply {
            this.findViewById<View>(R.id.homeFragment)
                .setOnLongClickListener(TabLongClickListener.homeLongClick)

            this.findViewById<View>(R.id.recentFragment)
                .setOnLongClickListener(TabLongClickListener.recentLongClick)

            this.findViewById<View>(R.id.mineFragment)
                .setOnLongClickListener(TabLongClickListener.mineLongClick)
        }
    }

    private fun hideBottomNav() {
        bottomTabBv.visibility = View.GONE
        dividerView.visibility = View.GONE
    }

    /**
     * The tab bar and divider each fade in from alpha 0 to 1 over 500 ms.
     */
    private fun showBottomNav() {
        bottomTabBv.visibility = View.VISIBLE
        dividerView.visibility = View.VISIBLE

        val bottomNavAnim =
            ObjectAnimator.ofFloat(
                bottomTabBv,
                "alpha",
                0f, 1.0f
            )

        bottomNavAnim.duration = 500
        bottomNavAnim.start()

        val divideAnim =
            ObjectAnimator.ofFloat(
                dividerView,
                "alpha",
                0f, 1.0f
            )
        divideAnim.duration = 500
        divideAnim.start()
    }

    /**
     * On an IO thread, the installed APK list is filtered down to names in packageNames. The event
     * then reports how many matched in c1, and logcontent carries the backtick-joined content
     * string encrypted by TrackingHelper.encryptAes. For example, two matching packages give c1 =
     * "2".
     */
    private fun statisticInstallApp() {
        GlobalScope.launch(Dispatchers.IO) {

            val apkModelList = installedApkViewModel.loadInstalledApkModelList()
            val apks = mutableListOf<ApkFile>().apply {
                apkModelList.forEach {
                    if (packageNames.contains(it.packageName)) {
                        add(it)
                    }
                }
            }

            val installPkgs: List<String> = apks.map {
                it.packageName
            }

            val content = "action=act_click" +
                    "`" +
                    "pkg_name=${JsonUtils.toJson(installPkgs)}"


            val extra = LinkedHashMap<String, String>().apply {
                put("c1", installPkgs.size.toString())
                put(
                    "logcontent", TrackingHelper.encryptAes("AES_KEY_16_BYTES", content)
                )
            }

            StatisticsReporter.instance.reportAction(
                "competitor_install", "main", extra
            )
        }
    }

    companion object {

        const val TAG = "MainActivity"

        const val SAVED_INSTANCE_STATE_CONSUMED_INTENT =
            "SAVED_INSTANCE_STATE_CONSUMED_INTENT"
    }
}
