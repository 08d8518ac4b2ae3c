/*
 * Shows the device's APK files as one list group and lets the user select them in an edit mode,
 * then delete, share or send them. The list comes from an activity-scoped StorageApkViewModel: a
 * cached list is read in onViewCreated, and two LiveData streams deliver later loads. Selection
 * lives in senderFileSelectedViewModel and edit mode lives in editModelViewModel, whose observers
 * switch the toolbar icons and the bottom action bar. onViewCreated builds the adapter before it
 * wires listeners and observers, because every adapter update goes through a safe call and is
 * skipped while the adapter is null. Sending goes through senderSettingLauncher, whose listener
 * opens the permission page and arms a flag so that onStop leaves edit mode.
 */
package com.elvino.transfer.apk

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.AppContext
import app.common.StatisticsReporter
import util.text.StringFormatter
import app.nav.category.ActionCategoryApkToPermission
import app.transfer.navigation.FileAnalytics
import app.kit.android.ui.view.click.ext.onClick as throttleClick
import com.elvino.share.transfer.R
import com.elvino.transfer.apk.adapter.ApkRecentAdapter
import com.elvino.transfer.apk.viewmodel.StorageApkViewModel
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.BaseRecentFragment
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.elvino.transfer.recent.viewmodel.GroupRecentFragmentVM
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import kotlinx.android.synthetic.main.frag_category_apk.view.*
import kotlinx.coroutines.launch

