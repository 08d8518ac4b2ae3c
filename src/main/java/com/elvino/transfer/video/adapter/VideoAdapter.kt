/*
 * A RecyclerView adapter shows video folders as header rows, each followed by its video rows when
 * expanded, and always ends with a spacer row. setHeadData rebuilds the flat row list from a
 * folder list and pulls each group's selection state from VideoViewModel. Clicks on rows and
 * headers toggle selection, expand or collapse a group, or open the detail page. Selection changes
 * go to SenderFileSelectedViewModel, whose LiveData, observed between initLiveData and
 * removeLiveData, sends them back into VideoViewModel. A group's select flag is recomputed by
 * comparing how many of its files are selected with the group's size.
 */
package com.elvino.transfer.video.adapter

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.feature.player.ui.ui.adapter.holder.EmptyHolder
import com.elvino.transfer.base.SpaceHolder
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.video.FileManVideoFragment
import com.elvino.transfer.video.VideoFragment
import com.elvino.transfer.video.adapter.holder.VideoHeaderHolder
import com.elvino.transfer.video.adapter.holder.VideoHolder
import com.elvino.transfer.video.entity.VideoTabType
import com.elvino.transfer.video.viewmodel.VideoViewModel
import app.activation.state.Logger2
import app.connectivity.ViewRegistry
import app.transfer.permission.FileTypeChecker
import app.transfer.permission.ItemChildClickListener
import app.transfer.permission.ItemClickListener
import app.common.StatisticsReporter
import e.a.a.tabs.click.StickyHeaderAdapter
import app.analytics.ClickTracker
import app.transfer.file.LocalFile

