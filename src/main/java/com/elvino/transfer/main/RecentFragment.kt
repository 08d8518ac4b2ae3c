/*
 * Shows the recent-files list and drives its edit and send modes. The inflated root view and the
 * RecentAdapter live in the companion object, so a new fragment instance for the same activity
 * reuses them. onCreateView rebuilds both when the activity's toString changes, and onDestroy
 * drops them once the activity is destroyed. onViewCreated registers LiveData observers first,
 * then listeners and the adapter, and then applies the current installed flags. Most observers are
 * RecentFragmentObserver instances picked by case number, while the bottom-bar click handlers are
 * separate listener classes that call back into this fragment's view models and launchers.
 */
package com.elvino.transfer.main

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.CheckAppInstalledViewModel
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.RecentFragmentVM
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.BaseRecentFragment
import com.elvino.transfer.recent.RecentAdapter
import com.elvino.transfer.view.DefineLoadMoreView
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import app.apk.VidManager
import app.sender.nav.SenderSettingLauncher
import app.common.AppContext
import app.common.StatisticsReporter
import app.transfer.navigation3.RecentToPermissionAction
import app.kit.android.ui.view.click.ext.onClick
import java.util.LinkedHashMap

class RecentFragment :
    BaseRecentFragment<RecentFragmentVM>(R.layout.frag_recent, RecentFragmentVM::class.java) {
    /**
     * Set on the way to the permission page or the permission description. onStop then turns edit
     * mode off once and clears the flag.
     */
    var exitEditModeOnStop = false

    companion object {
        /**
         * Kept across fragment instances so the same view is returned within one activity; checked
         * against activityRef in onCreateView.
         */
        private var rootView: View? = null
        /**
         * toString of the activity that built rootView; a different value means the cached view
         * and adapter belong to another activity.
         */
        private var activityRef: String = ""
        /**
         * Also read by NotifyAdapterRunnable and RecentFragmentObserver. It is null until
         * initListener creates it, and reset whenever rootView is rebuilt.
         */
        var mAdapter: RecentAdapter? = null
    }

    /**
     * Scoped to the activity, not the fragment, so edit-mode state and pageFrom outlive this
     * fragment's view.
     */
    val mainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    private val checkAppInstalledViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CheckAppInstalledViewModel::class.java)
    }

    internal fun updateOther01Installed(installed: Boolean?) {
        // Null means no check result yet, so the adapter keeps its current flag.
        if (installed == null) {
            return
        }
        val adapter = mAdapter
        // The full refresh runs only on a real change, e.g. false to true; repeating true does
        // nothing.
        if (adapter != null && adapter.isShowOther01 != installed) {
            adapter.isShowOther01 = installed
            adapter.notifyDataSetChanged()
        }
    }

    internal fun updateWhatsAppInstalled(installed: Boolean?) {
        // Same rule as updateOther01Installed, applied to the adapter's isShowWhatsApp flag.
        if (installed == null) {
            return
        }
        val adapter = mAdapter
        if (adapter != null && adapter.isShowWhatsApp != installed) {
            adapter.isShowWhatsApp = installed
            adapter.notifyDataSetChanged()
        }
    }

    private fun initLiveData() {
        // Every observer is bound to viewLifecycleOwner and is removed with the view.
        // onViewCreated calls this each time, so a reused rootView gets a fresh set.
        normalPermissionHelper.permissionLiveData.safeObserve(
            viewLifecycleOwner,
            RecentFragmentObserver(2, this)
        )

        checkAppInstalledViewModel.isOther01InstalledLiveData
            .observe(viewLifecycleOwner, RecentFragmentObserver(3, this))
        checkAppInstalledViewModel.isWhatsAppInstalledLiveData
            .observe(viewLifecycleOwner, RecentFragmentObserver(4, this))

        baseRecentFragmentVM.dataListLiveData.observe(viewLifecycleOwner) { dataList: List<FileGroup> ->
            mAdapter?.notifyDataSetChanged(dataList)
            // After a new list arrives the load-more footer is closed with more data still
            // allowed; hasMoreLiveData (case 6) then sets the actual value.
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).loadMoreFinish(false, true)
        }
        baseRecentFragmentVM.isLoadingLiveData
            .observe(viewLifecycleOwner, RecentFragmentObserver(5, this))
        baseRecentFragmentVM.hasMoreLiveData
            .observe(viewLifecycleOwner, RecentFragmentObserver(6, this))
        mainViewModel.enterEditMode.observe(
            viewLifecycleOwner,
            RecentFragmentObserver(7, this)
        )
        // The size of the selected-file map drives the title and the send button state through
        // updateFileCount.
        senderFileSelectedViewModel
            .baseFileListLiveData
            .safeObserve(viewLifecycleOwner) { map: Map<*, *> -> updateFileCount(map.size) }
        baseRecentFragmentVM
            .detailNavigatorLiveData
            .observe(viewLifecycleOwner) { navigator: Pair<Number, Bundle>? ->
                if (navigator == null) {
                    return@observe
                }
                val (uniqueId, param) = navigator
                // Navigation runs only when consumeNavigate accepts this id; LiveData replays its
                // last value to each new observer, and without the check that replay would
                // navigate again.
                if (baseRecentFragmentVM.consumeNavigate(uniqueId.toInt())) {
                    navigate(R.id.action_recent_to_media_detail, param)
                }
            }

        baseRecentFragmentVM
            .directionsNavigatorLiveData
            .observe(viewLifecycleOwner) { navigator: Pair<Number, NavDirections>? ->
                if (navigator == null) {
                    return@observe
                }
                val (uniqueId, param) = navigator
                if (baseRecentFragmentVM.consumeNavigate(uniqueId.toInt())) {
                    // Before leaving, edit mode is turned off and the selection cleared, so the
                    // destination is not reached with files still selected.
                    mainViewModel.enterEditMode(false) //退出编辑状态
                    senderFileSelectedViewModel.clearSelectFileList()
                    navigate(param)
                }
            }

        baseRecentFragmentVM.isDataEmptyLiveData
            .observe(viewLifecycleOwner, RecentFragmentObserver(0, this))
        // isLoadingLiveData is observed twice: case 5 drives the swipe spinner and case 1 the
        // rotating loading icon.
        baseRecentFragmentVM.isLoadingLiveData
            .observe(viewLifecycleOwner, RecentFragmentObserver(1, this))
    }

    /**
     * 编辑文件数量
     */
    private fun updateFileCount(fileCount: Int) {
        // Example: with 3 files selected the title shows the formatted selected_item text and the
        // send button is fully opaque; at 0 it returns to the category title, 0.4 alpha and the
        // disabled background.
        if (fileCount > 0) {
            requireView().findViewById<TextView>(R.id.titleTv).text =
                AppContext.getFormattedString(R.string.selected_item, fileCount)
            // sendTv and sendCl belong to the activity's layout, not this fragment's view, so they
            // are looked up through the window's decor view.
            requireActivity().window.decorView
                .findViewById<View>(R.id.sendTv).alpha = 1.0f
            requireActivity().window.decorView
                .findViewById<View>(R.id.sendCl).setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            requireView().findViewById<TextView>(R.id.titleTv).text =
                AppContext.getString2(R.string.title_category)
            requireActivity().window.decorView
                .findViewById<View>(R.id.sendTv).alpha = 0.4f
            requireActivity().window.decorView
                .findViewById<View>(R.id.sendCl).setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    internal fun handleSenderToPermissionPage() {
        // Set before navigating so that onStop, which runs as this page leaves, turns edit mode
        // off.
        exitEditModeOnStop = true
        navigate(RecentToPermissionAction("TYPE_RECENT_SENDER", "STATE_NORMAL"))
    }

    private fun initListener() {
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener
        senderSettingLauncher.launchListener = onBeforePermissionDescListener
        // The bottom bar is looked up in the activity. If the bar or any one button is missing,
        // that click listener is simply not attached.
        val bottomBar = activity?.window?.decorView?.findViewById<View>(R.id.receiveBottomMainCl)
        val deleteTv = bottomBar?.findViewById<View>(R.id.deleteCl)
        val shareTv = bottomBar?.findViewById<View>(R.id.shareCl)
        val sendTv = bottomBar?.findViewById<View>(R.id.sendCl)
        deleteTv?.onClick(DeleteClickListener(this))
        shareTv?.onClick(ButtonClickListener(0, this))
        sendTv?.onClick(ButtonClickListener(1, this))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                baseRecentFragmentVM.loadData(
                    isSilent = false,
                    isLoadFromStart = true
                )
            }
        requireView().findViewById<AppCompatImageView>(R.id.barClearIv).setOnClickListener {
            senderFileSelectedViewModel.clearSelectFileList()
            mainViewModel.enterEditMode(false)
        }
        // Adapter, layout manager and footer are set up only when mAdapter is null, which happens
        // with a freshly built rootView; a reused view already has them.
        if (mAdapter == null) {
            //初始化Adapter
            mAdapter = RecentAdapter(
                requireContext(),
                mainViewModel,
                senderFileSelectedViewModel,
                baseRecentFragmentVM
            )

            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(requireContext())
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).adapter = mAdapter

            val footerView = DefineLoadMoreView(requireContext())
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).addFooterView(footerView)
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).setLoadMoreView(footerView)
        }
        // Set on every call because the listener belongs to this fragment instance, while the
        // RecyclerView may have been created by an earlier one.
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
            .setLoadMoreListener(mLoadMoreListener)
        // Without permissions, checkPermission runs instead. Its result comes back through
        // permissionLiveData (case 2), which loads the data once permission is granted.
        if (normalPermissionHelper.hasPermissions(permissionArray)) {
            baseRecentFragmentVM.loadData(
                isSilent = true
            )
        } else {
            normalPermissionHelper.checkPermission(permissionArray)
        }
    }

    /**
     * 初始化页面
     */
    private fun initView() {
    }

    /**
     * Runs before the permission description is shown, so edit mode is left when this page stops.
     */
    private val onBeforePermissionDescListener = SenderSettingLauncher.LaunchListener {
        exitEditModeOnStop = true
    }

    private val onSenderSettingLaunchListener = SenderSettingLaunchListener(this)

    /**
     * Each load-more request from the footer asks the view model for the next page. Results come
     * back through dataListLiveData and hasMoreLiveData.
     */
    private val mLoadMoreListener: SwipeRecyclerView.LoadMoreListener = SwipeRecyclerView.LoadMoreListener {
        baseRecentFragmentVM.loadMore()
    }

    override fun getNavigateId(): Int {
        return R.id.recentFragment
    }

    override fun onBackPressed() {
        if (mainViewModel.enterEditMode.value == true) {
            //如果当前在编辑模式,则在返回时,退出编辑模式,并且取消文件的选中状态
            senderFileSelectedViewModel.unSelectAllFiles()
            mainViewModel.enterEditMode(false)
            return
        }

        val title = getString(R.string.dialog_exit_confirm)
        val message = getString(R.string.dialog_want_exit_elvino_content)
        val positiveText = getString(R.string.dialog_exit_elvino_positive)
        val negativeText = getString(R.string.dialog_exit_elvino_negative)
        CustomDialog.showWhenResumed(this, title, message,
            positiveText, negativeText, {
                // The main_exit event with elapsed time is sent only if no send or receive click
                // was recorded; the activity finishes in either case.
                if (!clickSendOrReceiveVM.sorClicked) {
                    val time = clickSendOrReceiveVM.getElapsedTime()
                    val params = LinkedHashMap<String, String>()
                    params["act"] = "main_exit"
                    params["used_time"] = time.toString()
                    StatisticsReporter.sendEvent("act_click", params)
                }
                requireActivity().finish()
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Example: a new activity instance gives a different toString, so the old view and adapter
        // are dropped and built again; the same activity reuses both.
        if (rootView == null || activityRef != requireActivity().toString()) {
            activityRef = requireActivity().toString()
            rootView = super.onCreateView(inflater, container, savedInstanceState)!!
            mAdapter = null
        }
        rootView?.alpha = 1F
        return rootView
    }

    override fun onResume() {
        val params = mutableMapOf<String, String>()
        StatisticsReporter.sendEvent("page_show", params)
        // The shared runnable is queued on this thread's looper, so the adapter is fully refreshed
        // one second after each resume.
        Handler().postDelayed(NotifyAdapterRunnable.instance, 1000)
        checkAppInstalledViewModel.checkOther01Installed()
        checkAppInstalledViewModel.checkWhatsAppInstalled()
        super.onResume()

        val bundle = Bundle()
        bundle.putString("page_from", mainViewModel.pageFrom)
        VidManager.onActivityCreated(requireActivity(), bundle)
        // pageFrom is passed on once and then cleared, so a later resume does not report the same
        // source again.
        mainViewModel.pageFrom = null

        rootView?.alpha = 1F

        VidManager.submitPullUp(requireActivity())
    }

    override fun onStart() {
        // A selection left from earlier puts the page back into edit mode each time it starts.
        if (senderFileSelectedViewModel.getFileCount() > 0) {
            mainViewModel.enterEditMode(true)
        }
        super.onStart()
    }

    override fun onStop() {
        if (exitEditModeOnStop) {
            // The flag is cleared before edit mode is turned off, so it takes effect only once per
            // trip to the permission flow.
            exitEditModeOnStop = false
            mainViewModel.enterEditMode(false)
        }
        super.onStop()
    }

    override fun onDestroy() {
        // The activity counts as destroyed before its fragments are: the view and adapter kept
        // for it go with it, so they do not hold the destroyed activity.
        if (requireActivity().isDestroyed) {
            rootView = null
            mAdapter = null
        }
        super.onDestroy()
    }

    override fun pageName(): String = "recent"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are registered before initListener starts loading. The installed flags are
        // applied afterwards because mAdapter may only exist once initListener has run.
        mainViewModel.pageName = pageName()
        initLiveData()
        initView()
        initListener()
        updateOther01Installed(checkAppInstalledViewModel.isOther01InstalledLiveData.value)
        updateWhatsAppInstalled(checkAppInstalledViewModel.isWhatsAppInstalledLiveData.value)
    }

}
