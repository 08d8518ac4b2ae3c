/*
 * Lists WhatsApp files under sticky headers, filtered by four tabs (all, video, image, file), with
 * an edit mode for selecting files to delete, share or send. A tab click releases the old list,
 * sets fileType and calls loadDataList. The result comes back through dataListLiveData to
 * updateFileGroupList and the adapter, and checkListEmpty then switches between the list and the
 * empty view. The selection list in senderFileSelectedViewModel drives the title, the send button
 * and whether edit mode is restored in onStart. Companion state (isFirstEnter, current tab) is
 * shared by every instance and is reset only in onDestroy.
 */
package com.elvino.transfer.whatsapp.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.BaseRecentFragment
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.elvino.transfer.whatsapp.adapter.CategoryWhatsAppAdapter
import com.elvino.transfer.whatsapp.viewmodel.WhatsAppViewModel
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import app.transfer.navigation.FileAnalytics
import app.connectivity.NormalPermissionHelper
import app.sender.nav.SenderSettingLauncher
import app.common.AppContext
import app.common.StatisticsReporter
import e.a.a.recent.listener.CategoryWhatsappToPermissionDirections
import app.kit.android.ui.view.click.ext.onClick
import kotlinx.coroutines.launch

/**
 * 二级分类
 */
class CategoryWhatsAppFragment :
    BaseRecentFragment<WhatsAppViewModel>(
        R.layout.frag_category_whatsapp,
        WhatsAppViewModel::class.java
    ) {

    /**
     * Type code sent to loadDataList: -1 for all, 1 for video, 0 for image and 4 for file.
     * updateFileGroupList compares it with baseRecentFragmentVM.fileType to drop lists for any
     * other type.
     */
    private var fileType = -1

    /**
     * Cached so that onCreateView hands back the same view when this instance's view is created
     * again; onViewCreated still runs each time and binds observers and listeners to it again.
     */
    private var rootView: View? = null

    /**
     * Built directly rather than through ViewModelProvider, so it lives exactly as long as this
     * fragment instance; the adapter and ViewActionClickListener share this same object.
     */
    val editModelViewModel = EditModeViewModel()

    /* 标记是否需要退出返回时退出编辑模式 */
    var exitEditModeOnStop = false

    /**
     * Holds the delayed reload posted by onResume; onPause drops anything still pending.
     */
    private val reloadHandler = Handler(Looper.getMainLooper())

    companion object {
        // Shared by all instances: initData loads only while it is true, and onResume reloads only
        // once it is false, so the first visit loads once instead of twice.
        private var isFirstEnter = true

        const val SELECT_TYPE_DEFAULT = "SELECT_TYPE_DEFAULT"
        const val SELECT_TYPE_IMAGE = "SELECT_TYPE_IMAGE"
        const val SELECT_TYPE_VIDEO = "SELECT_TYPE_VIDEO"
        const val SELECT_TYPE_FILE = "SELECT_TYPE_FILE"
        const val SELECT_TYPE_ALL = "SELECT_TYPE_ALL"

        const val IMAGE = "image"
        const val VIDEO = "video"
        const val FILE = "file"
        const val ALL = "all"

        // Kept in the companion so a recreated view highlights the same tab through
        // updateBottomView; only this class can change them, and onDestroy sets them back to the
        // all tab.
        var currentSelectedType = SELECT_TYPE_ALL
            private set
        var currentSelectedTabName = ALL
            private set
    }

    override fun getNavigateId(): Int {
        return R.id.categoryWhatsAppFragment
    }

    override fun pageName(): String {
        return "category_other02"
    }

    /**
     * Activity-scoped, so popToRecentFragment acts on the host's shared navigation state rather
     * than on this fragment.
     */
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView =
                super.onCreateView(inflater, container, savedInstanceState)!!
        }
        return rootView
    }

    /**
     * Returns the view model and companion state to the all tab and first-entry mode, so the next
     * instance starts fresh and initData loads again.
     */
    override fun onDestroy() {
        baseRecentFragmentVM.resetFileTypeAll()
        currentSelectedType = SELECT_TYPE_ALL
        currentSelectedTabName = ALL
        isFirstEnter = true
        super.onDestroy()
    }

    /**
     * initLiveData runs before initData so the observers are attached before the first load can
     * deliver a list. The tab name is taken from the companion so a returning view keeps the last
     * selected tab.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        editModelViewModel.pageName = pageName()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        requireView().findViewById<AppCompatImageView>(R.id.menuIv)
            .setImageResource(R.mipmap.ic_edit)
        initLiveData()
        initView()
        initListener()
        initData()
        editModelViewModel.tabName = currentSelectedTabName
        editModelViewModel.pageName = pageName()
        updateBottomView()
    }

    override fun onResume() {
        StatisticsReporter.reportEvent("page_show", mapOf())
        // Reloads only with permission granted and after the first entry, delayed by 1000 ms. For
        // example, returning from the permission page reloads the current fileType one second
        // later.
        if (normalPermissionHelper.checkPermission(permissionArray)) {
            if (!isFirstEnter) {
                reloadHandler.postDelayed({
                    try {
                        baseRecentFragmentVM.loadDataList(fileType, true) {
                            checkListEmpty()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }, 1000)
            }
        }
        // Cleared even when permission is missing, so initData never loads again for later views
        // while the companion keeps this value.
        isFirstEnter = false
        super.onResume()
    }

    override fun onPause() {
        // The delayed reload is posted again by the next onResume.
        reloadHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    /**
     * Only the first entry loads here; every later entry relies on the delayed reload in onResume.
     */
    private fun initData() {
        if (!isFirstEnter) return
        baseRecentFragmentVM.loadDataList(fileType, true) {
            checkListEmpty()
        }
    }

    private fun initView() {
    }

    private fun initListener() {
        // Send clicks end in senderSettingLauncher.checkSettingLaunch, which reports back here and
        // leads to handleSenderToPermissionPage.
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener
        // 取消（更多页面 返回）
        requireView().findViewById<AppCompatImageView>(R.id.backIv).setOnClickListener(
            ViewActionClickListener(
                0,
                this
            )
        )
        // 删除
        requireView().findViewById<ConstraintLayout>(R.id.deleteCl).setOnClickListener {
            // The dialog appears only when at least one file is selected. On confirm, the deletion
            // runs in the view lifecycle scope, edit mode is left, and the adapter is refilled
            // from the current dataListLiveData value, which must hold a list.
            if (senderFileSelectedViewModel.getFileCount() != 0) {
                CustomDialog.showWhenResumed(this,
                    AppContext.getString(R.string.dialog_common_delete_title),
                    AppContext.getString(R.string.dialog_common_delete_content),
                    AppContext.getString(R.string.dialog_common_position),
                    AppContext.getString(R.string.dialog_common_negative),
                    positiveListener = {
                        FileAnalytics.reportSelectFileDelete(
                            senderFileSelectedViewModel,
                            pageName()
                        )
                        viewLifecycleOwner.lifecycleScope.launch {
                            val deleteResult = senderFileSelectedViewModel.deleteSelectedFiles()

                            editModelViewModel.enterEditMode(false)
                            categoryOther01Adapter.notifyDataSetChanged(baseRecentFragmentVM.dataListLiveData.value!!)
                            checkListEmpty()
                            // The toast follows the count from deleteSelectedFiles: 0 shows the
                            // no-file message, 1 the single message, and any other count, e.g. 3,
                            // the multi message.
                            when (deleteResult) {
                                0 -> {
                                    Toast.makeText(
                                        requireContext(),
                                        AppContext.getString(R.string.num_files_delete_no_file),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                1 -> {
                                    Toast.makeText(
                                        requireContext(),
                                        AppContext.getFormattedString(R.string.num_files_delete_single),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                else -> {
                                    Toast.makeText(
                                        requireContext(),
                                        AppContext.getFormattedString(R.string.num_files_delete_multi),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    })
            } else {
                Toast.makeText(requireContext(), R.string.text_please_select_file, Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // Edit mode is left only when the fragment is still attached and shareFile reports
        // success; a failed share keeps the selection.
        requireView().findViewById<ConstraintLayout>(R.id.shareCl)?.onClick {
            if (!isDetached && shareFile()) {
                editModelViewModel.enterEditMode(false)
            }
        }

        // 发送
        requireView().findViewById<ConstraintLayout>(R.id.sendCl).setOnClickListener(
            ViewActionClickListener(
                1,
                this
            )
        )
        // 编辑
        requireView().findViewById<AppCompatImageView>(R.id.menuIv).setOnClickListener(
            ViewActionClickListener(
                2,
                this
            )
        )

        // Sticky headers are typed to CategoryWhatsAppAdapter, the adapter set on the same list
        // just below.
        val layoutManager =
            StickyHeadersLinearLayoutManager<CategoryWhatsAppAdapter>(requireContext())
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
            .setLayoutManager(layoutManager)
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
            .setAdapter(categoryOther01Adapter)

        // Each tab click follows the same order: record the tab in the edit view model and the
        // companion, restyle the tabs, release the old list, set fileType, then load. These loads
        // omit the true flag that initData and onResume pass.
        requireView().findViewById<AppCompatTextView>(R.id.allTv).onClick {
            editModelViewModel.tabName = ALL
            currentSelectedTabName = ALL
            handleLevelTwoStatistic(ALL)
            currentSelectedType = SELECT_TYPE_ALL
            updateBottomView()
            baseRecentFragmentVM.releaseDataList()
            // -1 selects every type; updateFileGroupList accepts a list only when the view model's
            // fileType matches this value.
            fileType = -1
            baseRecentFragmentVM.loadDataList(fileType) {
                checkListEmpty()
            }
            StatisticsReporter.reportClick(
                "file_manager_classify_other02_level2", pageName(),
                mapOf("" to ALL)
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.videoTv).onClick {
            editModelViewModel.tabName = VIDEO
            currentSelectedTabName = VIDEO
            handleLevelTwoStatistic(VIDEO)
            currentSelectedType = SELECT_TYPE_VIDEO
            updateBottomView()
            baseRecentFragmentVM.releaseDataList()
            fileType = 1
            baseRecentFragmentVM.loadDataList(fileType) {
                checkListEmpty()
            }
            StatisticsReporter.reportClick(
                "file_manager_classify_other02_level2", pageName(),
                mapOf("" to VIDEO)
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.imageTv).onClick {
            editModelViewModel.tabName = IMAGE
            currentSelectedTabName = IMAGE
            handleLevelTwoStatistic(IMAGE)
            currentSelectedType = SELECT_TYPE_IMAGE
            updateBottomView()
            baseRecentFragmentVM.releaseDataList()
            fileType = 0
            baseRecentFragmentVM.loadDataList(fileType) {
                checkListEmpty()
            }
            StatisticsReporter.reportClick(
                "file_manager_classify_other02_level2", pageName(),
                mapOf("" to IMAGE)
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.fileTv).onClick {
            editModelViewModel.tabName = FILE
            currentSelectedTabName = FILE
            handleLevelTwoStatistic(FILE)
            currentSelectedType = SELECT_TYPE_FILE
            updateBottomView()
            baseRecentFragmentVM.releaseDataList()
            fileType = 4
            baseRecentFragmentVM.loadDataList(fileType) {
                checkListEmpty()
            }
            // This tab is reported as "doc", not as the FILE constant used for its tab name.
            StatisticsReporter.reportClick(
                "file_manager_classify_other02_level2", pageName(),
                mapOf("" to "doc")
            )
        }
    }

    /**
     * Sends the level-two click under the other01 event name; each tab click also sends its own
     * other02 event, so one click produces two reports.
     */
    private fun handleLevelTwoStatistic(tabName: String) {
        StatisticsReporter.reportClick(
            "file_manager_classify_other01_level2", pageName(),
            linkedMapOf("" to tabName)
        )
    }

    private fun initLiveData() {
        // Every list delivered by the view model goes through updateFileGroupList, which ignores
        // lists for a type other than the current tab.
        baseRecentFragmentVM.dataListLiveData.observe(viewLifecycleOwner) {
            updateFileGroupList(it)
        }

        // Tells the list whether more pages remain after each load; the first argument marks the
        // data as not empty.
        baseRecentFragmentVM.hasMoreLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
                .loadMoreFinish(false, it)
        }

        // The adapter is refreshed on every switch so rows show or hide their selection state.
        // Entering edit mode hides the edit icon, swaps back for close and shows the bottom action
        // bar. Leaving shows the edit icon again only if the list is not empty.
        editModelViewModel.enterEditMode.observe(viewLifecycleOwner) {
            categoryOther01Adapter.notifyDataSetChanged()
            if (it) {
                requireView().findViewById<AppCompatImageView>(R.id.menuIv).visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.backIv)
                    .setImageResource(R.mipmap.ic_close_white_24)
                requireView().findViewById<View>(R.id.receiveBottomCl).visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.menuIv).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.backIv)
                    .setImageResource(R.mipmap.ic_back)
                if (baseRecentFragmentVM.isDataEmptyLiveData.value == true) {
                    requireView().findViewById<AppCompatImageView>(R.id.menuIv).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.menuIv).visibility =
                        View.VISIBLE
                }

                requireView().findViewById<View>(R.id.receiveBottomCl).visibility = View.GONE
            }
        }

        // The edit icon shows only when there is data and edit mode is exactly false; a null
        // edit-mode value keeps it hidden like true.
        baseRecentFragmentVM.isDataEmptyLiveData.observe(viewLifecycleOwner) {
            val menu = requireView().findViewById<AppCompatImageView>(R.id.menuIv)
            if (it) {
                menu.visibility = View.GONE
            } else {
                if (editModelViewModel.enterEditMode.value == false) {
                    menu.visibility = View.VISIBLE
                } else {
                    menu.visibility = View.GONE
                }
            }
        }

        // The title and send-button look follow the size of the selected-file list.
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) {
            updateFileCount(it.size)
        }

        // Navigates to the media detail page only when consumeNavigate returns true for the pair's
        // first value; the second value is passed as the navigation argument.
        baseRecentFragmentVM.detailNavigatorLiveData.observe(viewLifecycleOwner) {
            if (it != null && baseRecentFragmentVM.consumeNavigate(it.first)) {
                navigate(
                    R.id.action_category_whatsapp_to_media_detail,
                    it.second
                )
            }
        }

        // A grant loads type -1 (all) whatever tab is current; a refusal runs the permission check
        // again.
        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner) {
            if (it == true) {
                try {
                    baseRecentFragmentVM.loadDataList(-1, true) {
                        checkListEmpty()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                normalPermissionHelper.checkPermission(permissionArray)
            }
        }
    }

    /** 发送设置检查结果回调 */
    private val onSenderSettingLaunchListener = object : SenderSettingLauncher.SettingCheckListener {
        // needShowDialog is ignored. Navigation waits until the fragment is resumed, so a result
        // that arrives while a dialog or another page covers it is handled on return.
        override fun onCheckResult(needShowDialog: Boolean) {
            lifecycleScope.launchWhenResumed {
                handleSenderToPermissionPage()
            }
        }
    }

    private val mLoadMoreListener = SwipeRecyclerView.LoadMoreListener {
        baseRecentFragmentVM.loadMore()
    }

    /** 跳转发送权限页面 */
    private fun handleSenderToPermissionPage() {
        // Set before navigating so the onStop that follows leaves edit mode while this page is
        // hidden.
        exitEditModeOnStop = true
        navigate(
            CategoryWhatsappToPermissionDirections(
                "TYPE_CATEGORY_WHATSAPP_SENDER",
                "STATE_NORMAL"
            )
        )
    }

    /**
     * Unselected tab look: dimmed white text and no background.
     */
    private fun resetBottomItemView(textView: TextView) {
        textView.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
        textView.background = null
    }

    private fun resetBottomView() {
        resetBottomItemView(requireView().findViewById(R.id.allTv))
        resetBottomItemView(requireView().findViewById(R.id.videoTv))
        resetBottomItemView(requireView().findViewById(R.id.imageTv))
        resetBottomItemView(requireView().findViewById(R.id.fileTv))
    }

    private fun updateBottomItemView(textView: TextView) {
        textView.setTextColor(AppContext.getColor(R.color.color_white))
        textView.background =
            AppContext.getDrawable(R.drawable.shape_blue_button_bg)
    }

    /**
     * Every branch clears all four tabs first, so exactly one tab is highlighted; an unknown type
     * falls back to the all tab.
     */
    private fun updateBottomView() {
        when (currentSelectedType) {
            SELECT_TYPE_ALL -> {
                resetBottomView()
                updateBottomItemView(requireView().findViewById(R.id.allTv))
            }
            SELECT_TYPE_VIDEO -> {
                resetBottomView()
                updateBottomItemView(requireView().findViewById(R.id.videoTv))
            }
            SELECT_TYPE_IMAGE -> {
                resetBottomView()
                updateBottomItemView(requireView().findViewById(R.id.imageTv))
            }
            SELECT_TYPE_FILE -> {
                resetBottomView()
                updateBottomItemView(requireView().findViewById(R.id.fileTv))
            }
            else -> {
                resetBottomView()
                updateBottomItemView(requireView().findViewById(R.id.allTv))
            }
        }
    }

    /**
     * Created lazily because it needs requireContext, so the first use must come after the
     * fragment is attached.
     */
    private val categoryOther01Adapter: CategoryWhatsAppAdapter by lazy {
        CategoryWhatsAppAdapter(
            requireContext(),
            editModelViewModel,
            senderFileSelectedViewModel,
            baseRecentFragmentVM
        )
    }

    /**
     * A positive count shows "selected N" and a fully opaque, enabled-style send button. Zero
     * restores the page title and dims the send text to 0.4 with the disabled background.
     */
    private fun updateFileCount(size: Int) {
        if (size > 0) {
            // 选择文件数目
            requireView().findViewById<AppCompatTextView>(R.id.titleTv).text =
                AppContext.getFormattedString(R.string.selected_item, size)

            // 发送文件
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 1.0f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl)
                .setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            // 选择文件数目
            requireView().findViewById<AppCompatTextView>(R.id.titleTv).text =
                AppContext.getString(R.string.category_whatsapp)

            // 发送文件
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 0.4f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl)
                .setBackgroundResource(R.drawable.share_sender_disable_bg)

        }
    }

    fun checkListEmpty() {
        // A list load can end after the user has left the page and its view is gone.
        if (view == null) return
        // Emptiness is read from the adapter's current contents, not from isDataEmptyLiveData.
        showEmptyLayout(categoryOther01Adapter.isEmpty())
    }

    /**
     * The progress bar is hidden in both cases. The list becomes INVISIBLE rather than GONE when
     * empty, so it keeps its space in the layout.
     */
    private fun showEmptyLayout(isEmpty: Boolean) {
        if (isEmpty) {
            requireView().findViewById<AppCompatTextView>(R.id.emptyContentTv)
                ?.setText(R.string.category_other01_no_file)
        }
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar)?.visibility =
            View.GONE
        requireView().findViewById<View>(R.id.emptyView)?.visibility =
            if (isEmpty) View.VISIBLE else View.GONE
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)?.visibility =
            if (isEmpty) View.INVISIBLE else View.VISIBLE
    }

    private fun updateFileGroupList(fileGroupList: List<FileGroup>?) {
        // 处理更新非全部类型时多余的reNotify
        if (fileGroupList != null && baseRecentFragmentVM.fileType == fileType) {
            // The adapter gets its own mutable copy, and load-more is marked finished with more
            // data possible.
            categoryOther01Adapter.notifyDataSetChanged(fileGroupList.toMutableList())
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
                .loadMoreFinish(false, true)
        }
    }

    /**
     * In edit mode, back first clears the selection and leaves edit mode; only outside edit mode
     * does it leave the page and ask mainViewModel to return to the recent fragment.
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

    override fun onStart() {
        // Restores edit mode when files are still selected, e.g. returning with 2 files selected
        // and exitEditModeOnStop never set.
        if (senderFileSelectedViewModel.getFileCount() > 0) {
            editModelViewModel.enterEditMode(true)
        }
        super.onStart()
    }

    override fun onStop() {
        // One-shot flag: cleared here so only the stop that follows handleSenderToPermissionPage
        // leaves edit mode.
        if (exitEditModeOnStop) {
            exitEditModeOnStop = false
            editModelViewModel.enterEditMode(false)
        }
        super.onStop()
    }
}
