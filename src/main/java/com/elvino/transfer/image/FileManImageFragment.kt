package com.elvino.transfer.image

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.analytics.TrackingHelper
import app.common.AppContext
import app.common.FileUtils
import app.common.StatisticsReporter
import app.connectivity.NormalPermissionHelper
import app.data.dao.TransferRecordCleaner
import app.events.ViewClickHelper
import app.nav.fileman.ActionFileManImageToPermission
import app.sender.nav.SenderSettingLauncher
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.image.adapter.ImagesAdapter
import com.elvino.transfer.image.entity.ImageTabType
import com.elvino.transfer.image.viewmodel.ImageViewModel
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.widget.StickyHeadersGridLayoutManager
import kotlinx.android.synthetic.main.frag_file_image.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The file manager's Images page (Files tab -> Images): photos by day or by album in a grid, with
 * an edit mode (long press or the menu) to delete, share or send the picked images. It mirrors
 * FileManVideoFragment and reuses the send picker's ImagesAdapter and ImageViewModel, which look
 * at [currentMode] when they serve this page.
 */
class FileManImageFragment : BaseFragment(R.layout.frag_file_image) {

    companion object {
        const val SPAN_COUNT = 3
        const val ITEM_SPACE = 4

        var currentMode = ImageTabType.PHOTO_TYPE
    }

    override fun getNavigateId(): Int = R.id.fileManImageFragment

    override fun pageName() = "file_manager_image"

