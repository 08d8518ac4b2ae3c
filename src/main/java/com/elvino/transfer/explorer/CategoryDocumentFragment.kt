package com.elvino.transfer.explorer

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.common.AppContext
import app.common.StatisticsReporter
import app.kit.android.ui.view.click.ext.onClick as throttleClick
import app.sender.nav.SenderSettingLauncher
import app.transfer.file.TransferFile2
import app.transfer.navigation.FileAnalytics
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.explorer.adapter.DocRecentAdapter
import com.elvino.transfer.explorer.viewmodel.CategoryDocViewModel
import com.elvino.transfer.recent.BaseRecentFragment
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.elvino.transfer.recent.viewmodel.GroupRecentFragmentVM
import com.elvino.transfer.view.DefineLoadMoreView
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import e.a.a.explorer.CategoryDocToPermissionDirections
import e.a.a.explorer.documentListCoroutine
import kotlinx.android.synthetic.main.frag_category_doc.view.*
import kotlinx.coroutines.launch
import util.text.StringFormatter

/**
 * The file manager's Documents page (Files tab -> Documents): PDF, Word, Excel, PowerPoint and
 * e-book files from the media index, a page at a time, with the edit bar to delete, share or send
 * the picked ones. A row opens its file outside edit mode. It mirrors CategoryApkFragment.
 */