class VideoAdapter(
    val viewModel: VideoViewModel,
    val senderFileSelectedViewModel: SenderFileSelectedViewModel,
    val videoFragment: BaseFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {

    /**
     * Holds mixed row objects in display order: HeaderMainModel headers, MediaFile rows placed
     * right after their header, and the END_SPACE string as the last row; getItemViewType picks
     * the holder from each element's runtime type.
     */
    private val dataList: MutableList<Any> = mutableListOf()
    /**
     * Collects the headers built by setHeadData in build order and is emptied together with
     * dataList in clearData.
     */
    private val headers: MutableList<HeaderMainModel<MediaFile>> = mutableListOf()

    /**
     * Replays the shared selection map into VideoViewModel on each emission. VideoFile entries are
     * always selected, while LocalFile entries are selected only when their path maps to a
     * supported file type. itemToGroup then refreshes the owning group's flag.
     */
    private val baseFileListObserver = object : Observer<Map<String, BaseFile>> {
        override fun onChanged(t: Map<String, BaseFile>) {
            viewModel.clearData()
            t!!.values.forEach { baseFile ->
                if (baseFile is VideoFile) {
                    viewModel.setSelect(baseFile)
                    itemToGroup(baseFile)
                } else if (baseFile is LocalFile) {
                    if (FileTypeChecker.isSupportedType(FileTypeChecker.getFileType(baseFile.path()))) {
                        viewModel.setSelect(baseFile)
                        itemToGroup(baseFile)
                    }
                }
            }
        }
    }

    /**
     * Recomputes group flags and rebinds every row only when the value is null or 1; any other
     * value, such as 0, is ignored.
     */
    private val refreshFileListObserver = object : Observer<Int?> {
        override fun onChanged(t: Int?) {
            if (t == null || t == 1) {
                handleGroup()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * For each header, counts the selected files in the folder with the same title. If every child
     * is selected, the group flag is set and all children are queued for selection; if none is,
     * the flag is cleared and they are queued for unselection. A partial count leaves the flag
     * alone. When no folder matches, count stays null, which equals neither the size nor 0, so the
     * header is skipped. For example, 5 of 5 selected queues all 5 for selection.
     */
    private fun checkGroupSelect(
        headers: List<HeaderMainModel<MediaFile>>,
        viewModel: VideoViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel
    ) {
        val selectList = mutableListOf<BaseFile>()
        val unSelectList = mutableListOf<BaseFile>()
        headers.forEach { header ->
            var count: Int? = null

            val groupList = viewModel.mediaFolderNameToMediaFolderMap.value
            val group = groupList?.get(header.title)
            group?.let {
                count = viewModel.getSelectedSizeByGroup(it)
            }

            if (count == header.childList.size) {
                group?.let {
                    viewModel.setSelectGroup(it.folderName)
                }
                selectList.addAll(header.childList)
            } else if (count == 0) {
                group?.let {
                    viewModel.removeSelectGroup(it.folderName)
                }
                unSelectList.addAll(header.childList)
            }
        }

        // The source tag is "video_tab" when either fragment type is in VIDEO_TYPE mode and
        // "video_album_tab" otherwise; handleGroup, switchSelectGroup and switchSelectItem repeat
        // the same choice.
        if (selectList.isNotEmpty()) {
            if (videoFragment is VideoFragment && VideoTabType.VIDEO_TYPE == VideoFragment.currentMode) {
                senderFileSelectedViewModel.selectFileList(selectList, "video_tab")
            } else if (videoFragment is FileManVideoFragment) {
                if (VideoTabType.VIDEO_TYPE == FileManVideoFragment.currentMode) {
                    senderFileSelectedViewModel.selectFileList(selectList, "video_tab")
                } else {
                    senderFileSelectedViewModel.selectFileList(
                        selectList,
                        "video_album_tab"
                    )
                }
            } else {
                senderFileSelectedViewModel.selectFileList(selectList, "video_album_tab")
            }
        }

        if (unSelectList.isNotEmpty()) {
            senderFileSelectedViewModel.unSelectFileList(unSelectList)
        }
    }

    /**
     * A click whose view tag contains the holder's check mark toggles selection, but only in edit
     * mode. Every other click, including a check click outside edit mode, opens the detail page.
     */
    var onItemClickListener: ItemClickListener<MediaFile>? = object : ItemClickListener<MediaFile> {
        override fun onItemClick(view: View, position: Int, item: MediaFile) {
            val tag = view.tag?.toString()
            if (tag?.contains(VideoHolder.CLICK_MARK_CHECK) == true) {
                if (viewModel.isEditable.value == true) {
                    switchSelectItem(item)
                } else {
                    navigateToDetail(item)
                }
            } else {
                navigateToDetail(item)
            }
        }
    }

    /**
     * Only in FileManVideoFragment does a long click act. It switches the fragment into edit mode
     * before toggling the item, so the selection happens in edit mode. In VideoFragment it does
     * nothing.
     */
    var onItemLongClickListener: ItemChildClickListener<MediaFile>? = object : ItemChildClickListener<MediaFile> {
        override fun onItemChildClick(view: View, position: Int, item: MediaFile) {
            if (videoFragment !is VideoFragment) {
                if (videoFragment is FileManVideoFragment) {
                    videoFragment.openEditMode()
                    switchSelectItem(item)
                    StatisticsReporter.reportClick(
                        "file_manager_classify_video_long_click",
                        videoFragment.pageName(),
                        null
                    )
                }
            }
        }
    }

    /**
     * A click on the header's check mark toggles the whole group's selection; a click anywhere
     * else on the header expands or collapses it.
     */
    var onItemHeaderClickListener: ItemClickListener<HeaderMainModel<MediaFile>>? =
        object : ItemClickListener<HeaderMainModel<MediaFile>> {
            override fun onItemClick(
                view: View,
                position: Int,
                item: HeaderMainModel<MediaFile>
            ) {
                val tag = view.tag?.toString()
                if (tag?.contains(VideoHeaderHolder.CLICK_MARK_CHECK) == true) {
                    switchSelectGroup(position, item)
                } else {
                    switchExpand(position, item)
                }
            }
        }

    /**
     * Unlike checkGroupSelect, this walks every folder in the view model, not just the current
     * headers, and a partial count clears the group flag. For example, a folder of 4 files with 2
     * selected loses its flag but queues nothing; with 0 selected all 4 are queued for
     * unselection.
     */
    private fun handleGroup() {
        val selectList = mutableListOf<BaseFile>()
        val unSelectList = mutableListOf<BaseFile>()
        viewModel.mediaFolderNameToMediaFolderMap.value?.forEach {
            val count = viewModel.getSelectedSizeByGroup(it.value)
            if (count == 0) {
                viewModel.removeSelectGroup(it.value.folderName)
                unSelectList.addAll(it.value.fileList)
            } else if (count < it.value.fileList.size) {
                viewModel.removeSelectGroup(it.value.folderName)
            } else if (count == it.value.fileList.size) {
                viewModel.setSelectGroup(it.value.folderName)
                selectList.addAll(it.value.fileList)
            }
        }


        if (selectList.isNotEmpty()) {
            if (videoFragment is VideoFragment && VideoTabType.VIDEO_TYPE == VideoFragment.currentMode) {
                senderFileSelectedViewModel.selectFileList(selectList, "video_tab")
            } else if (videoFragment is FileManVideoFragment) {
                if (VideoTabType.VIDEO_TYPE == FileManVideoFragment.currentMode) {
                    senderFileSelectedViewModel.selectFileList(selectList, "video_tab")
                } else {
                    senderFileSelectedViewModel.selectFileList(
                        selectList,
                        "video_album_tab"
                    )
                }
            } else {
                senderFileSelectedViewModel.selectFileList(selectList, "video_album_tab")
            }
        }

        if (unSelectList.isNotEmpty()) {
            senderFileSelectedViewModel.unSelectFileList(unSelectList)
        }
    }

    /**
     * The folder is found through expandedMediaFileToMediaFolderMap, so a file with no entry there
     * leaves every group flag unchanged. Otherwise a selected count below the folder size clears
     * the flag and an equal count sets it.
     */
    private fun itemToGroup(mediaFile: BaseFile) {
        (viewModel.expandedMediaFileToMediaFolderMap.value?.get(mediaFile) as MediaFolder?)?.let { group ->
            val count = viewModel.getSelectedSizeByGroup(group)
            if (count < group.files().size) {
                viewModel.removeSelectGroup(group.name)
            } else if (count == group.files().size) {
                viewModel.setSelectGroup(group.name)
            }
        }
    }

    /**
     * Reports the click for the hosting fragment type, then passes the file, its folder and the
     * folder's selected indices to the detail page. The file must have an entry in
     * expandedMediaFileToMediaFolderMap, because the non-null cast of the folder fails on a
     * missing one.
     */
    private fun navigateToDetail(mediaFile: MediaFile) {
        if (videoFragment is VideoFragment) {
            ClickTracker.trackButtonClick(
                "file_manager_video_preview",
                "video"
            )
        } else if (videoFragment is FileManVideoFragment) {
            StatisticsReporter.reportClick(
                "file_manager_classify_open_video",
                videoFragment.pageName(),
                null
            )
        }
        val data = Bundle().apply {
            putParcelable("mediaFile", mediaFile)
            val mediaFolder = viewModel.expandedMediaFileToMediaFolderMap.value?.get(mediaFile)
            putParcelable("mediaFolder", mediaFolder as MediaFolder)
            putIntegerArrayList(
                "selectedIndexList",
                (viewModel.getSelectedMediaFileIndexListByGroup(mediaFolder) ?: ArrayList<Int>()) as? ArrayList<Int>
            )
        }

        // VideoFragment always opens the detail page in selector mode. FileManVideoFragment uses
        // selector mode only while editing and also marks the launch as coming from the file
        // manager.
        if (videoFragment is VideoFragment) {
            // 0 selects the sender file selector mode of the detail page
            data.putInt("fileSelector", 0)
            videoFragment.navigate(R.id.action_media_to_media_detail, data)
        } else if (videoFragment is FileManVideoFragment) {
            if (viewModel.isEditable.value == true) {
                data.putInt("fileSelector", 0)
            }
            data.putBoolean("file_manager", true)
            StatisticsReporter.reportPageRefer(
                "open_file",
                videoFragment.pageName(),
                mapOf(Pair("c1", "video"))
            )
            videoFragment.navigate(R.id.action_file_man_video_to_media_detail, data)
        }
    }

    /**
     * Collapsing removes every child equal to the group's files from dataList and drops their
     * folder mappings. Expanding inserts the children right after the header, so a header at
     * position 3 with 2 children puts them at 4 and 5, and maps each child to its folder so
     * itemToGroup and navigateToDetail can resolve it.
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
                    it,
                    viewModel.mediaFolderNameToMediaFolderMap.value?.get(model.title)
                )
            }
        }

        // A full rebind is used because rows were inserted or removed in the middle of the list.
        notifyDataSetChanged()
    }

    /**
     * Flips the group based on its current flag. Unselecting removes all children from the shared
     * selection; selecting adds them all with the source tag.
     */
    private fun switchSelectGroup(position: Int, model: HeaderMainModel<MediaFile>) {
        ClickTracker.trackTabClick(
            "file_manager_video_select",
            "video"
        )
        if (viewModel.isSelectGroup(model.title) == true) {
            viewModel.removeSelectGroup(model.title)
            senderFileSelectedViewModel.unSelectFileList(model.childList)
        } else {
            viewModel.setSelectGroup(model.title)
            if (videoFragment is VideoFragment && VideoTabType.VIDEO_TYPE == VideoFragment.currentMode) {
                senderFileSelectedViewModel.selectFileList(model.childList, "video_tab")
            } else if (videoFragment is FileManVideoFragment) {
                if (VideoTabType.VIDEO_TYPE == FileManVideoFragment.currentMode) {
                    senderFileSelectedViewModel.selectFileList(model.childList, "video_tab")
                } else {
                    senderFileSelectedViewModel.selectFileList(
                        model.childList,
                        "video_album_tab"
                    )
                }
            } else {
                senderFileSelectedViewModel.selectFileList(
                    model.childList,
                    "video_album_tab"
                )
            }
        }
        // The rebind runs 300 ms later on the calling thread's looper, so rows keep showing their
        // old check state until then.
        Handler().postDelayed(
            object : Runnable {
                override fun run() {
                    notifyDataSetChanged()
                }

            },
            300
        )
    }

    /**
     * Toggles one file in the shared selection, then refreshes its group's flag and rebinds all
     * rows. The VideoFragment VIDEO_TYPE branch does the same final steps itself and returns
     * early.
     */
    private fun switchSelectItem(mediaFile: MediaFile) {
        ClickTracker.trackTabClick(
            "file_manager_video_select",
            "video"
        )
        if (viewModel.isSelect(mediaFile) == true) {
            senderFileSelectedViewModel.unSelectFile(mediaFile)
        } else {
            if (videoFragment is VideoFragment && VideoTabType.VIDEO_TYPE == VideoFragment.currentMode) {
                senderFileSelectedViewModel.selectFile(mediaFile, "video_tab")
                itemToGroup(mediaFile)

                notifyDataSetChanged()
                return
            } else if (videoFragment is FileManVideoFragment) {
                if (VideoTabType.VIDEO_TYPE == FileManVideoFragment.currentMode) {
                    senderFileSelectedViewModel.selectFile(mediaFile, "video_tab")
                } else {
                    senderFileSelectedViewModel.selectFile(mediaFile, "video_album_tab")
                }
            } else {
                senderFileSelectedViewModel.selectFile(mediaFile, "video_album_tab")
            }
        }
        itemToGroup(mediaFile)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Any String other than END_SPACE, and any unknown object, falls back to TYPE_DEFAULT, which
     * is shown as an EmptyHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList[position]) {
            is HeaderMainModel<*> -> TYPE_HEADER
            is MediaFile -> TYPE_DATA
            is String -> {
                if (dataList[position] == END_SPACE) {
                    TYPE_END_SPACE
                } else {
                    TYPE_DEFAULT
                }
            }
            else -> TYPE_DEFAULT
        }

    }

    /**
     * Exactly the header rows stick, so a group's title stays visible while its videos scroll.
     */
    override fun isStickyHeader(position: Int): Boolean {
        return dataList[position] is HeaderMainModel<*>
    }


    /**
     * Only header and data rows are bound; spacer and default holders need no data.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_HEADER -> {
                (holder as VideoHeaderHolder).bind(
                    dataList[position] as HeaderMainModel<MediaFile>,
                    videoFragment, viewModel
                )
            }
            TYPE_DATA -> {
                (holder as VideoHolder).bind(dataList[position] as MediaFile, viewModel)
            }
        }

    }

    /**
     * Rebuilds all rows from the folder list. With autoExpand, groups are expanded for
     * FileManVideoFragment always and for VideoFragment only in VIDEO_TYPE mode. Groups already
     * marked expanded in the view model are expanded for any fragment type. Expanded children are
     * placed directly after their header and mapped to their folder.
     */
    fun setHeadData(list: List<MediaFolder>, autoExpand: Boolean) {

        clearData()
        // This local list shadows the field of the same name; each header goes into both, and the
        // local one is handed to checkGroupSelect.
        val headers = mutableListOf<HeaderMainModel<MediaFile>>()
        list.forEach {
            // The folder named VideoViewModel.ALL_VIDEO_NAME gets no header.
            if (it.name != VideoViewModel.ALL_VIDEO_NAME) {
                // The folder size is passed twice, together with the name, false and the folder's
                // files as the children.
                val header = HeaderMainModel(it.size(), it.name, it.size(), false, it.files())
                this.headers.add(header)
                dataList.add(header)
                if (videoFragment is VideoFragment) {
                    if (autoExpand && VideoTabType.VIDEO_TYPE == VideoFragment.currentMode) {
                        viewModel.setExpandedGroup(header.title)
                    }
                } else if (videoFragment is FileManVideoFragment) {
                    if (autoExpand) {
                        viewModel.setExpandedGroup(header.title)
                    }
                }

                if (viewModel.isExpandedGroup(header.title) == true) {
                    dataList.addAll(header.childList)
                    header.childList.forEach { mediaFile ->
                        viewModel.expandedMediaFileToMediaFolderMap.value?.put(
                            mediaFile,
                            viewModel.mediaFolderNameToMediaFolderMap.value?.get(header.title)
                        )
                    }
                }

                headers.add(header)
            }
        }
        checkGroupSelect(headers, viewModel, senderFileSelectedViewModel)

        // Added last, so even an empty folder list yields one spacer row.
        dataList.add(END_SPACE)

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        return when (viewType) {
            TYPE_HEADER -> {
                VideoHeaderHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_header_media, parent, false
                        ),
                    onItemHeaderClickListener
                )
            }
            TYPE_DATA -> {
                // reuse an already inflated item view when one is available
                if (ViewRegistry.preloadedViews.size > 0) {
                    // The view is removed from the registry as it is taken, so each preloaded view
                    // backs only one holder.
                    VideoHolder(
                        ViewRegistry.preloadedViews.removeAt(0),
                        onItemClickListener,
                        onItemLongClickListener
                    )
                } else {
                    VideoHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false),
                        onItemClickListener, onItemLongClickListener
                    )
                }
            }
            TYPE_END_SPACE -> {
                // The spacer height is 68 dp converted to pixels with the fragment's context.
                SpaceHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_bottom_space, parent, false),
                    Logger2.dpToPx(videoFragment.requireContext(), 68f)
                )
            }
            else -> {
                EmptyHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_empty, parent, false)
                )
            }
        }
    }

    /**
     * Registers both selection observers with the fragment as owner; the pairing call is
     * removeLiveData.
     */
    fun initLiveData() {
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(
            videoFragment,
            baseFileListObserver
        )
        senderFileSelectedViewModel.refreshLiveData.safeObserve(
            videoFragment,
            refreshFileListObserver
        )
    }


    /**
     * hasObservers only checks that the LiveData has some observer, and removeObserver then
     * removes this adapter's own observer.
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
     * Called at the start of setHeadData, so each rebuild starts from empty lists.
     */
    private fun clearData() {
        dataList.clear()
        headers.clear()
    }


    /**
     * View-type ids for the four row kinds, plus the marker string used for the trailing spacer
     * row.
     */
    companion object {
        const val TYPE_DEFAULT = 1000
        const val TYPE_HEADER = 1001
        const val TYPE_DATA = 1002
        const val TYPE_END_SPACE = 1003
        const val END_SPACE = "END_SPACE"

    }
}
