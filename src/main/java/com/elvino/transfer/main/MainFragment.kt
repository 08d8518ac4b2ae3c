/*
 * Runs the main file-picking screen: a tabbed ViewPager2 of file categories, a bottom bar that
 * counts the selected files and starts a send, and a toggled panel that lists the current
 * selection. Selection changes flow from SenderFileSelectedViewModel's LiveData into
 * updateFileCount, which restyles the bar and switches sender mode on when the first file is
 * picked. The send button, files shared in from other apps (ShareFileTask) and the settings
 * callback all end in handleSenderClick or navigation to the permission, personal, transfer or
 * search screens. State is kept in activity-scoped ViewModels and in the static
 * TransferStateHolder, which onDestroy reads for statistics and then resets. Deep links are
 * applied once per isFirst cycle of DbLinkViewModel.
 */
package com.elvino.transfer.main

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.viewpager2.widget.ViewPager2
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.adapter.MainFragmentStateAdapter
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.DbLinkViewModel
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.ReceiveRedPointViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.main.viewmodel.ShareFileViewModel
import com.elvino.transfer.sender.viewmodel.SenderModeViewModel
import com.elvino.transfer.share.InviteInstallViewModel
import com.elvino.transfer.widget.TabLayoutFrameLayout
import app.connectivity.PermissionGroups
import app.lib.core.connectivity.SplashController
import app.transfer.receive.ReceiveSettingLauncher
import app.sender.nav.SenderSettingLauncher
import app.common.DisplayUtils
import app.common.AppContext
import app.common.StatisticsReporter
import app.transfer.navigation3.MainToPermissionAction
import app.transfer.navigation3.MainToPersonalAction
import app.transfer.navigation3.TransferStateHolder
import app.deeplink.DeepLinkParser
import app.deeplink.DbLinkEntity
import app.activation.state.Logger2
import app.transfer.TransferController
import app.share.core.transfer.analytics.AnalyticsConfig
import app.kit.android.ui.view.click.ext.onClick
import app.data.dao.ThumbnailRepository
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import kotlinx.android.synthetic.main.frag_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainFragment : BaseFragment(R.layout.frag_main) {

    /**
     * Each ViewModel here comes from the activity's ViewModelProvider, so it is shared with other
     * fragments of the same activity; the lazy delegate delays the lookup until first use, when
     * the fragment is attached.
     */
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }
    private val shareFileViewModel: ShareFileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ShareFileViewModel::class.java)
    }
    private val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }
    private val senderModeViewModel: SenderModeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderModeViewModel::class.java)
    }
    private val receiveRedPointViewModel: ReceiveRedPointViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ReceiveRedPointViewModel::class.java)
    }
    private val userProfileViewModel: UserProfileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(UserProfileViewModel::class.java)
    }
    private val clickSendOrReceiveVM: ClickSendOrReceiveVM by lazy {
        ViewModelProvider(requireActivity()).get(ClickSendOrReceiveVM::class.java)
    }
    private val dbLinkViewModel: DbLinkViewModel by lazy {
        ViewModelProvider(requireActivity()).get(DbLinkViewModel::class.java)
    }
    private var selectFileFragment: SelectFileFragment? = null
    /**
     * Size of the selection seen on the previous update, used by updateFileCount to spot growth
     * and the change from zero to non-zero.
     */
    var lastFileCount = 0
    var rootView: View? = null
    /**
     * Handed to each new SelectFileFragment so the panel can close itself; it reports the close
     * and then removes the panel the same way the toggle does.
     */
    private val onRemoveFragmentListener = object : OnRemoveFragmentListener {

        override fun onRemove() {
            StatisticsReporter.instance.reportClick("send_close_selected_file", pageName(), null)
            removeSelectFileFragment()
        }

    }
    private val inviteInstallViewModel: InviteInstallViewModel by lazy {
        ViewModelProvider(requireActivity()).get(InviteInstallViewModel::class.java)
    }
    /**
     * The sender launcher reports through onSenderSettingLaunchListener, which initListener
     * attaches; the callbacks hold this fragment and act only once it is resumed.
     */
    private val senderSettingLauncher = SenderSettingLauncher(this)
    private val onSenderSettingLaunchListener = SenderSettingCallback(this)
    private val receiveSettingLauncher = ReceiveSettingLauncher(this)
    private val onReceiveSettingLaunchListener = ReceiveSettingCallback(this)

    override fun getNavigateId(): Int = R.id.mainFragment

    override fun pageName(): String = "main"

    /**
     * Main-looper handler used only to post ShareFileTask after a delay; onDestroyView clears it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val shareFileTask = ShareFileTask()

    /**
     * Last page chosen by the user; it starts at -1 and survives view recreation, so initData
     * forces the default page only the first time.
     */
    private var pageSelectedPosition = -1

    private val onPageChangeCallBack: ViewPager2.OnPageChangeCallback = object :
        ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // Keeps the offset passed to the tab indicator between 0 and 1, so 1.2 becomes 1f and
            // -0.1 becomes 0f.
            var tempTabPositionOffset = positionOffset
            if (tempTabPositionOffset > 1) {
                tempTabPositionOffset = 1f
            }
            if (tempTabPositionOffset < 0) {
                tempTabPositionOffset = 0f
            }
            tabLayout.onPageScrolled(position, tempTabPositionOffset)
        }

        override fun onPageSelected(position: Int) {
            // Saved before anything else so a later initData on the same instance sees a real page
            // and does not jump back to the default.
            pageSelectedPosition = position
            super.onPageSelected(position)
            tabLayout.updateTabIcons(position)

            val params = linkedMapOf<String, String>()
            params["act"] = "$position"
            StatisticsReporter.instance.sendEvent("page_view", params)
        }
    }

    /**
     * View creation is delegated to MainViewModel, which inflates or supplies the layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = mainViewModel.getMainFragmentView(inflater, container, savedInstanceState)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks the main page as the default context in the shared holder before any view work
        // runs.
        TransferStateHolder.defaultType = "TYPE_MAIN_PAGE"
        StatisticsReporter.instance.reportSenderPage("show_select_file", null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger2.debug(TAG, "onViewCreated called..")
        // The flag is true only if a send was started earlier, so this reports the page again when
        // returning to a recreated view; initData clears the flag right after.
        if (TransferStateHolder.enabled) {
            StatisticsReporter.instance.reportSenderPage("show_select_file", null)
        }
        // initData must run before handleDbLink so the adapter exists when a deep link picks page
        // 4, which then overrides the default page 2.
        initLiveData()
        initListener()
        initData()
        handleDbLink()
        checkShareFileList()
        resetViewAlpha(view)
    }

    override fun onDestroy() {
        // When no send was started, reports whether the user left with a selection, using the
        // count saved by the observer or the exit dialog.
        if (!TransferStateHolder.enabled) {
            if (TransferStateHolder.count > 0) {
                StatisticsReporter.instance.reportSenderPage("select_file", null)
            } else {
                StatisticsReporter.instance.reportSenderPage("unselect_file", null)
            }
        }
        inviteInstallViewModel.deleteBluetoothShareApk()
        super.onDestroy()
        // Resets the shared holder and sets isFirst back to true so the next MainFragment handles
        // the activity's deep link again.
        TransferStateHolder.enabled = false
        TransferStateHolder.count = 0
        dbLinkViewModel.isFirst.value = true
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // Drops the adapter and callback so pages are released with the view, and cancels any
        // pending ShareFileTask so it cannot fire against a destroyed view.
        viewPager.adapter = null
        viewPager.unregisterOnPageChangeCallback(onPageChangeCallBack)
        removeSelectFileFragment()
        mainViewModel.isEnterMainLiveData.value = false
        mainHandler.removeCallbacks(shareFileTask)
        super.onDestroyView()
    }

    /**
     * When files were shared in, waits until resumed and then schedules ShareFileTask after
     * DELAY_MILLIS (500 ms); removing first leaves at most one pending task.
     */
    private fun checkShareFileList() {
        if (shareFileViewModel.getShareBaseFileList().isNotEmpty()) {
            lifecycleScope.launchWhenResumed {
                mainHandler.removeCallbacks(shareFileTask)
                mainHandler.postDelayed(shareFileTask, DELAY_MILLIS)
            }
        }
    }

    private fun initData() {
        TransferStateHolder.enabled = false
        DisplayUtils.setNavigationBarColor(requireActivity(), R.color.colorPrimary)

        // The adapter gets its data from getTabTitleList, and the tab strip is filled from the
        // same list.
        val adapter = MainFragmentStateAdapter(childFragmentManager, lifecycle)
        viewPager.adapter = adapter
        adapter.setData(mainViewModel.getTabTitleList())
        val tabTitleList = mainViewModel.getTabTitleList()
        // Icon pairs are listed in the order music, video, picture, apk, file; the default page 2
        // and the deep-link page 4 index into this same order.
        val selectImages = arrayListOf<Int>().apply {
            add(R.mipmap.icon_nav_music_check)
            add(R.mipmap.icon_nav_video_check)
            add(R.mipmap.icon_nav_picture_check)
            add(R.mipmap.icon_nav_apk_check)
            add(R.mipmap.icon_nav_file_check)
        }
        val unSelectImages = arrayListOf<Int>().apply {
            add(R.mipmap.icon_nav_music_uncheck)
            add(R.mipmap.icon_nav_video_uncheck)
            add(R.mipmap.icon_nav_picture_uncheck)
            add(R.mipmap.icon_nav_apk_uncheck)
            add(R.mipmap.icon_nav_file_uncheck)
        }
        // Clearing before addAll keeps the lists from growing each time the view is rebuilt.
        tabLayout.titles.clear()
        tabLayout.selectImages.clear()
        tabLayout.unSelectImages.clear()
        tabLayout.titles.addAll(tabTitleList)
        tabLayout.selectImages.addAll(selectImages)
        tabLayout.unSelectImages.addAll(unSelectImages)
        tabLayout.refreshTabs()
        tabLayout.setOnItemTabListener(object : TabLayoutFrameLayout.OnItemTabListener {
            override fun onItemTabClick(tab: View, position: Int) {
                viewPager?.setCurrentItem(position, true)
            }
        })
        viewPager.offscreenPageLimit = 1
        // On the first view only, opens page 2 without animation and lights its tab icon directly,
        // because no page callback is registered yet.
        if (pageSelectedPosition == -1) {
            viewPager.setCurrentItem(2, false)
            tabLayout.updateTabIcons(2)
        }
        // Unregistering first leaves this ViewPager with only one registration of the callback.
        viewPager.unregisterOnPageChangeCallback(onPageChangeCallBack)
        viewPager.registerOnPageChangeCallback(onPageChangeCallBack)
        // Gives the thumbnail repository the shared UserProfileViewModel instance.
        ThumbnailRepository.userProfileViewModel = userProfileViewModel
    }

    private fun initListener() {
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener
        // Search reports a different event in sender mode than in normal mode, but both branches
        // go to the search screen.
        barSearchIv.onClick {
            if (senderModeViewModel.isInSenderMode()) {
                StatisticsReporter.instance.reportClick("send_enter_search", pageName(), null)
            } else {
                val params = linkedMapOf<String, String>()
                params["act"] = "main_search"
                StatisticsReporter.instance.sendEvent("act_click", params)
            }
            navigate(R.id.action_main_to_search)
        }

        sendCl.onClick {
            handleSenderClick()
        }

        boxClickAreaView.onClick {
            showSelectedFileListFragment()
        }

        barBackIv.onClick {
            barBackTvClickFunction()
        }
    }

    /**
     * Handles the back arrow and the hardware back key. In the transfer view it goes straight
     * back. If the selection panel is open, closing it uses up the press. Otherwise the user must
     * confirm an exit dialog, which saves the count for onDestroy, leaves sender mode, clears and
     * refreshes the selection, and then goes back.
     */
    fun barBackTvClickFunction() {
        if (senderModeViewModel.isEnterTransferView()) {
            onBackPressed()
        } else {
            if (checkRemoveSelectFileFragment()) {

            } else {
                StatisticsReporter.instance.reportClick("exit_send", pageName(), null)
                CustomDialog.showWhenResumed(this,
                    getString(R.string.dialog_exit_sender_title),
                    getString(R.string.dialog_exit_sender_content),
                    getString(R.string.dialog_exit_sender_positive),
                    getString(R.string.dialog_exit_sender_negative),
                    View.OnClickListener {
                        TransferStateHolder.count = senderFileSelectedViewModel.getFileCount()
                        senderModeViewModel.exitSenderMode()
                        senderFileSelectedViewModel.clearSelectFileList()
                        senderFileSelectedViewModel.refreshGlobal()
                        onBackPressed()
                    })
            }
        }
    }

    private fun initLiveData() {
        // Each selection change restyles the bottom bar; a non-empty list also stores its count in
        // TransferStateHolder for onDestroy's statistics.
        senderFileSelectedViewModel.getBaseFileListLiveData().safeObserve(viewLifecycleOwner,
            Observer { fileList ->
                fileList?.let {
                    updateFileCount(fileList.size)
                }
                if (fileList?.isNotEmpty() == true) {
                    TransferStateHolder.count = senderFileSelectedViewModel.getFileCount()
                }
            })

        // The root must be focusable in touch mode and hold focus, or the key listener below would
        // not receive the back key.
        fragmentRoot.isFocusableInTouchMode = true
        fragmentRoot.requestFocus()
        fragmentRoot.setOnKeyListener(View.OnKeyListener { v, keyCode, event -> // 监听返回，自定义操作
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                barBackTvClickFunction()
                return@OnKeyListener true
            }
            false
        })
        SplashController.splashLiveData.safeObserve(viewLifecycleOwner, SplashStateObserver)
    }

    /**
     * Consumes a finished splash event. When the pair's Boolean is true it reports the connection
     * type, cancels the pending splash runnable, marks it dismissed and clears its type. It then
     * sets the LiveData to null so a new observer does not replay the event, and null values are
     * ignored here.
     */
    object SplashStateObserver : Observer<Pair<String, Boolean>?> {
        override fun onChanged(value: Pair<String, Boolean>?) {
            value?.let {
                if (it.second) {
                    when (it.first) {
                        "TYPE_WIFI" -> StatisticsReporter.instance.reportWifiConnect("wifi_splash")
                        "TYPE_MOBILE" -> StatisticsReporter.instance.reportWifiConnect("mobile_splash")
                    }
                    SplashController.handler.removeCallbacks(SplashController.splashRunnable)
                    SplashController.isDismissed = true
                    SplashController.splashRunnable.type = ""
                    SplashController.splashLiveData.value = null
                }
            }
        }
    }

    /**
     * Two routes, both needing at least one selected file. If the transfer view is already open
     * and TransferController is enabled, the files go out directly to all users, and the user is
     * taken to the transfer screen. Otherwise senderSettingLauncher checks settings, and
     * SenderSettingCallback then opens the permission page.
     */
    private fun handleSenderClick() {
        if (senderModeViewModel.isEnterTransferView() && TransferController.enabled) {
            if (senderModeViewModel.isEnterTransferView()) {
                clickSendOrReceiveVM.sorClick()
                if (senderFileSelectedViewModel.getFileCount() > 0) {
                    TransferStateHolder.enabled = true
                    StatisticsReporter.instance.reportSenderPage("click_sender", null)
                    // Replaces the click handler with an empty one so further taps do nothing
                    // while this send runs.
                    sendCl.onClick { }
                    GlobalScope.launch {
                        launch(Dispatchers.IO) {
                            // The send runs on the IO dispatcher and its result code is handled on
                            // Main, where success is reported and an empty file or empty user
                            // shows a toast.
                            val sendCode =
                                senderFileSelectedViewModel.sendFileToAllUser(userProfileViewModel)
                            launch(Dispatchers.Main) {
                                when (sendCode) {
                                    SenderFileSelectedViewModel.SEND_SUCCESS -> {
                                        val params = linkedMapOf<String, String>()
                                        params["act"] = "continue_send_success"
                                        params["orderid"] = AnalyticsConfig.orderId
                                        params["source_path"] = "${AnalyticsConfig.sourcePath}"
                                        StatisticsReporter.instance.sendEvent("act_click", params)
                                    }
                                    SenderFileSelectedViewModel.SEND_FAIL_EMPTY_FILE -> if (isAdded) {
                                        Toast.makeText(
                                            requireContext(),
                                            getString(R.string.toast_cannot_send_empty_file),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    SenderFileSelectedViewModel.SEND_FAIL_EMPTY_USER -> if (isAdded) {
                                        Toast.makeText(
                                            requireContext(),
                                            getString(R.string.toast_cannot_send_empty_user),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                                // Reached for every result code, including the failure codes.
                                navigate(ActionOnlyNavDirections(R.id.action_main_to_transfer))
                            }
                        }
                    }
                } else {
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.text_please_select_file),
                        Toast.LENGTH_SHORT
                    ).show()
                    StatisticsReporter.instance.reportClick("send_no_select_file", pageName(), null)
                }
            }
        } else {
            clickSendOrReceiveVM.sorClick()
            if (senderFileSelectedViewModel.getFileCount() > 0) {
                TransferStateHolder.enabled = true
                StatisticsReporter.instance.reportSenderPage("click_sender", null)
                senderSettingLauncher.checkSettingLaunch(
                    childFragmentManager,
                    "TYPE_SENDER",
                    senderModeViewModel.isTransPageExist(),
                    pageName()
                )
            } else {
                Toast.makeText(
                    requireActivity(),
                    getString(R.string.text_please_select_file),
                    Toast.LENGTH_SHORT
                ).show()
                StatisticsReporter.instance.reportClick("send_no_select_file", pageName(), null)
            }
        }
    }

    /**
     * Calls handleSenderToPermissionPage for any check result, but waits until the fragment is
     * resumed so navigation does not happen while it is in the background.
     */
    open class SenderSettingCallback(val fragment: MainFragment) :
        SenderSettingLauncher.SettingCheckListener {
        override fun onCheckResult(success: Boolean) {
            fragment.lifecycleScope.launchWhenResumed {
                fragment.handleSenderToPermissionPage()
            }
        }
    }

    fun handleSenderToPermissionPage() {
        navigate(MainToPermissionAction("TYPE_SENDER", "STATE_NORMAL"))
    }

    /**
     * Reports the selection after a share-in: total count and size, plus counts for type codes 0
     * to 4 under the keys shown, and the package resolved for the share.
     */
    private fun handleShareSelectFileStatistic() {
        val shareType =
            ShareFileViewModel.resolveSharePackageName(
                requireActivity(),
                null
            )
        val params = linkedMapOf<String, String>()
        params["total_num"] = "${senderFileSelectedViewModel.getFileCount()}"
        params["total_size"] = "${senderFileSelectedViewModel.getTotalSize()}"
        params["pic_num"] = "${senderFileSelectedViewModel.getNumByType(0)}"
        params["video_num"] = "${senderFileSelectedViewModel.getNumByType(1)}"
        params["c4"] = "${senderFileSelectedViewModel.getNumByType(2)}"
        params["c1"] = "${senderFileSelectedViewModel.getNumByType(3)}"
        params["ext0"] = "${senderFileSelectedViewModel.getNumByType(4)}"
        params["item_type"] = shareType
        StatisticsReporter.instance.reportSenderPage("share_select_file", params)
    }

    /**
     * Like SenderSettingCallback, it defers to handleReceiveToPermissionPage until resumed,
     * whatever the result is.
     */
    open class ReceiveSettingCallback(val fragment: MainFragment) : ReceiveSettingLauncher.ResultCallback {
        override fun onResult(success: Boolean) {
            fragment.lifecycleScope.launchWhenResumed {
                fragment.handleReceiveToPermissionPage()
            }
        }
    }

    fun handleReceiveToPermissionPage() {
        val params = linkedMapOf<String, String>()
        params["item_type"] = "receive"
        StatisticsReporter.instance.reportReceivePage("click_receive", params)
        // Stores the receive click time in MainViewModel's shared static field.
        MainViewModel.receiveClickTime = SystemClock.elapsedRealtime()
        // The first receive ever on this install goes to the personal info page and sets the flag,
        // using a synchronous commit so it is saved before navigating. Every later receive goes to
        // the permission page with TYPE_RECEIVE.
        if (!AppContext.getContext().getSharedPreferences(
                "spfile",
                Context.MODE_PRIVATE
            )
                .getBoolean("key_show_personal_info", false)
        ) {
            AppContext.getContext().getSharedPreferences(
                "spfile",
                Context.MODE_PRIVATE
            )
                .edit()
                .putBoolean("key_show_personal_info", true).commit()
            navigate(MainToPersonalAction(true))
        } else {
            navigate(
                MainToPermissionAction(
                    "TYPE_RECEIVE",
                    "STATE_NORMAL"
                )
            )
        }
    }

    /**
     * Returns whether the panel field was set before the call, so the caller knows the back press
     * was used to close it.
     */
    private fun checkRemoveSelectFileFragment(): Boolean {
        val wasOpen = selectFileFragment != null
        if (wasOpen) {
            removeSelectFileFragment()
        }
        return wasOpen
    }

    private fun removeSelectFileFragment(): Boolean {
        // Looks the panel up by tag, not by the field, so it is found even when the field is null.
        // commitAllowingStateLoss lets this run after state is saved, as it can from
        // onDestroyView.
        val findFragment: Fragment? = childFragmentManager.findFragmentByTag(SELECT_FILE_FRAGMENT_TAG)
        var bool = false
        if (findFragment != null) {
            childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.alpha_in,
                    R.anim.alpha_out,
                    R.anim.alpha_in,
                    R.anim.alpha_out
                )
                .remove(findFragment).commitAllowingStateLoss()
            bool = true
        }
        // The field is cleared even when no fragment was found, so the next showSelectFileFragment
        // opens a new panel.
        selectFileFragment = null
        return bool
    }

    /**
     * Toggles the panel: with no panel it shows the container and puts a new SelectFileFragment in
     * bottomUpFl under the tag, otherwise it removes it. Both directions use the same fade
     * animations and report open or close.
     */
    private fun showSelectFileFragment() {
        if (selectFileFragment == null) {
            bottomUpFl.visibility = View.VISIBLE
            selectFileFragment = SelectFileFragment()
            selectFileFragment?.onRemoveFragmentListener = onRemoveFragmentListener
            childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.alpha_in,
                    R.anim.alpha_out,
                    R.anim.alpha_in,
                    R.anim.alpha_out
                )
                .replace(R.id.bottomUpFl, selectFileFragment!!, SELECT_FILE_FRAGMENT_TAG)
                .commitAllowingStateLoss()
            StatisticsReporter.instance.reportClick("send_open_selected_file", pageName(), null)
        } else {
            removeSelectFileFragment()
            StatisticsReporter.instance.reportClick("send_close_selected_file", pageName(), null)
        }
    }

    fun showSelectedFileListFragment() {
        // With an empty selection a tap on the box does nothing, whether or not the panel is open.
        if (senderFileSelectedViewModel.getSelectFileList().isNotEmpty()) {
            showSelectFileFragment()
        }
    }

    /**
     * For example, going from 2 to 3 files plays the counter animation, going from 0 to 1 also
     * enters sender mode, and going to 0 hides the label, dims the counter to 0.3 and the send
     * button to 0.4.
     */
    private fun updateFileCount(fileCount: Int) {
        if (fileCount > lastFileCount) {
            if (!selectFileCountView.isAnimating) {
                selectFileCountView.playAnimation()
                selectFileCountView.alpha = 1f
            }
        }
        if (fileCount > 0 && lastFileCount == 0) {
            senderModeViewModel.enterSenderMode(this)
        }
        val fileCountStr = "$fileCount"
        // The count label is updated only while the normal bottom bar is visible; the send button
        // is restyled in every case.
        if (normalBottomCl.visibility == View.VISIBLE) {
            selectFileCountTv.visibility = if (fileCount > 0) View.VISIBLE else View.INVISIBLE
            selectFileCountTv.text = fileCountStr
            selectFileCountView.alpha = if (fileCount > 0) 1f else 0.3f
        }
        // Saved before the button styling so the next call compares against this count.
        lastFileCount = fileCount
        if (fileCount > 0) {
            sendTv.alpha = 1f
            sendCl.setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            sendTv.alpha = 0.4f
            sendCl.setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    interface OnRemoveFragmentListener {
        fun onRemove()
    }

    private fun handleDbLink() {
        // Runs only while isFirst is not false, so the deep link is applied once until onDestroy
        // resets the flag.
        if (dbLinkViewModel.isFirst.value == false) {
            return
        }
        val intent = requireActivity().intent
        // Parses the activity's launch intent, returning early when Logger2.isNull reports the
        // result.
        val dbLinkEntity: DbLinkEntity? = DeepLinkParser.parse(intent)
        if (Logger2.isNull(dbLinkEntity)) {
            return
        }
        // Publishes the entity for other observers; path "/main" with target "explorer" also
        // jumps, without animation, to page 4.
        dbLinkViewModel.dbLinkEntityLiveData.value = dbLinkEntity!!
        if ("/main" == dbLinkEntity.path && "explorer" == dbLinkEntity.target) {
            viewPager?.setCurrentItem(4, false)
        }

        dbLinkViewModel.isFirst.value = false
    }

    /**
     * Runs on the main looper after the delay and checks again that the view exists and the
     * fragment is resumed, because the state may have changed since it was posted. It adds the
     * shared files to the selection with source "share_file". It then reports and sends as if the
     * user had tapped send, and releases the share list so it is not selected again. If nothing
     * ends up selected, the share list is kept.
     */
    inner class ShareFileTask : Runnable {
        override fun run() {
            if (fragmentRoot != null && isResumed) {
                val shareFileList = shareFileViewModel.getShareBaseFileList()
                if (shareFileList.isNotEmpty()) {
                    senderFileSelectedViewModel.selectFileList(
                        shareFileList,
                        "share_file"
                    )
                    if (senderFileSelectedViewModel.getFileCount() > 0) {
                        handleShareSelectFileStatistic()
                        if (PermissionGroups.isPageReady("TYPE_SENDER"))
                            StatisticsReporter.instance.reportSenderPage("share_file_safe", null)
                        handleSenderClick()
                        shareFileViewModel.release()
                    }
                }
            }
        }

    }

    companion object {
        const val TAG = "MainFragment"
        const val IS_START_SPLASH = "IS_START_SPLASH"
        /**
         * Delay in milliseconds before ShareFileTask runs.
         */
        const val DELAY_MILLIS = 500L
        /**
         * Tag used both to add and to find the selection panel in the child FragmentManager.
         */
        private const val SELECT_FILE_FRAGMENT_TAG = "SelectFileFragment"
    }
}
