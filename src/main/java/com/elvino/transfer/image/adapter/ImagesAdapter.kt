/*
 * Shows image folders as a list of collapsible group headers, with each expanded header's images
 * placed right after it and a spacer string at the end, all held in one flat dataList. Selection
 * is kept in two view models: ImageViewModel holds per-file, per-group and expansion state, and
 * SenderFileSelectedViewModel holds the shared selection. Taps on headers and items flip that
 * state, update the group flags and redraw the list. Two observers, attached with initLiveData and
 * detached with removeLiveData, copy outside selection changes back into ImageViewModel.
 * setHeadData must run to fill the list before anything is shown.
 */
package com.elvino.transfer.image.adapter

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ClickTracker
import app.activation.state.Logger2
import app.connectivity.ViewRegistry
import app.transfer.permission.FileTypeChecker
import app.transfer.permission.ItemChildClickListener
import app.transfer.permission.ItemClickListener
import e.a.a.tabs.click.StickyHeaderAdapter
import app.common.StatisticsReporter
import app.transfer.file.LocalFile
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.feature.player.ui.ui.adapter.holder.EmptyHolder
import com.elvino.transfer.base.SpaceHolder
import com.elvino.transfer.image.FileManImageFragment
import com.elvino.transfer.image.ImageFragment
import com.elvino.transfer.image.adapter.holder.ImageHolder
import com.elvino.transfer.image.adapter.holder.ImagesHeaderHolder
import com.elvino.transfer.image.entity.ImageTabType
import com.elvino.transfer.image.viewmodel.ImageViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.media.MediaDetailFragment
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile

/**
 * The host fragment decides the click behaviour, the analytics events, the navigation action and
 * the selection tag ("photo_tab" or "photo_album_tab"), depending on whether it is an
 * ImageFragment or a FileManImageFragment.
 */