class CategoryDocumentFragment : BaseRecentFragment<GroupRecentFragmentVM>(
    R.layout.frag_category_doc,
    GroupRecentFragmentVM::class.java
) {
    private val docViewModel by lazy {
        ViewModelProvider(this).get(CategoryDocViewModel::class.java)
    }

    internal val editModelViewModel = EditModeViewModel()

    private var docAdapter: DocRecentAdapter? = null

    var exitEditModeOnStop = false

    private val onSenderSettingLaunchListener = SenderSettingLauncher.SettingCheckListener {
        lifecycleScope.launchWhenResumed { handleSenderToPermissionPage() }
    }

    override fun getNavigateId(): Int = R.id.categoryDocumentFragment

    override fun pageName(): String = "category_doc"

    internal fun handleSenderToPermissionPage() {
        exitEditModeOnStop = true
        navigate(CategoryDocToPermissionDirections("TYPE_CATEGORY_DOC_SENDER", "STATE_NORMAL"))
    }

    /** One page of documents from [CategoryDocViewModel]: the first replaces the list, later ones append. */
    internal fun handleDocumentList(event: Pair<Boolean, List<TransferFile2>>) {
        val view = view ?: return
        view.progressBar.hide()
        if (event.first) docAdapter?.refreshData(event.second) else docAdapter?.loadMoreData(event.second)
        view.recyclerView.loadMoreFinish(docAdapter?.isEmpty() ?: true,
            event.second.size >= CategoryDocViewModel.PAGE_SIZE)
        showEmptyLayout(docAdapter?.isEmpty() ?: true)
    }

    private fun initView() {
        if (docAdapter == null) {
            docAdapter = DocRecentAdapter(requireContext(), editModelViewModel, senderFileSelectedViewModel, baseRecentFragmentVM)
        }
        val list = requireView().recyclerView
        list.layoutManager = StickyHeadersLinearLayoutManager<Nothing>(requireContext())
        val loadView = DefineLoadMoreView(requireContext())
        list.addFooterView(loadView)
        list.setLoadMoreView(loadView)
        list.adapter = docAdapter
        list.setLoadMoreListener(SwipeRecyclerView.LoadMoreListener { docViewModel.loadMoreAllDocument() })
    }

    private fun initListener() {
        senderSettingLauncher.settingCheckListener = onSenderSettingLaunchListener
        requireView().backIv.throttleClick { onBackPressed() }
        requireView().menuIv.throttleClick {
            StatisticsReporter.instance.reportEvent("act_click", mapOf())
            editModelViewModel.enterEditMode(true)
        }
        requireView().deleteCl.setOnClickListener {
            if (senderFileSelectedViewModel.fileCount == 0) {
                Toast.makeText(requireContext(), R.string.text_please_select_file, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            CustomDialog.showWhenResumed(
                this,
                AppContext.getString(R.string.dialog_common_delete_title),
                AppContext.getString(R.string.dialog_common_delete_content),
                AppContext.getString(R.string.dialog_common_position),
                AppContext.getString(R.string.dialog_common_negative),
                {
                    FileAnalytics.instance.reportSelectFileDelete(senderFileSelectedViewModel, pageName())
                    viewLifecycleOwner.lifecycleScope.launch {
                        val count = senderFileSelectedViewModel.deleteSelectedFiles()
                        editModelViewModel.enterEditMode(false)
                        docViewModel.refreshAllDocument()
                        when (count) {
                            0 -> StringFormatter.showToast(R.string.num_files_delete_no_file, requireContext(), Toast.LENGTH_SHORT)
                            1 -> StringFormatter.showToast(R.string.num_files_delete_single, arrayOf<Any>(), requireContext(), Toast.LENGTH_SHORT)
                            else -> StringFormatter.showToast(R.string.num_files_delete_multi, arrayOf<Any>(), requireContext(), Toast.LENGTH_SHORT)
                        }
                    }
                }
            )
        }
        requireView().shareCl.throttleClick {
            if (!isDetached && shareFile()) {
                editModelViewModel.enterEditMode(false)
            }
        }
        requireView().sendCl.setOnClickListener {
            clickSendOrReceiveVM.sorClick()
            if (senderFileSelectedViewModel.fileCount > 0) {
                FileAnalytics.instance.reportSelectFileSend(senderFileSelectedViewModel, pageName())
                senderSettingLauncher.checkSettingLaunch(childFragmentManager, "TYPE_CATEGORY_DOC_SENDER", pageName = pageName())
            } else {
                Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initLiveData() {
        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner, Observer {
            if (it == true) docViewModel.refreshAllDocument()
        })
        docViewModel.documentListLiveData.safeObserve(viewLifecycleOwner, Observer { event ->
            viewLifecycleOwner.lifecycleScope.launchWhenStarted { documentListCoroutine(event) }
        })
        editModelViewModel.enterEditMode.observe(viewLifecycleOwner, Observer { editing ->
            docAdapter?.notifyDataSetChanged()
            requireView().backIv.setImageResource(if (editing) R.mipmap.ic_close_white_24 else R.mipmap.ic_back)
            requireView().receiveBottomCl.isVisible = editing
            requireView().menuIv.isVisible = !editing && baseRecentFragmentVM.isDataEmptyLiveData.value != true
        })
        baseRecentFragmentVM.isDataEmptyLiveData.observe(viewLifecycleOwner, Observer {
            requireView().menuIv.isVisible = !it && editModelViewModel.enterEditMode.value != true
        })
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) { updateFileCount(it.size) }
    }

    private fun showEmptyLayout(isEmpty: Boolean) {
        if (isEmpty) requireView().emptyContentTv.setText(R.string.no_doc)
        requireView().emptyView.isVisible = isEmpty
        requireView().recyclerView.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
    }

    private fun updateFileCount(selectedCount: Int) {
        if (selectedCount > 0) {
            requireView().titleTv.text = AppContext.getFormattedString(R.string.selected_item, selectedCount)
            requireView().sendTv.alpha = 1f
            requireView().sendCl.setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            requireView().titleTv.setText(R.string.category_docs)
            requireView().sendTv.alpha = 0.4f
            requireView().sendCl.setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    override fun onBackPressed() {
        if (editModelViewModel.enterEditMode.value == true) {
            senderFileSelectedViewModel.unSelectAllFiles()
            editModelViewModel.enterEditMode(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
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
        editModelViewModel.pageName = pageName()
        initView()
        initListener()
        initLiveData()
        if (normalPermissionHelper.checkPermission(permissionArray)) {
            docViewModel.refreshAllDocument()
        }
    }
}
