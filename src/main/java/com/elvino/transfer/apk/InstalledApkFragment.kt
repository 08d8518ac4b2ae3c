/*
 * Shows the installed apps in a grid of SPAN_COUNT columns with sticky headers, and keeps each
 * app's selected flag in step with a selection map shared across the activity. onViewCreated sets
 * up the layout manager and adapter, then the click listeners, then the observers. It then either
 * shows the list the activity-scoped view model already holds or asks that view model to load one.
 * Clicks on app rows only ask the selection view model to add or remove files. The
 * baseFileListLiveData observer then sets each row's flag and redraws only the rows that changed.
 */
package com.elvino.transfer.apk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.analytics.ClickTracker
import app.transfer.permission.ItemClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.apk.adapter.InstalledApkAdapter
import com.elvino.transfer.apk.viewmodel.InstalledApkViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.widget.StickyHeadersGridLayoutManager
import kotlinx.android.synthetic.main.frag_installed_apk.view.*

/**
 * app package
 */
class InstalledApkFragment : Fragment(R.layout.frag_installed_apk) {

    /**
     * 缓存View
     */
    var rootView: View? = null

    // Scoped to the activity, so a loaded list outlives this fragment being hidden or recreated.
    private val installedApkViewModel: InstalledApkViewModel by lazy {
        ViewModelProvider(requireActivity()).get(InstalledApkViewModel::class.java)
    }
    // Also activity-scoped, so every fragment of the activity sees the same selection map.
    private val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity())
            .get(SenderFileSelectedViewModel::class.java)
    }
    // Created once per fragment instance, so a recreated view reuses the adapter and its data.
    private val installedApkAdapter = InstalledApkAdapter()

    private fun initData() {
        // The adapter decides for each position how many of the SPAN_COUNT columns the row takes.
        val gridLayoutManager = StickyHeadersGridLayoutManager<InstalledApkAdapter>(requireContext(), SPAN_COUNT)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return installedApkAdapter.getSpanSize(position)
            }
        })
        // view!! throws if this runs before onViewCreated or after the view is destroyed.
        view!!.recyclerView.layoutManager = gridLayoutManager
        // Change animations are switched off after attaching, so the notifyItemChanged calls made
        // on selection changes rebind rows without a cross-fade.
        view!!.recyclerView.adapter = installedApkAdapter
        (view!!.recyclerView.itemAnimator as? SimpleItemAnimator)
            ?.supportsChangeAnimations = false
    }

    private fun initListener() {
        // isSelected is not changed here; the observer on baseFileListLiveData sets the flag once
        // the selection view model emits.
        installedApkAdapter.onItemClickListener = (object  : ItemClickListener<ApkFile>{
            override fun onItemClick(view: View, position: Int, o: ApkFile) {
                val apkFile = o as ApkFile
                ClickTracker.trackTabClick("file_manager_app_select", "app")
                //切换文件选中状态
                if (apkFile.isSelected.not()) {
                    senderFileSelectedViewModel.selectFile(apkFile, "app_tab")
                } else {
                    senderFileSelectedViewModel.unSelectFile(apkFile)
                }
            }
        })

        //头部点击
        installedApkAdapter.onItemHeaderClickListener = (object  : ItemClickListener<HeaderMainModel<ApkFile>>{
            // Unlike a row click, the header flips its own flag at once, then selects or unselects
            // its whole childList; the children's flags follow later through the observer.
            override fun onItemClick(view: View, position: Int, o: HeaderMainModel<ApkFile>) {
                val apkHeader = o
                ClickTracker.trackTabClick("file_manager_app_select", "app")
                val selected = apkHeader.isSelected.not()
                apkHeader.isSelected = selected
                if (selected) {
                    senderFileSelectedViewModel.selectFileList(apkHeader.childList, "app_tab")
                } else {
                    senderFileSelectedViewModel.unSelectFileList(apkHeader.childList)
                }
            }
        })
    }

    private fun initLiveData() {
        // Null emissions are ignored; an empty list hides the spinner and shows the empty layout
        // instead of the grid.
        installedApkViewModel.apkFileListLiveData.safeObserve(viewLifecycleOwner) {
            if (null == it) {
                return@safeObserve
            }
            if (it.isNotEmpty()){
                view!!.progressBar.hide()
                showEmptyLayout(false)
                installedApkAdapter.setData(it)
            }else {
                view!!.progressBar.hide()
                showEmptyLayout(true)
            }
        }
        // The map's keys are file paths, and a path being present means that file is selected.
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) {
            if (null == it) {
                return@safeObserve
            }

            // dataList holds headers as well as apps; filterIsInstance keeps only the ApkFile
            // entries, in order.
            val dataList = installedApkAdapter.dataList
            val apkList = dataList.filterIsInstance<ApkFile>()

            // 适配器位置比列表下标多一个头部
            apkList.forEachIndexed { index, fileModel ->
                val adapterIndex = index + 1
                // Only rows whose flag disagrees with the map are touched. For example, if one
                // path was added, only that row gets notifyItemChanged(index + 1), which assumes a
                // single header before all apps.
                if (it.containsKey(fileModel.path) != fileModel.isSelected) {
                    fileModel.isSelected = it.containsKey(fileModel.path)
                    installedApkAdapter.notifyItemChanged(adapterIndex)
                }
            }
            // Runs after every emission, even when no row changed, so the header state is
            // rechecked against the rows.
            installedApkAdapter.checkHeaderUnSelected()
        }
    }

    // The empty layout and the grid are switched together; the grid becomes INVISIBLE rather than
    // GONE.
    private fun showEmptyLayout(isShow: Boolean) {
        if (isShow) {
            view!!.progressBar.hide()
            view!!.emptyContentTv.setText(R.string.app_installed_empty)
        }
        view!!.emptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        view!!.recyclerView.visibility = if (isShow) View.INVISIBLE else View.VISIBLE
    }

    // The first call inflates the layout given to the Fragment constructor. Later calls return
    // that same cached tree, so state held in its views is reused.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)
        }
        return rootView
    }

    // The adapter is attached before the observers are registered, so emissions that arrive on
    // registration land in a ready list.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()
        // A non-empty cached list is shown directly and no load is started. Otherwise
        // getInstalledApkModelList is expected to deliver its result through apkFileListLiveData.
        val installedApkList = installedApkViewModel.apkFileList
        //如果viewModel已经有数据 直接设置
        if (installedApkList.isNotEmpty()) {
            this.view!!.progressBar.hide()
            installedApkAdapter.setData(installedApkList)
        } else {
            installedApkViewModel.getInstalledApkModelList()
        }
    }

    companion object {
        const val SPAN_COUNT = 4
        @JvmStatic
        fun newInstance(): InstalledApkFragment {
            return InstalledApkFragment()
        }
    }
}
