/*
 * Shows recent files of one category in a list with three filter tabs (all, video, music) and lets
 * the user select files to send, share or delete. A tab click sets fileType, releases the view
 * model's list and calls loadDataList with that type. Results arrive through dataListLiveData and
 * reach the adapter only while the view model's fileType equals the fragment's. Edit mode lives in
 * editModelViewModel and drives the bars through LiveDataObserver, while the selection count
 * drives the title and send button. onResume posts a delayed reload when permission is granted,
 * and onPause cancels it.
 */
package com.elvino.transfer.other

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.BaseRecentFragment
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import app.transfer.navigation.FileAnalytics
import app.activation.state.Logger2
import e.a.a.recent.listener.Other01AllListEmptyCallback
import e.a.a.recent.listener.Other01MusicListEmptyCallback
import ext.app.core.category.PermissionPageArgs
import e.a.a.recent.listener.Other01GrantedListEmptyCallback
import e.a.a.recent.listener.Other01VideoListEmptyCallback
import app.sender.nav.SenderSettingLauncher
import app.common.AppContext
import app.common.StatisticsReporter
import app.apk.VidManager
import util.text.StringFormatter
import app.kit.android.ui.view.click.ext.onClick
import kotlinx.coroutines.launch

/**
 * The layout id and the view model class are handed to BaseRecentFragment, which supplies
 * baseRecentFragmentVM, senderFileSelectedViewModel and the permission helpers used below.
 */