    private val normalPermissionHelper = NormalPermissionHelper(this)
    private val permissionArray by lazy {
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }
    private val viewModel: ImageViewModel by lazy {
        ViewModelProvider(this).get(ImageViewModel::class.java)
    }
    private val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }
    private val clickSendOrReceiveVM: ClickSendOrReceiveVM by lazy {
        ViewModelProvider(requireActivity()).get(ClickSendOrReceiveVM::class.java)
    }
    private val senderSettingLauncher = SenderSettingLauncher(this)
    private var imagesAdapter: ImagesAdapter? = null

    private val imagesObserver = Observer<List<MediaFolder>> { folders ->
        imagesAdapter?.setHeadData(folders, viewModel.isFirst.value == true)
        showEmptyLayout(folders.isEmpty())
    }

    private val permissionObserver = Observer<Boolean> {
        if (it == true) {
            context?.let { context -> viewModel.getImages(context, this) }
        } else {
            normalPermissionHelper.checkPermission(permissionArray)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.isEditable.value = false
        initView()
        initListener()
        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner, permissionObserver)
        viewModel.imagesLiveDataAlbum.safeObserve(viewLifecycleOwner, imagesObserver)
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner, Observer {
            updateFileCount(it.size)
        })
        imagesAdapter?.initLiveData()
        if (normalPermissionHelper.checkPermission(permissionArray)) {
            viewModel.getImages(requireContext(), this)
        }
    }

    override fun onDestroyView() {
        imagesAdapter?.removeLiveData()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        currentMode = ImageTabType.PHOTO_TYPE
    }

    override fun onBackPressed() {
        if (viewModel.isEditable.value == true) {
            closeEditMode()
        } else {
            findNavController().popBackStack()
        }
    }

    private fun initView() {
        imagesAdapter = ImagesAdapter(viewModel, senderFileSelectedViewModel, this)
        val layoutManager = StickyHeadersGridLayoutManager<ImagesAdapter>(requireContext(), SPAN_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = imagesAdapter!!.getSpanSize(position)
        }
        imagesRv.layoutManager = layoutManager
        imagesRv.adapter = imagesAdapter
        val space = Logger2.dpToPx(requireContext(), ITEM_SPACE.toFloat())
        imagesRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.right = space
                outRect.bottom = space
            }
        })
        updateTabs(currentMode)
        updateFileCount(senderFileSelectedViewModel.getFileCount())
    }

    private fun initListener() {
        senderSettingLauncher.settingCheckListener = SenderSettingLauncher.SettingCheckListener {
            lifecycleScope.launchWhenResumed {
                navigate(ActionFileManImageToPermission("TYPE_FILE_MANAGER_IMAGE_SENDER", "STATE_NORMAL"))
            }
        }
        photoTv.setOnClickListener { switchTab(ImageTabType.PHOTO_TYPE) }
        albumTv.setOnClickListener { switchTab(ImageTabType.ALBUM_TYPE) }
        ViewClickHelper.setClickListener(backIv) { onBackPressed() }
        ViewClickHelper.setClickListener(menuIv) {
            StatisticsReporter.reportClick("file_manager_classify_image_edit_click", pageName(), null)
            openEditMode()
        }
        ViewClickHelper.setClickListener(deleteCl) { deleteData() }
        ViewClickHelper.setClickListener(shareCl) { shareFile() }
        ViewClickHelper.setClickListener(sendCl) {
            clickSendOrReceiveVM.sorClick()
            if (senderFileSelectedViewModel.getFileCount() > 0) {
                TrackingHelper.trackFileSelectedClick(senderFileSelectedViewModel, "file_manager_classify_image_send", pageName())
                senderSettingLauncher.checkSettingLaunch(childFragmentManager, "TYPE_FILE_MANAGER_IMAGE_SENDER", pageName = pageName())
            } else {
                Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun switchTab(type: ImageTabType) {
        StatisticsReporter.reportClick("file_manager_classify_image_level2", pageName(), null)
        currentMode = type
        updateTabs(type)
        progressBar.show()
        lifecycleScope.launch {
            viewModel.imagesLiveDataAlbum.value =
                if (type == ImageTabType.PHOTO_TYPE) viewModel.getPhoto(viewModel.allImages) else viewModel.getAlbum()
        }
    }

    private fun updateTabs(type: ImageTabType) {
        val selected = if (type == ImageTabType.PHOTO_TYPE) photoTv else albumTv
        val other = if (type == ImageTabType.PHOTO_TYPE) albumTv else photoTv
        selected.setTextColor(AppContext.getColor(R.color.color_white))
        selected.background = AppContext.getDrawable(R.drawable.shape_blue_button_bg)
        other.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
        other.background = null
    }

    private fun showEmptyLayout(empty: Boolean) {
        progressBar.hide()
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
        imagesRv.visibility = if (empty) View.INVISIBLE else View.VISIBLE
        if (empty) {
            emptyContentTv.text = AppContext.getString2(R.string.no_photo)
        }
    }

    private fun updateFileCount(count: Int) {
        if (count > 0) {
            titleTv.text = AppContext.getFormattedString(R.string.selected_item, count)
            sendTv.alpha = 1.0f
            sendCl.setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            titleTv.text = AppContext.getString2(R.string.images)
            sendTv.alpha = 0.4f
            sendCl.setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    fun openEditMode() {
        viewModel.isEditable.value = true
        menuIv.visibility = View.GONE
        backIv.setImageResource(R.mipmap.ic_close_white_24)
        editBottomCl.visibility = View.VISIBLE
        imagesAdapter?.notifyDataSetChanged()
    }

    private fun closeEditMode() {
        viewModel.isEditable.value = false
        menuIv.visibility = View.VISIBLE
        backIv.setImageResource(R.mipmap.ic_back)
        editBottomCl.visibility = View.GONE
        senderFileSelectedViewModel.unSelectFileList(viewModel.getSelectedList() ?: emptyList())
        viewModel.clearSelectGroup()
        imagesAdapter?.notifyDataSetChanged()
    }

    private fun deleteData() {
        val selectedList = viewModel.getSelectedList()
        if (selectedList.isNullOrEmpty()) {
            Toast.makeText(requireContext(), R.string.no_file_selected, Toast.LENGTH_SHORT).show()
            return
        }
        CustomDialog.showWhenResumed(this,
            AppContext.getString2(R.string.dialog_common_delete_title),
            AppContext.getString2(R.string.dialog_common_delete_content),
            AppContext.getString2(R.string.dialog_common_position),
            AppContext.getString2(R.string.dialog_common_negative),
            View.OnClickListener {
                lifecycleScope.launch {
                    TrackingHelper.trackSelectedCountClick(selectedList.size, "file_manager_classify_image_delete", pageName())
                    deleteFiles(selectedList)
                    closeEditMode()
                    context?.let { viewModel.getImages(it, this@FileManImageFragment) }
                }
            })
    }

    private suspend fun deleteFiles(files: List<BaseFile>) = withContext(Dispatchers.IO) {
        files.forEach { Logger2.deleteFile(it.filePath) }
        TransferRecordCleaner.removeMissingTransferFiles()
    }

    private fun shareFile() {
        if (senderFileSelectedViewModel.getFileCount() > 0) {
            val uris = ArrayList<Uri>(senderFileSelectedViewModel.getSelectFileList().map { FileUtils.getFileUri(requireContext(), it.filePath) })
            senderFileSelectedViewModel.clearSelectFileList()
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .setType("image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            closeEditMode()
            startActivity(Intent.createChooser(intent, null))
        } else {
            Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
        }
    }
}
