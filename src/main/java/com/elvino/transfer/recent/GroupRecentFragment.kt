/*
 * Shows the files under the group path passed in the "groupPath" argument as a sticky-header list
 * with pull-to-refresh and load-more, and lets the user select files to delete, share or send. A
 * single edit-mode flag in EditModeViewModel decides which toolbar and bottom-bar views are
 * visible. The observers set up in initLiveData react to that flag and to the list, loading,
 * has-more and empty LiveData of the base view model. onViewCreated registers those observers
 * before initListener starts the first silent load, so the first results are rendered. Sending
 * goes through SenderSettingLauncher, whose callback opens the permission page and makes the next
 * onStop leave edit mode.
 */
package com.elvino.transfer.recent

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.AppContext
import app.common.StatisticsReporter
import app.sender.nav.SenderSettingLauncher
import app.ui.widget.toast.showToast
import app.transfer.navigation.FileAnalytics
import app.transfer.navigation.GroupRecentToPermissionDirections
import app.kit.android.ui.view.click.ext.onClick
import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.elvino.transfer.recent.viewmodel.GroupRecentFragmentVM
import com.elvino.transfer.view.DefineLoadMoreView
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.launch
import java.io.File

class GroupRecentFragment :
    BaseRecentFragment<GroupRecentFragmentVM>(R.layout.frag_group_recent, GroupRecentFragmentVM::class.java) {


    /**
     * Built directly rather than through a provider, so it belongs to this fragment instance and
     * is the same object handed to the adapter.
     */
    private val editModelViewModel = EditModeViewModel()
    /**
     * Assigned once in initListener. The null check there keeps this adapter when the cached root
     * view is returned again.
     */
    var mAdapter: GroupRecentAdapter? = null

    /** 标记已跳转到发送权限页面，此时需要在onStop中退出编辑模式 */
    var exitEditModeOnStop = false

    private val onSenderSettingLaunchListener = SenderSettingListener(this)
    /**
     * Keeps a reference to the fragment so the launcher can call back into it.
     */
    private class SenderSettingListener(private val fragment: GroupRecentFragment) : SenderSettingLauncher.SettingCheckListener {

        override fun onCheckResult(result: Boolean) {
            // The result value is not consulted. launchWhenResumed holds the navigation until the
            // fragment is resumed, for example after a settings dialog closes.
            fragment.lifecycleScope.launchWhenResumed {
                fragment.handleSenderToPermissionPage()
            }
        }
    }

    internal fun handleSenderToPermissionPage() {
        // Set before navigating so that onStop, which runs once the permission page covers this
        // one, ends edit mode.
        exitEditModeOnStop = true
        navigate(GroupRecentToPermissionDirections("TYPE_GROUP_RECENT_SENDER", "STATE_NORMAL"))
    }



    private fun initView() {
    }


    /**
     * Passed to the recycler view in initListener, which re-registers it on every call.
     */
    private val mLoadMoreListener = SwipeRecyclerView.LoadMoreListener {
        baseRecentFragmentVM.loadMore()
    }

    override fun getNavigateId(): Int {
        return R.id.groupRecentFragment
    }

    override fun pageName(): String {
        return "group_recent"
    }

    /**
     * Wires every toolbar and bottom-bar action, builds the list once, then asks for a silent
     * first load.
     */
    private fun initListener() {
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener
        view!!.findViewById<AppCompatImageView>(TransferR.id.barBackIv).setOnClickListener {
            onBackPressed()
        }

        view!!.findViewById<ConstraintLayout>(TransferR.id.deleteCl).setOnClickListener {

            // With nothing selected, a toast is shown instead of the delete dialog.
            if(senderFileSelectedViewModel.fileCount==0){
                Toast.makeText(requireContext(), R.string.text_please_select_file, Toast.LENGTH_SHORT).show()
            }else{
                CustomDialog.showWhenResumed(
                    this,
                    AppContext.getString2(R.string.dialog_common_delete_title),
                    AppContext.getString2(R.string.dialog_common_delete_content),
                    AppContext.getString2(R.string.dialog_common_position),
                    AppContext.getString2(R.string.dialog_common_negative),
                    positiveListener = View.OnClickListener {
                        FileAnalytics.instance.reportSelectFileDelete(
                            senderFileSelectedViewModel,
                            pageName()
                        )

                        // Runs in the view lifecycle scope, so the work stops if the view is
                        // destroyed before it finishes.
                        viewLifecycleOwner.lifecycleScope.launch {
                            val count = senderFileSelectedViewModel.deleteSelectedFiles()
                            editModelViewModel.enterEditMode(false)
                            // The !! requires that dataListLiveData already holds a list, which is
                            // true only after a load has delivered one.
                            mAdapter?.notifyDataSetChanged(baseRecentFragmentVM.dataListLiveData.value!!)
                            // The count chooses the message: 0 gives the no-file text, 1 the
                            // single text, and anything else, such as 3, the multi text. All of
                            // them are passed an empty argument array.
                            when {
                                count == 0 -> {
                                    showToast(R.string.num_files_delete_no_file, requireContext(), Toast.LENGTH_SHORT)
                                }
                                count == 1 -> {
                                    showToast(R.string.num_files_delete_single, arrayOf<Any>(), requireContext(), Toast.LENGTH_SHORT)
                                }
                                else -> {
                                    showToast(R.string.num_files_delete_multi, arrayOf<Any>(), requireContext(), Toast.LENGTH_SHORT)
                                }
                            }
                        }
                    }
                )
            }
        }
        // The share container is looked up with ?.let, so a layout without it simply gets no share
        // action.
        view!!.findViewById<ConstraintLayout>(TransferR.id.shareCl)?.let {
            it.onClick {
                if(!isDetached){
                    // Edit mode ends only when shareFile reports true. Otherwise the selection and
                    // the edit bar stay as they are.
                    if(shareFile()){
                        editModelViewModel.enterEditMode(false)
                    }
                }
            }
        }

        view!!.findViewById<ConstraintLayout>(TransferR.id.sendCl).setOnClickListener {
            // This runs on every tap, before the selection count is checked.
            clickSendOrReceiveVM.sorClick()
            if(senderFileSelectedViewModel.fileCount > 0){
                FileAnalytics.instance.reportSelectFileSend(senderFileSelectedViewModel, pageName())
                // The launcher's check result comes back through onSenderSettingLaunchListener,
                // registered at the top of initListener.
                senderSettingLauncher.checkSettingLaunch(childFragmentManager, "TYPE_GROUP_RECENT_SENDER", pageName = pageName())
            }else{
                Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
            }
        }
        view!!.findViewById<SwipeRefreshLayout>(TransferR.id.swipeRefreshLayout).setOnRefreshListener {
            // A pull to refresh reloads from the first page and is not silent, so
            // isLoadingLiveData drives the refresh spinner.
            baseRecentFragmentVM.loadData(isSilent = false, isLoadFromStart = true)

        }

        view!!.findViewById<AppCompatImageView>(TransferR.id.barClearIv).setOnClickListener {
            // Clears the selection and then leaves edit mode, so the title falls back to the
            // folder name.
            senderFileSelectedViewModel.clearSelectFileList()
            editModelViewModel.enterEditMode(false)
        }
        view!!.findViewById<AppCompatImageView>(TransferR.id.menuIv).setOnClickListener {
            StatisticsReporter.instance.sendEvent("act_click", mapOf())
            editModelViewModel.enterEditMode(true)
        }
        // The layout manager, adapter and load-more footer are attached only when the adapter is
        // first created, so they are not added twice to the reused view.
        if (mAdapter == null) {
            mAdapter = GroupRecentAdapter(requireContext(), editModelViewModel, senderFileSelectedViewModel, baseRecentFragmentVM)
            view!!.findViewById<SwipeRecyclerView>(TransferR.id.recyclerView).layoutManager =
                StickyHeadersLinearLayoutManager<GroupRecentAdapter>(requireContext())
            view!!.findViewById<SwipeRecyclerView>(TransferR.id.recyclerView).adapter = mAdapter

            // One view serves both as the list footer and as the load-more indicator.
            val loadView = DefineLoadMoreView(requireContext())
            view!!.findViewById<SwipeRecyclerView>(TransferR.id.recyclerView).addFooterView(loadView)
            view!!.findViewById<SwipeRecyclerView>(TransferR.id.recyclerView).setLoadMoreView(loadView)
        }
        view!!.findViewById<SwipeRecyclerView>(TransferR.id.recyclerView).setLoadMoreListener(mLoadMoreListener)
        baseRecentFragmentVM.loadData(isSilent = true)
    }

    override fun onBackPressed() {
        // In edit mode, back deselects everything and leaves edit mode instead of leaving the
        // page.
        if(editModelViewModel.enterEditMode.value == true) {
            senderFileSelectedViewModel.unSelectAllFiles()
            editModelViewModel.enterEditMode(false)
        }else{
            super.onBackPressed()
        }
    }

    private fun initLiveData() {
        baseRecentFragmentVM.dataListLiveData.observe(viewLifecycleOwner, Observer {
            mAdapter?.notifyDataSetChanged(it)
            // Each new list marks load-more as finished with more data assumed. The
            // hasMoreLiveData observer overrides that flag when it emits.
            view!!.findViewById<SwipeRecyclerView>(TransferR.id.recyclerView).loadMoreFinish(false, true)
        })
        baseRecentFragmentVM.isLoadingLiveData.observe(viewLifecycleOwner, Observer {
            view!!.findViewById<SwipeRefreshLayout>(TransferR.id.swipeRefreshLayout).isRefreshing = it
        })
        baseRecentFragmentVM.hasMoreLiveData.observe(viewLifecycleOwner, Observer {
            view!!.findViewById<SwipeRecyclerView>(TransferR.id.recyclerView).loadMoreFinish(false, it)
        })
        // Entering edit mode shows the clear button and bottom bar and hides back and menu.
        // Leaving edit mode restores back, and shows the menu only when the list is not known to
        // be empty.
        editModelViewModel.enterEditMode.observe(viewLifecycleOwner, Observer {
            mAdapter?.notifyDataSetChanged()
            if(it){
                view!!.findViewById<AppCompatImageView>(TransferR.id.barClearIv).visibility = View.VISIBLE
                view!!.findViewById<View>(TransferR.id.receiveBottomCl).visibility = View.VISIBLE
                view!!.findViewById<AppCompatImageView>(TransferR.id.barBackIv).visibility = View.GONE
                view!!.findViewById<AppCompatImageView>(TransferR.id.menuIv).visibility = View.GONE
            }else{
                view!!.findViewById<AppCompatImageView>(TransferR.id.barClearIv).visibility = View.GONE
                view!!.findViewById<View>(TransferR.id.receiveBottomCl).visibility = View.GONE
                view!!.findViewById<AppCompatImageView>(TransferR.id.barBackIv).visibility = View.VISIBLE
                if (baseRecentFragmentVM.isDataEmptyLiveData.value == true) {
                    view!!.findViewById<AppCompatImageView>(TransferR.id.menuIv).visibility = View.GONE
                }else{
                    view!!.findViewById<AppCompatImageView>(TransferR.id.menuIv).visibility = View.VISIBLE
                }
            }
        })
        baseRecentFragmentVM.isDataEmptyLiveData.observe(viewLifecycleOwner, Observer {
            if (it) {
                view!!.findViewById<AppCompatImageView>(TransferR.id.menuIv).visibility = View.GONE
            }else{
                // The menu appears only when edit mode is explicitly false. A null value, before
                // any mode is set, hides it.
                if (editModelViewModel.enterEditMode.value == false) {
                    view!!.findViewById<AppCompatImageView>(TransferR.id.menuIv).visibility = View.VISIBLE
                }else{
                    view!!.findViewById<AppCompatImageView>(TransferR.id.menuIv).visibility = View.GONE
                }
            }
        })
        // Any change to the selected list updates the title and send button through its size.
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner, Observer {
            updateFileCount(it.size)
        })

        baseRecentFragmentVM.detailNavigatorLiveData.observe(viewLifecycleOwner, Observer {
            it?.let {
                (fragment, index) ->
                if(baseRecentFragmentVM.consumeNavigate(fragment)){
                    navigate(R.id.action_group_recent_to_media_detail, index)
                }
            }
        })
    }

    private fun updateFileCount(count: Int) {
        // For a count of 2, the title shows the selected_item text formatted with 2, and send is
        // drawn at full opacity with the enabled background.
        if (count > 0) {
            view!!.findViewById<TextView>(TransferR.id.titleTv).text=
            AppContext.getFormattedString(R.string.selected_item, count)

            view!!.findViewById<AppCompatTextView>(TransferR.id.sendTv).apply {
                alpha = 1.0f
            }
            view!!.findViewById<ConstraintLayout>(TransferR.id.sendCl).setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            // With no selection, the title is the last segment of groupPath, so "/sdcard/DCIM"
            // shows "DCIM", and send is dimmed to 0.4 alpha.
            view!!.findViewById<TextView>(TransferR.id.titleTv).text = File(arguments?.getString("groupPath")).name
            view!!.findViewById<AppCompatTextView>(TransferR.id.sendTv).apply {
                alpha = 0.4f
            }
            view!!.findViewById<ConstraintLayout>(TransferR.id.sendCl).setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    private var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The first inflated root view is kept and returned on later calls, so the list, adapter
        // and listeners survive a trip through the back stack.
        if(rootView == null){
            rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        }
        return rootView
    }

    override fun onResume() {
        val pageName = pageName()
        StatisticsReporter.instance.sendEvent("page_show", mapOf())
        // Rebinds the adapter one second after resume. Any exception is printed instead of being
        // thrown.
        Handler().postDelayed({
            try {
                mAdapter?.apply { notifyDataSetChanged() }
            }catch (e: Exception){
                e.printStackTrace()
            }
        },1000)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The page name and group path are set before the observers and the first load that depend
        // on them.
        editModelViewModel.pageName = pageName()
        baseRecentFragmentVM.setGroupPath(arguments?.getString("groupPath"))
        initLiveData()
        initView()
        initListener()
    }

    override fun onStart() {
        // When returning with files still selected, the page starts in edit mode so the selection
        // stays visible.
        if (senderFileSelectedViewModel.fileCount > 0) {
            editModelViewModel.enterEditMode(true)
        }
        super.onStart()
    }

    override fun onStop() {
        if(exitEditModeOnStop) {
            // The flag is cleared first, so only the stop right after navigating to the permission
            // page ends edit mode.
            exitEditModeOnStop = false
            editModelViewModel.enterEditMode(false)
        }
        super.onStop()
    }
}
