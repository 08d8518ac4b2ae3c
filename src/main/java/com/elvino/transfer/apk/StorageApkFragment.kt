/*
 * Shows the APK files found on storage in a sticky-header list and keeps each row's selection in
 * step with a selection store shared across the activity. onViewCreated sets up the list, the
 * click listeners and the LiveData observers, in that order. It then either reuses the list the
 * view model already holds or starts a load once storage permission is granted. Clicks only send
 * select or unselect requests to SenderFileSelectedViewModel. Its baseFileListLiveData then flows
 * back to re-mark the rows, while loaded lists arrive through two StorageApkObserver instances.
 */
package com.elvino.transfer.apk

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.analytics.ClickTracker
import app.connectivity.PermissionHelper
import app.transfer.permission.ItemClickListener
import com.elvino.transfer.R
import com.elvino.transfer.apk.adapter.StorageApkAdapter
import com.elvino.transfer.apk.viewmodel.StorageApkViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.widget.FuckViewPager2RecyclerView
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager

class StorageApkFragment : Fragment(com.elvino.share.transfer.R.layout.frag_storage_apk) {

    companion object {
        @JvmStatic
        fun newInstance(): StorageApkFragment {
            return StorageApkFragment()
        }
    }

    private val permissionArray: Array<String> by lazy {
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }
    /**
     * Built at field initialisation with this fragment; its permissionLiveData is observed in
     * initLiveData, so a permission granted later still triggers the load.
     */
    private val normalPermissionHelper: PermissionHelper = PermissionHelper(this)

    /**
     * Scoped to the activity, so apkFileList survives the fragment's view being recreated and
     * onViewCreated can show it without reloading.
     */
    private val storageApkViewModel: StorageApkViewModel by lazy {
        ViewModelProvider(requireActivity()).get(StorageApkViewModel::class.java)
    }

    private val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    /**
     * Not private because StorageApkObserver fills it through setData.
     */
    val storageApkAdapter = StorageApkAdapter()

    private fun initData() {
        val layoutManager = StickyHeadersLinearLayoutManager<StorageApkAdapter>(requireContext())
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.recyclerView).layoutManager =
            layoutManager
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.recyclerView).adapter =
            storageApkAdapter
    }

    private fun initListener() {
        // The clicked ApkFile's isSelected is not flipped here; it changes only when
        // baseFileListLiveData reports the new selection back.
        storageApkAdapter.onItemClickListener = (object : ItemClickListener<ApkFile> {
            override fun onItemClick(view: View, position: Int, bean: ApkFile) {
                ClickTracker.trackTabClick("file_manager_app_select", "app")
                if (bean.isSelected) {
                    senderFileSelectedViewModel.unSelectFile(bean)
                } else {
                    senderFileSelectedViewModel.selectFile(bean, "apk_tab")
                }
            }
        })

        storageApkAdapter.onItemHeaderClickListener = (object :
            ItemClickListener<HeaderMainModel<ApkFile>> {
            override fun onItemClick(
                view: View,
                position: Int,
                bean: HeaderMainModel<ApkFile>
            ) {
                ClickTracker.trackTabClick("file_manager_app_select", "app")
                // The header's flag is toggled locally and redrawn first, then every child is
                // selected or unselected in one call; the children's own flags follow through the
                // selection observer.
                bean.isSelected = !bean.isSelected
                storageApkAdapter.notifyDataSetChanged()
                if (bean.isSelected) {
                    senderFileSelectedViewModel.selectFileList(bean.childList, "apk_tab")
                } else {
                    senderFileSelectedViewModel.unSelectFileList(bean.childList)
                }
            }
        })
    }

    private fun initLiveData() {
        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner, Observer {
            // A false or null emission is ignored, so the list keeps whatever it shows until
            // permission is granted.
            if (it == true) {
                storageApkViewModel.getStorageApkModelList()
            }
        })

        // Type 0 and type 1 tell the shared observer class which source is reporting, and it
        // handles empty lists differently for each.
        storageApkViewModel.mediaStoreListLiveData.safeObserve(
            viewLifecycleOwner,
            StorageApkObserver(0, this)
        )

        storageApkViewModel.apkFileListLiveData.safeObserve(
            viewLifecycleOwner,
            StorageApkObserver(1, this)
        )

        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(
            viewLifecycleOwner,
            Observer {
                it?.let {
                    // Selection is matched by path. For example, if the map's keys are {"/a.apk"},
                    // only the row whose path is "/a.apk" ends up selected and every other ApkFile
                    // row is cleared.
                    val pathSet = it.keys
                    // The safe cast skips any row that is not an ApkFile, such as header entries.
                    val list = storageApkAdapter.dataList.mapNotNull { any ->
                        (any as? ApkFile)
                    }
                    list.forEach { apk ->
                        apk.isSelected = pathSet.contains(apk.path)
                    }
                    // Runs after the children are re-marked, so the header checkbox reflects the
                    // updated child flags.
                    storageApkAdapter.checkHeaderUnSelected()
                    storageApkAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * With true, the spinner is hidden, the empty text is set and the list goes INVISIBLE. With
     * false, only the empty view is hidden and the list shown; the spinner is left as it is.
     */
    internal fun showEmptyLayout(flag: Boolean) {
        if (flag) {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
            requireView().findViewById<AppCompatTextView>(R.id.emptyContentTv)
                .setText(com.elvino.share.transfer.R.string.app_file_empty)
        }
        requireView().findViewById<View>(R.id.emptyView).visibility =
            if (flag) View.VISIBLE else View.GONE
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.recyclerView).visibility =
            if (flag) View.INVISIBLE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()
        val apkList = storageApkViewModel.apkFileList
        // A non-empty cached list skips loading entirely; an empty one falls through to the
        // permission check.
        if (apkList.isNotEmpty()) {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
            storageApkAdapter.setData(apkList)
        } else {
            // If permission is not yet held, nothing loads here; loading waits for
            // permissionLiveData to emit true.
            if (normalPermissionHelper.checkPermission(permissionArray)) {
                storageApkViewModel.getStorageApkModelList()
            }
        }
    }
}