class CategoryOther01Fragment : BaseRecentFragment<CategoryOther01ViewModel>(
    R.layout.frag_category_other01,
    CategoryOther01ViewModel::class.java

) {

    companion object {

        /**
         * Tab names stored in editModelViewModel.tabName and sent as the tab value in the
         * level-two click statistic.
         */
        const val VIDEO = "video"
        const val MUSIC = "music"
        const val ALL = "all"

        /**
         * Keys for updateBottomView. SELECT_TYPE_DEFAULT matches no tab, so the first call with a
         * real tab is never skipped as a repeat.
         */
        const val SELECT_TYPE_DEFAULT = "SELECT_TYPE_DEFAULT"
        const val SELECT_TYPE_ALL = "SELECT_TYPE_ALL"
        const val SELECT_TYPE_VIDEO = "SELECT_TYPE_VIDEO"
        const val SELECT_TYPE_MUSIC = "SELECT_TYPE_MUSIC"
    }

    /**
     * Starts at SELECT_TYPE_DEFAULT, so the first updateBottomView(SELECT_TYPE_ALL) in
     * onViewCreated repaints the tabs.
     */
    private var currentSelectType = SELECT_TYPE_DEFAULT
    /**
     * Set by the tab handlers: -1 for all, 1 for video, 2 for music. As a fragment field it
     * outlives a recreated view, and updateFileGroupList compares it with the view model's
     * fileType.
     */
    private var fileType = -1

    /**
     * Title used when nothing is selected. It is computed once, at the first updateFileCount with
     * a zero count.
     */
    private val titleName by lazy {
        Logger2.convert(AppContext.getString(R.string.category_other01))
    }

    override fun getNavigateId(): Int = R.id.categoryOther01Fragment

    /**
     * Built directly rather than through ViewModelProvider, so it belongs to this fragment
     * instance. The adapter and LiveDataObserver read the same object.
     */
    val editModelViewModel = EditModeViewModel()

    /**
     * Lazy because requireContext needs an attached fragment. One adapter serves every tab and
     * every recreated view.
     */
    internal val categoryOther01Adapter by lazy {
        CategoryOther01Adapter(
            requireContext(),
            editModelViewModel,
            senderFileSelectedViewModel,
            baseRecentFragmentVM
        )
    }

    /**
     * Scoped to the activity, so popToRecentFragment reaches the model shared with the activity's
     * other screens.
     */
    private val mainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    fun checkListEmpty() {
        // A list load can end after the user has left the page and its view is gone.
        if (view == null) return
        // The empty layout follows what the adapter holds, not the raw list from the view model.
        val emptyJob = categoryOther01Adapter.isEmpty()
        showEmptyLayout(emptyJob)
    }

    /**
     * Reports which tab was chosen under this page's name.
     */
    private fun handleLevelTwoStatistic(tabName: String) {
        val clickProperties = LinkedHashMap<String, String>()
        clickProperties[""] = tabName
        StatisticsReporter.instance.reportClick(
            "file_manager_classify_other01_level2",
            pageName(),
            clickProperties
        )
    }

    private fun initListener() {
        // checkSettingLaunch in handleSorClick reports back through this listener.
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener

        requireView().findViewById<AppCompatImageView>(R.id.barBackIv).setOnClickListener {
            onBackPressed()
        }



        // Deleting needs at least one selected file and a confirmed dialog. With none selected,
        // only a toast is shown.
        requireView().findViewById<ConstraintLayout>(R.id.deleteCl).setOnClickListener {
            if (senderFileSelectedViewModel.fileCount == 0) {
                Toast.makeText(
                    requireContext(),
                    R.string.text_please_select_file,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            CustomDialog.showWhenResumed(
                this@CategoryOther01Fragment,
                AppContext.getString(R.string.dialog_common_delete_title),
                AppContext.getString(R.string.dialog_common_delete_content),
                AppContext.getString(R.string.dialog_common_position),
                AppContext.getString(R.string.dialog_common_negative),
                View.OnClickListener {
                    FileAnalytics.instance.reportSelectFileDelete(
                        senderFileSelectedViewModel,
                        pageName()
                    )

                    // Runs in the view lifecycle scope, so the delete and the later UI updates are
                    // cancelled if the view is destroyed first.
                    viewLifecycleOwner.lifecycleScope.launch {
                        val deleteCount = senderFileSelectedViewModel.deleteSelectedFiles()
                        editModelViewModel.enterEditMode(false)
                        // Leaves edit mode, then redraws the list from the view model's current
                        // data so deleted rows disappear before the emptiness check.
                        categoryOther01Adapter.notifyDataSetChanged(baseRecentFragmentVM.dataListLiveData.value!!)
                        checkListEmpty()
                        // Toast by count. For example, 0 gives the no-file text, 1 falls to the
                        // else branch (single), and 3 matches deleteCount != 1 (multi).
                        when {
                            deleteCount == 0 -> StringFormatter.showToast(
                                R.string.num_files_delete_no_file,
                                requireContext(),
                                Toast.LENGTH_SHORT
                            )
                            deleteCount != 1 -> StringFormatter.showToast(
                                R.string.num_files_delete_multi,
                                arrayOf<Any>(),
                                requireContext(),
                                Toast.LENGTH_SHORT
                            )
                            else -> StringFormatter.showToast(
                                R.string.num_files_delete_single,
                                arrayOf<Any>(),
                                requireContext(),
                                Toast.LENGTH_SHORT
                            )
                        }

                    }
                }
            )
        }

        // Edit mode ends only when shareFile reports true and the fragment is still attached.
        requireView().findViewById<ConstraintLayout>(R.id.shareCl)?.onClick {
            if (!isDetached && shareFile()) {
                editModelViewModel.enterEditMode(false)
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.sendCl).setOnClickListener {
            handleSorClick()
        }

        // Clearing empties the selection and leaves edit mode together.
        requireView().findViewById<AppCompatImageView>(R.id.barClearIv).setOnClickListener {
            senderFileSelectedViewModel.clearSelectFileList()
            editModelViewModel.enterEditMode(false)
        }

        requireView().findViewById<AppCompatImageView>(R.id.menuIv).setOnClickListener {
            StatisticsReporter.instance.sendEvent("act_click", mapOf())
            editModelViewModel.enterEditMode(true)
        }

        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).apply {
            // The sticky-header manager is typed to this adapter, so the adapter must stay a
            // CategoryOther01Adapter.
            layoutManager = StickyHeadersLinearLayoutManager<CategoryOther01Adapter>(requireContext())
            adapter = categoryOther01Adapter
        }
        // First load for the current fileType, which is -1 on a first visit or the last tab's
        // value after view recreation. On completion the empty layout is updated.
        baseRecentFragmentVM.loadDataList(fileType,true, object :BaseRecentFragmentVM.LoadCallback{
            override fun onComplete() {
                checkListEmpty()
            }
        })

        // fileType is set before loadDataList, so updateFileGroupList's comparison matches the new
        // tab once its data arrives.
        requireView().findViewById<AppCompatTextView>(R.id.allTv).onClick {
            editModelViewModel.tabName = ALL
            handleLevelTwoStatistic(ALL)
            updateBottomView(SELECT_TYPE_ALL)
            baseRecentFragmentVM.releaseDataList()
            fileType = -1
            baseRecentFragmentVM.loadDataList(fileType, callback = Other01AllListEmptyCallback(this))
        }

        requireView().findViewById<AppCompatTextView>(R.id.videoTv).onClick {
            editModelViewModel.tabName = VIDEO
            handleLevelTwoStatistic(VIDEO)
            updateBottomView(SELECT_TYPE_VIDEO)
            baseRecentFragmentVM.releaseDataList()
            fileType = 1
            baseRecentFragmentVM.loadDataList(fileType, callback = Other01VideoListEmptyCallback(this))
        }

        requireView().findViewById<AppCompatTextView>(R.id.musicTv).onClick {
            editModelViewModel.tabName = MUSIC
            handleLevelTwoStatistic(MUSIC)
            updateBottomView(SELECT_TYPE_MUSIC)
            baseRecentFragmentVM.releaseDataList()
            fileType = 2
            baseRecentFragmentVM.loadDataList(fileType, callback = Other01MusicListEmptyCallback(this))
        }

    }

    /**
     * The result flag is not read. Each callback waits until the fragment is resumed, then opens
     * the permission page.
     */
    private val onSenderSettingLaunchListener =
        object : SenderSettingLauncher.SettingCheckListener {
            override fun onCheckResult(result: Boolean) {
                lifecycleScope.launchWhenResumed {
                    handleSenderToPermissionPage()
                }
            }
        }

    /**
     * Holds the first inflated view so later onCreateView calls return it instead of inflating
     * again.
     */
    private var rootView: View? = null
    /**
     * Set just before leaving for the permission page, so the next onStop leaves edit mode once
     * and clears the flag.
     */
    var exitEditModeOnStop = false
    /**
     * Used only for the delayed reload, so onPause can drop every pending post with a null token.
     */
    private val reloadHandler = Handler(Looper.getMainLooper())

    /**
     * sorClick runs on every tap. With files selected, the send is reported and the setting check
     * starts; its answer comes through onSenderSettingLaunchListener. Otherwise a toast asks for a
     * selection.
     */
    private fun handleSorClick() {
        clickSendOrReceiveVM.sorClick()
        if (senderFileSelectedViewModel.fileCount > 0) {
            FileAnalytics.instance.reportSelectFileSend(
                senderFileSelectedViewModel,
                pageName()
            )
            senderSettingLauncher.checkSettingLaunch(
                this.childFragmentManager,
                "TYPE_CATEGORY_OTHER01_SENDER",
                pageName = pageName()
            )
        } else {
            Toast.makeText(
                requireActivity(),
                getString(R.string.text_please_select_file),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The swipe refresh gesture is turned off. Observers are registered before initListener starts
     * the first load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        editModelViewModel.pageName = pageName()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setEnabled(false)
        initLiveData()
        initView()
        initListener()

        // Only when fileType is -1 (first visit or All tab) are the tab name and highlight reset.
        // A video or music tab keeps its state through view recreation.
        if (fileType == -1) {
            editModelViewModel.tabName = ALL
            updateBottomView(SELECT_TYPE_ALL)
        }

    }

    private fun initLiveData() {
        baseRecentFragmentVM.dataListLiveData.observe(viewLifecycleOwner, Observer { data ->
            updateFileGroupList(data)
        })

        baseRecentFragmentVM.hasMoreLiveData.observe(viewLifecycleOwner,
            LiveDataObserver<Boolean>(
                LiveDataObserver.LiveDataType.HAS_MORE_DATA, this
            )
        )

        editModelViewModel.enterEditMode.observe(viewLifecycleOwner,
            LiveDataObserver<Boolean>(
                LiveDataObserver.LiveDataType.EDIT_MODE, this
            )
        )

        baseRecentFragmentVM.isDataEmptyLiveData.observe(viewLifecycleOwner,
            LiveDataObserver<Boolean>(
                LiveDataObserver.LiveDataType.IS_DATA_EMPTY,this
            )
        )

        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner,
            Observer {
                updateFileCount(it.size)
            })

        // Opens the media detail page only when consumeNavigate accepts the pair's first value.
        // The second value is the navigation bundle.
        baseRecentFragmentVM.detailNavigatorLiveData.observe(viewLifecycleOwner,
            Observer<Pair<Int, Bundle>> {
                if (it != null && baseRecentFragmentVM.consumeNavigate(it.first)) {
                    navigate(R.id.action_category_other01_recent_to_media_detail, it.second)
                }
            })

        normalPermissionHelper.permissionLiveData.safeObserve(
            viewLifecycleOwner,
            object :Observer<Boolean?>{
                // When granted, the full list (type -1) is loaded whatever tab is current. Any
                // other value, including null, checks the permission again.
                override fun onChanged(authorized: Boolean?) {
                    if (authorized == true) {
                        try {
                            baseRecentFragmentVM.loadDataList(-1,true, Other01GrantedListEmptyCallback(this@CategoryOther01Fragment))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        normalPermissionHelper.checkPermission(permissionArray)
                    }
                }
            })

    }

    /**
     * The progress bar is always hidden. An empty list shows the empty view and makes the list
     * INVISIBLE, which keeps its layout space; otherwise the empty view is GONE.
     */
    private fun showEmptyLayout(empty: Boolean) {
        if (empty){
            requireView().findViewById<TextView>(R.id.emptyContentTv)?.setText(R.string.category_other01_no_file)
        }
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.emptyView)?.apply {
            visibility = if (empty) View.VISIBLE else View.GONE
        }
        requireView().findViewById<ViewGroup>(R.id.recyclerView)?.apply {
            visibility = if (empty) View.INVISIBLE else View.VISIBLE
        }

    }

    private fun initView() {

    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated once per fragment instance. Returning to this page reuses it, so
        // its listeners and adapter remain in place.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        }
        return rootView
    }

    override fun onResume() {

        StatisticsReporter.instance.sendEvent("page_show", mapOf())
        // The reload uses the current tab's fileType, and an exception from the load is only
        // printed.
        if (normalPermissionHelper.checkPermission(permissionArray)) {
            // permission granted: load the list after a short delay (dropped at pause, posted again here)
            reloadHandler.postDelayed({
                try {
                    baseRecentFragmentVM.loadDataList(fileType,true,object :BaseRecentFragmentVM.LoadCallback{
                        override fun onComplete() {
                            checkListEmpty()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 1000)
        }
        super.onResume()
        // Called after super.onResume with the fragment's arguments, which may be null.
        VidManager.onActivityCreated(requireActivity(),arguments)
    }

    override fun onPause() {
        reloadHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun onStart() {
        // A selection that survived leaving the page puts the screen back in edit mode before the
        // fragment starts.
        if (senderFileSelectedViewModel.fileCount > 0){
            editModelViewModel.enterEditMode(true)
        }
        super.onStart()
    }

    override fun onDestroy() {

        // Runs when the fragment itself is destroyed, not when only its view is.
        baseRecentFragmentVM.resetFileTypeAll()
        super.onDestroy()
    }

    override fun pageName(): String = "category_other01"

    /**
     * In edit mode, back unselects everything and leaves edit mode. Otherwise the base class
     * handles it and the main view model pops to the recent page.
     */
    override fun onBackPressed() {
        if (editModelViewModel.enterEditMode.value == true) {
            senderFileSelectedViewModel.unSelectAllFiles()
            editModelViewModel.enterEditMode(false)
        } else {
            super.onBackPressed()
            mainViewModel.popToRecentFragment()
        }
    }

    override fun onStop() {
        // Consumes the flag set by handleSenderToPermissionPage, so a plain stop leaves edit mode
        // untouched.
        if (exitEditModeOnStop) {
            exitEditModeOnStop = false
            editModelViewModel.enterEditMode(false)
        }
        super.onStop()
    }

    private fun handleSenderToPermissionPage() {
        exitEditModeOnStop = true
        navigate(
            PermissionPageArgs(
                "TYPE_CATEGORY_OTHER01_SENDER",
                "STATE_NORMAL"
            )
        )
    }

    /**
     * Asks the view model for the next page; hasMoreLiveData then ends the loading indicator
     * through LiveDataObserver.
     */
    val mLoadMoreListener = object :SwipeRecyclerView.LoadMoreListener{
        override fun onLoadMore() {
            baseRecentFragmentVM.loadMore()
        }

    }

    private fun updateFileGroupList(dataList: List<FileGroup>?) {
        // A null value, such as before the first load, leaves the list unchanged.
        if (dataList == null) {
            return
        }

        // Drops results from another tab. For example, with the fragment on video (1) and the view
        // model reporting -1, the list is ignored.
        if (baseRecentFragmentVM.fileType == fileType) {
            categoryOther01Adapter.notifyDataSetChanged(dataList.toMutableList())
            requireView()
                .findViewById<SwipeRecyclerView>(R.id.recyclerView)
                .loadMoreFinish(false,true)
        }
    }

    private fun updateFileCount(count: Int) {
        // With 3 selected, the title is the formatted selected_item text with 3 and the send
        // button is fully opaque. With 0, the category title returns and the button is drawn at
        // 0.4 alpha with the disabled background.
        if (count > 0) {
            requireView().findViewById<TextView>(R.id.titleTv).text =
                AppContext.getFormattedString(R.string.selected_item, count)
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 1f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl)
                .setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            requireView().findViewById<TextView>(R.id.titleTv).text = titleName
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha =
                0.4f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl)
                .setBackgroundResource(R.drawable.share_sender_disable_bg)
        }

    }

    /**
     * Does nothing when the same type comes again. Otherwise it stores the type, clears all three
     * tabs, then highlights one; an unknown type highlights All.
     */
    private fun updateBottomView(selectType: String) {
        if (currentSelectType != selectType) {
            currentSelectType = selectType
            when (selectType) {
                SELECT_TYPE_ALL -> {
                    resetBottomView()
                    val view = requireView().findViewById<AppCompatTextView>(R.id.allTv)
                    updateBottomItemView(view)
                }
                SELECT_TYPE_MUSIC -> {
                    resetBottomView()
                    val view = requireView().findViewById<AppCompatTextView>(R.id.musicTv)
                    updateBottomItemView(view)
                }
                SELECT_TYPE_VIDEO -> {
                    resetBottomView()
                    val view = requireView().findViewById<AppCompatTextView>(R.id.videoTv)
                    updateBottomItemView(view)
                }
                else -> {
                    resetBottomView()
                    val view = requireView().findViewById<AppCompatTextView>(R.id.allTv)
                    updateBottomItemView(view)
                }
            }
        }
    }

    private fun updateBottomItemView(view: TextView) {
        view.setTextColor(AppContext.getColor(R.color.color_white))
        view.setBackground(AppContext.getDrawable(R.drawable.shape_blue_button_bg))
    }

    /**
     * All three tabs are reset, so exactly one stays highlighted after updateBottomView.
     */
    private fun resetBottomView() {
        val allTv = requireView().findViewById<AppCompatTextView>(R.id.allTv)
        resetBottomItemView(allTv)
        val videoTv = requireView().findViewById<AppCompatTextView>(R.id.videoTv)
        resetBottomItemView(videoTv)
        val musicTv = requireView().findViewById<AppCompatTextView>(R.id.musicTv)
        resetBottomItemView(musicTv)
    }

    private fun resetBottomItemView(view: TextView) {
        view.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
        view.setBackground(null)
    }
}