class ImagesAdapter(
    val viewModel: ImageViewModel,
    val senderFileSelectedViewModel: SenderFileSelectedViewModel,
    val imageFragment: BaseFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {

    /**
     * Flat display list holding HeaderMainModel headers, the MediaFile children of expanded
     * headers, and the END_SPACE string as the last element; adapter positions index straight into
     * it.
     */
    val dataList = ArrayList<Any>()
    /**
     * Filled and cleared together with dataList but not read anywhere else in this adapter.
     */
    private val headers = ArrayList<HeaderMainModel<MediaFile>>()

    /**
     * Set from outside and passed to every ImageHolder bind.
     */
    var isScrolling: Boolean = false

    /**
     * Rebuilds ImageViewModel's per-file selection from the shared selection map each time that
     * map changes.
     */
    private val baseFileListObserver = object : Observer<Map<String, BaseFile>> {
        override fun onChanged(map: Map<String, BaseFile>) {
            // Clears the view model's selection first, so files that are missing from the new map
            // end up unselected.
            viewModel.clearData()
            map.values.forEach { file ->
                when (file) {
                    is PhotoFile -> {
                        viewModel.setSelect(file)
                        itemToGroup(file)
                    }
                    is LocalFile -> {
                        // A LocalFile counts only when its path maps to an image file type; every
                        // other BaseFile type is ignored.
                        if (
                            FileTypeChecker
                                .isImageType(
                                    FileTypeChecker.getFileType(file.getPath())
                                )
                        ) {
                            viewModel.setSelect(file)
                            itemToGroup(file)
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes all group selection flags and redraws the list, but only when the emitted value
     * is null or 0; any other value is ignored.
     */
    private val refreshFileListObserver = object : Observer<Int?> {
        override fun onChanged(integer: Int?) {
            if (integer == null || integer == 0) {
                handleGroup()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * An image tap whose view tag contains the check mark toggles that file's selection; any other
     * tap opens the detail screen.
     */
    var onItemClickListener: ItemClickListener<MediaFile> =
        object : ItemClickListener<MediaFile> {
            override fun onItemClick(
                view: View,
                position: Int,
                file: MediaFile
            ) {
                if (view.tag?.toString()?.contains(ImageHolder.CLICK_MARK_CHECK) == true) {
                    switchSelectItem(file)
                } else {
                    navigateToDetail(file)
                }
            }
        }

    /**
     * A long press does nothing when the host is an ImageFragment; in the file manager it enters
     * edit mode, toggles the pressed file and reports the click.
     */
    var onItemLongClickListener: ItemChildClickListener<MediaFile> =
        object : ItemChildClickListener<MediaFile> {
            override fun onItemChildClick(
                view: View,
                position: Int,
                file: MediaFile
            ) {
                if (imageFragment is ImageFragment) {
                } else if (imageFragment is FileManImageFragment) {
                    imageFragment.openEditMode()
                    switchSelectItem(file)
                    StatisticsReporter.reportClick(
                        "file_manager_classify_image_long_click",
                        imageFragment.pageName(),
                        null
                    )
                }
            }
        }

    /**
     * Header taps are told apart by an exact tag match here, whereas item taps use contains; the
     * check mark selects the whole group and any other tap toggles its expansion.
     */
    var onItemHeaderClickListener: ItemClickListener<HeaderMainModel<MediaFile>> =
        object : ItemClickListener<HeaderMainModel<MediaFile>> {
            override fun onItemClick(
                view: View,
                position: Int,
                model: HeaderMainModel<MediaFile>
            ) {
                if (view.tag?.toString() == ImagesHeaderHolder.CLICK_MARK_CHECK) {
                    switchSelectGroup(position, model)
                } else {
                    switchExpand(position, model)
                }
            }
        }

    /**
     * For each header, the folder is looked up by title and its selected count is compared with
     * the child count. If every child is selected, the group is flagged and the children are
     * collected for selection; if none are, the group is unflagged and the children are collected
     * for unselection. A partly selected group is left alone. Example: for 5 children, 5 selected
     * means select, 0 means unselect, and 3 means nothing changes.
     */
    private fun checkGroupSelect(
        list: List<HeaderMainModel<MediaFile>>,
        viewModel: ImageViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel
    ) {
        val selectedList = ArrayList<MediaFile>()
        val unSelectedList = ArrayList<MediaFile>()
        list.forEach { header ->
            val mediaFile = viewModel.mediaFolderNameToMediaFolderMap.value?.get(header.title)
            val selectedSize = mediaFile?.let { viewModel.getSelectedSizeByGroup(it) }
            // When the title has no folder, selectedSize is null and matches neither branch, so
            // the !! calls are reached only with a folder present.
            if (selectedSize == header.childList.size) {
                viewModel.setSelectGroup(mediaFile!!.folderName)
                selectedList.addAll(header.childList)
            } else if (selectedSize == 0) {
                viewModel.removeSelectGroup(mediaFile!!.folderName)
                unSelectedList.addAll(header.childList)
            }
        }
        if (selectedList.isNotEmpty()) {
            // The tag comes from the mode of the matching host fragment class, as in handleGroup
            // and the switch methods.
            if ((imageFragment is ImageFragment && ImageFragment.currentMode == ImageTabType.PHOTO_TYPE) ||
                (imageFragment is FileManImageFragment && FileManImageFragment.currentMode == ImageTabType.PHOTO_TYPE)
            ) {
                senderFileSelectedViewModel.selectFileList(selectedList, "photo_tab")
            } else {
                senderFileSelectedViewModel.selectFileList(selectedList, "photo_album_tab")
            }
        }
        // Both lists go to the shared view model in a single call each rather than file by file.
        if (unSelectedList.isNotEmpty()) {
            senderFileSelectedViewModel.unSelectFileList(unSelectedList)
        }
    }

    /**
     * Clears only the adapter's own lists; ImageViewModel's expansion and selection state is kept.
     */
    private fun clearData() {
        dataList.clear()
        headers.clear()
    }

    /**
     * 处理分组
     */
    private fun handleGroup() {
        // Walks every known folder and syncs its group flag with its file selection. An empty
        // selection also unselects every file in the folder, a partial selection only drops the
        // group flag, and a full selection sets the flag and selects every file again.
        val selectedList = ArrayList<BaseFile>()
        val unSelectedList = ArrayList<BaseFile>()
        viewModel.mediaFolderNameToMediaFolderMap.value?.entries?.forEach {
            val selectedSize = viewModel.getSelectedSizeByGroup(it.value)
            when {
                selectedSize == 0 -> {
                    viewModel.removeSelectGroup(it.value.folderName)
                    unSelectedList.addAll(it.value.fileList)
                }

                selectedSize < it.value.fileList.size -> {
                    viewModel.removeSelectGroup(it.value.folderName)
                }

                selectedSize == it.value.fileList.size -> {
                    viewModel.setSelectGroup(it.value.folderName)
                    selectedList.addAll(it.value.fileList)
                }
            }
        }
        // The tag is "photo_tab" only when the host fragment's mode is PHOTO_TYPE; in every other
        // case it is "photo_album_tab".
        if (selectedList.isNotEmpty()) {
            if (imageFragment is ImageFragment && ImageFragment.currentMode == ImageTabType.PHOTO_TYPE) {
                senderFileSelectedViewModel.selectFileList(selectedList, "photo_tab")
            } else
                if (imageFragment is FileManImageFragment) {
                    if (FileManImageFragment.currentMode == ImageTabType.PHOTO_TYPE) {
                        senderFileSelectedViewModel.selectFileList(selectedList, "photo_tab")
                    } else {
                        senderFileSelectedViewModel.selectFileList(selectedList, "photo_album_tab")
                    }
                } else {
                    senderFileSelectedViewModel.selectFileList(selectedList, "photo_album_tab")
                }
        }
        if (unSelectedList.isNotEmpty()) {
            senderFileSelectedViewModel.unSelectFileList(unSelectedList)
        }
    }

    /**
     * Only files of expanded groups are found in expandedMediaFileToMediaFolderMap, so for files
     * in collapsed groups the group flag is not touched. A partial selection clears the folder's
     * flag and a full one sets it.
     */
    private fun itemToGroup(file: BaseFile) {
        (viewModel.expandedMediaFileToMediaFolderMap.value?.get(file) as MediaFolder?)?.let {
            val selectedSize = viewModel.getSelectedSizeByGroup(it)
            when {
                selectedSize < it.files().size -> {
                    viewModel.removeSelectGroup(it.name)
                }

                selectedSize == it.files().size -> {
                    viewModel.setSelectGroup(it.name)
                }
            }
        }
    }

    /**
     * 跳转详情
     */
    private fun navigateToDetail(file: MediaFile) {
        // The analytics events differ by host: a button-click event for ImageFragment, and a click
        // plus page-refer event for FileManImageFragment.
        if (imageFragment is ImageFragment) {
            ClickTracker.trackButtonClick("file_manager_image_preview", "image")
        } else if (imageFragment is FileManImageFragment) {
            StatisticsReporter.reportClick(
                "file_manager_classify_open_image",
                imageFragment.pageName(),
                null
            )
            StatisticsReporter.reportPageRefer(
                "open_file",
                imageFragment.pageName(), mapOf("c1" to "pic")
            )
        }
        val bundle = Bundle()
        bundle.putParcelable("mediaFile", file)
        bundle.putBoolean("file_manager", imageFragment is FileManImageFragment)
        // The folder is non-null only while the file's group is expanded; otherwise null is stored
        // and no selected index list is added.
        val mediaFolder = viewModel.expandedMediaFileToMediaFolderMap.value?.get(file)
        bundle.putParcelable("mediaFolder", mediaFolder as? MediaFolder)
        mediaFolder?.also { folder ->
            val indexList = viewModel.getSelectedMediaFileIndexListByGroup(folder) ?: ArrayList()
            // If the returned list is not an ArrayList, the cast gives null and null is stored
            // under the key.
            bundle.putIntegerArrayList("selectedIndexList", indexList as? ArrayList<Int>)
        }
        // ImageFragment always passes the sender selector; the file manager passes it only while
        // edit mode is on, so in other cases the detail screen receives no "fileSelector" key.
        if (imageFragment is ImageFragment) {
            bundle.putInt("fileSelector", MediaDetailFragment.FileSelector.SenderFileSelector.ordinal)
            imageFragment.navigate(R.id.action_media_to_media_detail, bundle)
        } else if (imageFragment is FileManImageFragment) {
            if (viewModel.isEditable().value == true) {
                bundle.putInt("fileSelector", MediaDetailFragment.FileSelector.SenderFileSelector.ordinal)
            }
            imageFragment.navigate(
                R.id.action_file_man_image_to_media_detail,
                bundle
            )
        }
    }

    /**
     * Collapsing removes the group's children from dataList and drops their file-to-folder
     * mapping. Expanding inserts them directly after the header and maps each one back to its
     * folder, so position must be the header's current index in dataList. Example: with the header
     * at 4 and 3 children, the children land at 5, 6 and 7.
     */
    private fun switchExpand(position: Int, model: HeaderMainModel<MediaFile>) {
        if (viewModel.isExpandedGroup(model.title) == true) {
            dataList.removeAll(model.childList)
            viewModel.removeExpandedGroup(model.title)
            model.childList.forEach {
                viewModel.expandedMediaFileToMediaFolderMap.value?.remove(it)
            }
        } else {
            dataList.addAll(position + 1, model.childList)
            viewModel.setExpandedGroup(model.title)
            model.childList.forEach {
                viewModel.expandedMediaFileToMediaFolderMap.value?.put(
                    it, viewModel.mediaFolderNameToMediaFolderMap.value?.get(model.title)
                )
            }
        }
        refresh()
    }

    /**
     * Flips the whole group through the group flag and the shared view model at once, selecting or
     * unselecting every child of the header.
     */
    private fun switchSelectGroup(position: Int, model: HeaderMainModel<MediaFile>) {
        ClickTracker.trackTabClick("file_manager_image_select", "image")
        if (viewModel.isSelectGroup(model.title) == true) {
            viewModel.removeSelectGroup(model.title)
            senderFileSelectedViewModel.unSelectFileList(model.childList)
        } else {
            viewModel.setSelectGroup(model.title)
            if (imageFragment is ImageFragment && ImageFragment.currentMode == ImageTabType.PHOTO_TYPE) {
                senderFileSelectedViewModel.selectFileList(model.childList, "photo_tab")
            } else
                if (imageFragment is FileManImageFragment) {
                    if (FileManImageFragment.currentMode == ImageTabType.PHOTO_TYPE) {
                        senderFileSelectedViewModel.selectFileList(model.childList, "photo_tab")
                    } else {
                        senderFileSelectedViewModel.selectFileList(
                            model.childList,
                            "photo_album_tab"
                        )
                    }
                } else {
                    senderFileSelectedViewModel.selectFileList(model.childList, "photo_album_tab")
                }
        }
        // The redraw runs 300 ms later on the looper of the calling thread, not right away.
        Handler().postDelayed({ refresh() }, 300)
    }

    /**
     * Toggles one file in the shared view model with the same tag rules as the group methods, then
     * re-evaluates the group flag of the file's folder.
     */
    private fun switchSelectItem(file: MediaFile) {
        ClickTracker.trackTabClick("file_manager_image_select", "image")
        if (viewModel.isSelect(file) == true) {
            senderFileSelectedViewModel.unSelectFile(file)
        } else {
            if (imageFragment is ImageFragment && ImageFragment.currentMode == ImageTabType.PHOTO_TYPE) {
                senderFileSelectedViewModel.selectFile(file, "photo_tab")
            } else
                if (imageFragment is FileManImageFragment) {
                    if (FileManImageFragment.currentMode == ImageTabType.PHOTO_TYPE) {
                        senderFileSelectedViewModel.selectFile(file, "photo_tab")
                    } else {
                        senderFileSelectedViewModel.selectFile(file, "photo_album_tab")
                    }
                } else {
                    senderFileSelectedViewModel.selectFile(file, "photo_album_tab")
                }
        }
        itemToGroup(file)
        refresh()
    }

    /**
     * Any String other than END_SPACE, and any unknown object, falls back to the empty view type.
     */
    override fun getItemViewType(position: Int): Int {
        val model = dataList[position]
        return when (model) {
            is HeaderMainModel<*> -> {
                TYPE_HEADER
            }

            is MediaFile -> {
                TYPE_IMAGE
            }

            is String -> {
                if (model == END_SPACE) {
                    TYPE_END_SPACE
                } else TYPE_DEFAULT
            }

            else -> TYPE_DEFAULT
        }
    }

    /**
     * A header or any other non-PhotoFile entry, including the END_SPACE spacer, takes
     * SPAN_DEFAULT_SIZE or SPAN_HEADER_SIZE, both 3, while a PhotoFile takes 1. A MediaFile that
     * is not a PhotoFile therefore spans 3 even though it is drawn as an image.
     */
    fun getSpanSize(position: Int): Int {
        return when (dataList[position]) {
            is HeaderMainModel<*> -> {
                SPAN_HEADER_SIZE
            }

            is PhotoFile -> {
                SPAN_IMAGE_SIZE
            }

            else -> SPAN_DEFAULT_SIZE
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> ImagesHeaderHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_header_media, parent, false),
                onItemHeaderClickListener
            )

            // reuse a pre-inflated item view when one is available
            TYPE_IMAGE -> if (ViewRegistry.sharedViews.size > 0) {
                // removeAt(0) takes the view out of the shared pool, so the same pre-inflated view
                // is never handed to two holders.
                ImageHolder(
                    ViewRegistry.sharedViews.removeAt(0),
                    onItemClickListener,
                    onItemLongClickListener
                )
            } else {
                ImageHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false),
                    onItemClickListener,
                    onItemLongClickListener
                )
            }

            TYPE_END_SPACE -> {
                val itemSpace = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_bottom_space, parent, false)
                // The spacer receives 68 dp, converted to pixels through the host fragment's
                // context.
                SpaceHolder(
                    itemSpace, Logger2.dpToPx(
                        imageFragment.requireContext(),
                        68f
                    )
                )
            }

            else -> {
                val itemEmpty = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_empty, parent, false)
                EmptyHolder(itemEmpty)
            }
        }
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * Only header and image holders are bound; the spacer and empty holders get no data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_HEADER -> {
                (holder as ImagesHeaderHolder).bind(
                    dataList[position] as HeaderMainModel<MediaFile>,
                    imageFragment,
                    viewModel
                )
            }

            TYPE_IMAGE -> (holder as ImageHolder).bind(
                dataList[position] as MediaFile,
                viewModel,
                isScrolling
            )
        }
    }

    /**
     * Every header position is sticky, so the current folder title stays pinned while its images
     * scroll.
     */
    override fun isStickyHeader(position: Int): Boolean {
        return dataList[position] is HeaderMainModel<*>
    }

    /**
     * Detaches this adapter's two observers; removeObserver is called only when the LiveData has
     * at least one observer.
     */
    fun removeLiveData() {
        if (senderFileSelectedViewModel.baseFileListLiveData.hasObservers()) {
            senderFileSelectedViewModel.baseFileListLiveData.removeObserver(baseFileListObserver)
        }
        if (senderFileSelectedViewModel.refreshLiveData.hasObservers()) {
            senderFileSelectedViewModel.refreshLiveData.removeObserver(refreshFileListObserver)
        }
    }

    /**
     * Both observers are tied to the host fragment's lifecycle.
     */
    fun initLiveData() {
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(
            imageFragment,
            baseFileListObserver
        )
        senderFileSelectedViewModel.refreshLiveData.safeObserve(
            imageFragment,
            refreshFileListObserver
        )
    }

    /**
     * Rebuilds the whole list from the folders. Each folder becomes a header, followed right away
     * by its children when the group counts as expanded; group selection is then synced and the
     * spacer is appended. Example: with folder A (2 files, expanded) and folder B (3 files,
     * collapsed), dataList becomes [A, a1, a2, B, END_SPACE].
     */
    fun setHeadData(list: List<MediaFolder>, isExpand: Boolean) {
        clearData()
        val selectedList = ArrayList<HeaderMainModel<MediaFile>>()
        list.forEach { file ->
            val headerMainModel = HeaderMainModel<MediaFile>(
                file.size(), file.name, file.size(), false, file.files()
            )
            headers.add(headerMainModel)
            dataList.add(headerMainModel)
            // An ImageFragment auto-expands groups only in PHOTO_TYPE mode, while the file manager
            // expands whenever isExpand is true. Passing false never collapses a group.
            if (imageFragment is ImageFragment) {
                if (isExpand && ImageFragment.currentMode == ImageTabType.PHOTO_TYPE) {
                    viewModel.setExpandedGroup(headerMainModel.title)
                }
            } else if (imageFragment is FileManImageFragment && isExpand) {
                viewModel.setExpandedGroup(headerMainModel.title)
            }
            // Groups left expanded from earlier calls are expanded here as well, because the check
            // reads ImageViewModel's saved expansion state.
            if (viewModel.isExpandedGroup(headerMainModel.title) == true) {
                dataList.addAll(headerMainModel.childList)
                headerMainModel.childList.forEach {
                    viewModel.expandedMediaFileToMediaFolderMap.value?.put(
                        it, viewModel.mediaFolderNameToMediaFolderMap.value?.get(headerMainModel.title)
                    )
                }
            }
            selectedList.add(headerMainModel)
        }
        // Runs after all headers are built, so each header is checked against its full child list.
        checkGroupSelect(selectedList, viewModel, senderFileSelectedViewModel)
        // The spacer is always added, even when the folder list is empty.
        dataList.add(END_SPACE)
        refresh()
    }

    /**
     * The view-type constants must stay distinct, and END_SPACE is the sentinel string that
     * getItemViewType recognises.
     */
    companion object {
        const val TYPE_DEFAULT = 1000
        const val TYPE_HEADER = 1001
        const val TYPE_IMAGE = 1002
        const val TYPE_END_SPACE = 1003

        const val END_SPACE = "END_SPACE"

        /**
         * The header and default sizes of 3 make those rows take the full width of 3 spans, while
         * an image takes one.
         */
        const val SPAN_DEFAULT_SIZE = 3
        const val SPAN_HEADER_SIZE = 3
        const val SPAN_IMAGE_SIZE = 1
    }
}