class CategoryApkFragment : BaseRecentFragment<GroupRecentFragmentVM>(
    R.layout.frag_category_apk,
    GroupRecentFragmentVM::class.java
) {
    /**
     * Scoped to the activity, so the loaded APK list outlives this fragment's view and can be
     * shown at once when the view is created again.
     */
    private val storageApkViewModel by lazy {
        ViewModelProvider(requireActivity()).get(StorageApkViewModel::class.java)
    }

    /**
     * Created only once and kept on the fragment instance, so a recreated view gets the same
     * adapter attached to its new RecyclerView.
     */
    private var storageApkAdapter: ApkRecentAdapter? = null

    private fun initData() {
        // A new layout manager is made on every call because a LayoutManager cannot be attached to
        // two RecyclerViews, while the adapter is reused.
        val layoutManager = StickyHeadersLinearLayoutManager<Nothing>(requireContext())
        if (storageApkAdapter == null) {
            storageApkAdapter = ApkRecentAdapter(
                requireContext(),
                editModelViewModel,
                senderFileSelectedViewModel,
                baseRecentFragmentVM
            )
        }
        requireView().recyclerView.layoutManager = layoutManager
        requireView().recyclerView.adapter = storageApkAdapter
    }

    /**
     * One listener instance holds this fragment and is handed to senderSettingLauncher in
     * initListener.
     */
    private val onSenderSettingLaunchListener = SenderSettingListener(this)

    private fun initListener() {
        //设置指定前往的页面
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener

        // With nothing selected, only a toast is shown; otherwise a confirm dialog runs the
        // deletion when the user accepts.
        requireView().deleteCl.setOnClickListener {
            if (senderFileSelectedViewModel.fileCount == 0) {
                Toast.makeText(
                    requireContext(),
                    com.elvino.share.transfer.R.string.text_please_select_file,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            CustomDialog.showWhenResumed(
                this,
                AppContext.getString(com.elvino.share.transfer.R.string.dialog_common_delete_title),
                AppContext.getString(com.elvino.share.transfer.R.string.dialog_common_delete_content),
                AppContext.getString(com.elvino.share.transfer.R.string.dialog_common_position),
                AppContext.getString(com.elvino.share.transfer.R.string.dialog_common_negative),
                {
                    FileAnalytics.instance.reportSelectFileDelete(
                        senderFileSelectedViewModel,
                        pageName()
                    )
                    // The work runs in the view's lifecycle scope, so it is cancelled together
                    // with the view.
                    viewLifecycleOwner.lifecycleScope.launch {
                        val count = senderFileSelectedViewModel.deleteSelectedFiles()
                        // After deleting, the page leaves edit mode and refreshes, and the empty
                        // check shows the empty view if the last APK was removed.
                        editModelViewModel.enterEditMode(false)
                        storageApkAdapter?.notifyDataChanged()
                        checkApkListEmpty()
                        // The toast depends on the count: 0 gives the no-file text, 1 the single
                        // text, and 5 the multi text.
                        if (count == 0) {
                            StringFormatter.showToast(
                                R.string.num_files_delete_no_file,
                                requireContext(),
                                Toast.LENGTH_SHORT
                            )
                        } else if (count == 1) {
                            StringFormatter.showToast(
                                R.string.num_files_delete_single,
                                arrayOf<Any>(),
                                requireContext(),
                                Toast.LENGTH_SHORT
                            )
                        } else {
                            StringFormatter.showToast(
                                R.string.num_files_delete_multi,
                                arrayOf<Any>(),
                                requireContext(),
                                Toast.LENGTH_SHORT
                            )

                        }
                    }
                }
            )
        }

        requireView().shareCl?.throttleClick {
            if (!isDetached) {
                // Edit mode ends only when shareFile returns true, so a share that does not go
                // ahead keeps the selection on screen.
                if (shareFile()) {
                    editModelViewModel.enterEditMode(false)
                }
            }
        }

        requireView().sendCl.setOnClickListener {
            // sorClick runs on every tap, even when nothing is selected; the send path needs at
            // least one file, and the launcher's result arrives in SenderSettingListener.
            clickSendOrReceiveVM.sorClick()
            if (senderFileSelectedViewModel.fileCount > 0) {
                FileAnalytics.instance.reportSelectFileSend(
                    senderFileSelectedViewModel,
                    pageName()
                )
                //跳转
                senderSettingLauncher.checkSettingLaunch(
                    childFragmentManager,
                    "TYPE_CATEGORY_APK_SENDER",
                    pageName = pageName()
                )
            } else {
                Toast.makeText(
                    requireActivity(),
                    getString(com.elvino.share.transfer.R.string.text_please_select_file),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }


        requireView().backIv.throttleClick {
            onBackPressed()
        }

        requireView().menuIv.throttleClick {
            StatisticsReporter.instance.reportEvent("act_click", mapOf())
            // Only switches the mode; the enterEditMode observer in initLiveData updates the
            // views.
            editModelViewModel.enterEditMode(true)
        }
    }

    /**
     * Set before opening the permission page so that the next onStop exits edit mode once, then is
     * cleared again.
     */
    var exitEditModeOnStop = false

    private fun checkApkListEmpty() {
        // If there is no adapter, the list counts as empty.
        showEmptyLayout(storageApkAdapter?.isEmpty() ?: true)
    }

    internal fun handleSenderToPermissionPage() {
        exitEditModeOnStop = true
        // Called from SenderSettingListener once the fragment is resumed; both navigation
        // arguments are empty strings.
        navigate(ActionCategoryApkToPermission("", ""))
    }

    private fun initLiveData() {
        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner, Observer {
            // Loading starts only when permission becomes true; false and null do nothing.
            if (it == true) {
                storageApkViewModel.getStorageApkModelList()
            }
        })
        storageApkViewModel.mediaStoreListLiveData.safeObserve(viewLifecycleOwner, Observer { list ->
            if (list != null && list.isNotEmpty()) {
                requireView().progressBar.hide()
                // Every APK is wrapped in one FileGroup with blank name and time and fileType 3,
                // the same shape used by the other two loaders.
                val apkGroup = FileGroup().apply {
                    groupName = ""
                    groupTime = ""
                    fileType = 3
                    fileList.addAll(list)
                }
                storageApkAdapter?.notifyDataSetChanged(listOf(apkGroup))
            }
        })
        storageApkViewModel.apkFileListLiveData.safeObserve(viewLifecycleOwner, Observer { list ->
            if (list != null) {
                if (list.isNotEmpty()) {
                    requireView().progressBar.hide()
                    showEmptyLayout(false)
                    val apkGroup = FileGroup().apply {
                        groupName = ""
                        groupTime = ""
                        fileType = 3
                        fileList.addAll(list)
                    }
                    storageApkAdapter?.notifyDataSetChanged(listOf(apkGroup))
                } else {
                    showEmptyLayout(true)
                }
            }
        })

        editModelViewModel.enterEditMode.observe(viewLifecycleOwner, Observer {
            // A full refresh lets every row redraw its selection state for the new mode.
            storageApkAdapter?.notifyDataSetChanged()
            if (it) {
                requireView().menuIv.visibility = View.GONE
                requireView().backIv.setImageResource(com.elvino.share.transfer.R.mipmap.ic_close_white_24)
                requireView().receiveBottomCl.visibility = View.VISIBLE
                scrollLastCompletelyVisibleItemPosition()
            } else {
                requireView().menuIv.visibility = View.VISIBLE
                requireView().backIv.setImageResource(com.elvino.share.transfer.R.mipmap.ic_back)
                // The VISIBLE set just above is overridden here, so the menu stays hidden while
                // the data-empty flag is true.
                requireView().menuIv.visibility =
                    if (baseRecentFragmentVM.isDataEmptyLiveData.value == true) View.GONE else View.VISIBLE
                requireView().receiveBottomCl.visibility = View.GONE
                scrollLastCompletelyVisibleItemPosition()
            }
        })

        // The title and the send button follow the number of entries in the selection map.
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) { map ->
            val selectedCount = map.size
            updateFileCount(selectedCount)
        }

        (baseRecentFragmentVM as GroupRecentFragmentVM).isDataEmptyLiveData.observe(viewLifecycleOwner) {
            // The menu shows only when there is data and edit mode is exactly false; a null mode
            // hides it.
            if (it) {
                requireView().menuIv.visibility = View.GONE
            } else {
                if (editModelViewModel.enterEditMode.value  == false) {
                    requireView().menuIv.visibility = View.VISIBLE
                } else {
                    requireView().menuIv.visibility = View.GONE
                }
            }
        }

        (baseRecentFragmentVM as GroupRecentFragmentVM).detailNavigatorLiveData.observe(viewLifecycleOwner) {
            it ?: return@observe
            // Navigation happens only when consumeNavigate accepts the first value of the pair;
            // the second value is passed as the navigation arguments.
            if (baseRecentFragmentVM.consumeNavigate(it.first)) {
                navigate(
                    com.elvino.share.transfer.R.id.action_group_recent_to_media_detail,
                    it.second
                )
            }
        }
    }

    private fun showEmptyLayout(isEmpty: Boolean) {
        // Only the empty case stops the progress bar and sets the text; the non-empty case leaves
        // the progress bar as it is.
        if (isEmpty) {
            requireView().progressBar.hide()
            requireView().emptyContentTv.setText(com.elvino.share.transfer.R.string.app_file_empty)
        }

        requireView().emptyView.isVisible = isEmpty
        // INVISIBLE rather than GONE, so the list keeps its layout space.
        requireView().recyclerView.visibility =
            if (isEmpty) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Keeps the end of the list in view when the bottom bar appears or disappears, if the user was
     * already at the end.
     */
    internal fun scrollLastCompletelyVisibleItemPosition() {
        if (requireView().recyclerView == null) {
            return
        }
        val layoutManager = requireView().recyclerView.layoutManager
        val adapter = requireView().recyclerView.adapter
        if (layoutManager is LinearLayoutManager && adapter != null) {
            // The last index is clamped at 0: 10 items give 9, and 0 items give 0.
            val itemCount = (adapter.itemCount - 1).let { if (it > 0) it else 0 }
            val lastCompletelyVisibleItemPosition =
                layoutManager.findLastCompletelyVisibleItemPosition()
            // With 10 items, a last fully visible position of 9 scrolls to 9. An empty list
            // returns NO_POSITION (-1), which is below 0, so nothing scrolls.
            if (lastCompletelyVisibleItemPosition >= itemCount) {
                requireView().recyclerView.scrollToPosition(lastCompletelyVisibleItemPosition)
            }
        }
    }

    /**
     * Created directly as a plain object owned by this fragment, and it already exists when
     * initData passes it to the adapter.
     */
    internal val editModelViewModel = EditModeViewModel()

    private fun updateFileCount(selectedCount: Int) {
        if (selectedCount > 0) {
            requireView().titleTv.text =
                AppContext.getFormattedString(R.string.selected_item, selectedCount)
            requireView().sendTv.alpha = 1f
            requireView().sendCl.setBackgroundResource(com.elvino.share.transfer.R.drawable.share_sender_bg)
        } else {
            // The title is a literal here, unlike the selected-count title, which comes from a
            // resource.
            requireView().titleTv.text = "Apps"
            requireView().sendTv.alpha = 0.4f
            requireView().sendCl.setBackgroundResource(com.elvino.share.transfer.R.drawable.share_sender_disable_bg)
        }
    }

    override fun pageName(): String {
        return "category_apk"
    }

    override fun getNavigateId(): Int =
        com.elvino.share.transfer.R.id.categoryApkFragment

    override fun onBackPressed() {
        // A null mode counts as not editing; in edit mode, back clears the selection and leaves
        // edit mode instead of leaving the page.
        if (editModelViewModel.enterEditMode.value  ?: false) {
            senderFileSelectedViewModel.unSelectAllFiles()
            editModelViewModel.enterEditMode(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        //统计页面进入
        StatisticsReporter.instance.reportEvent("page_show", mapOf())
        //1秒后notifyDataSetChanged
        Handler().postDelayed({
            try {
                storageApkAdapter?.notifyDataSetChanged()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }, 1000)
        super.onResume()
    }

    override fun onStart() {
        // 已有选中文件时进入编辑模式
        if (senderFileSelectedViewModel.fileCount > 0) {
            editModelViewModel.enterEditMode(true)
        }
        super.onStart()
    }

    override fun onStop() {
        if (exitEditModeOnStop) {
            exitEditModeOnStop = false
            editModelViewModel.enterEditMode(false)
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // pageName is set before initData hands this view model to the adapter.
        editModelViewModel.pageName = pageName()
        //初始化适配器
        initData()
        initListener()
        initLiveData()
        requireView().menuIv.setImageResource(com.elvino.share.transfer.R.mipmap.ic_edit)
        // The cached list is shown at once, so the progress bar hides without waiting for a new
        // load.
        val storageApkModelList = storageApkViewModel.apkFileList
        if (storageApkModelList.isNotEmpty()) {
            requireView().progressBar.hide()
            val apkGroup = FileGroup().apply {
                groupName = ""
                groupTime = ""
                fileType = 3
                fileList.addAll(storageApkModelList)
            }
            storageApkAdapter?.notifyDataSetChanged(listOf(apkGroup))
        }
        // With permission already granted, loading starts now and the data-empty flag is set,
        // which hides the menu; otherwise loading waits for the permission observer.
        if (normalPermissionHelper.checkPermission(permissionArray)) {
            storageApkViewModel.getStorageApkModelList()
            baseRecentFragmentVM.isDataEmptyLiveData.value = true
        }
    }

}
