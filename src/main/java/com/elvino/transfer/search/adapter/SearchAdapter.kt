/*
 * Flattens search results into one RecyclerView list where each folder header is followed by its
 * files when that folder is expanded. setSearchHeadData rebuilds the rows from folders, reading
 * expansion and selection flags from SearchViewModel; holder clicks then toggle selection, expand
 * or collapse a group, or open the file. Selection lives in two places:
 * SenderFileSelectedViewModel holds the chosen files keyed by path, while SearchViewModel mirrors
 * per-file and per-group flags, and the observer in init rebuilds those flags whenever the chosen
 * files change. expandedMediaFileToMediaFolderMap links each visible file back to its folder so
 * group checkboxes can be recomputed. The adapter must be created after the fragment's view
 * exists, because init reads viewLifecycleOwner.
 */
package com.elvino.transfer.search.adapter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.elvino.share.transfer.R
import com.elvino.transfer.feature.player.ui.ui.adapter.holder.EmptyHolder
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.media.MediaDetailFragment
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.BaseFolder
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.search.SearchFragment
import com.elvino.transfer.search.adapter.holder.SearchHeaderHolder
import com.elvino.transfer.search.adapter.holder.SearchHolder
import com.elvino.transfer.search.viewmodel.SearchViewModel
import app.analytics.ClickTracker
import lib.app.core.audio.AudioCoverReader
import lib.app.core.audio.AudioFileTask
import lib.app.core.audio.ThreadPoolHolder
import app.activation.state.Logger2
import app.transfer.permission.FileTypeChecker.FileTypes
import app.transfer.permission.ItemClickListener
import e.a.a.tabs.click.StickyHeaderAdapter
import app.common.ApkInstaller
import app.common.AppContext
import app.common.FileOpener
import app.common.StatisticsReporter
import app.transfer.file.LocalFile
import java.io.File
import java.util.concurrent.Executors

class SearchAdapter(
    val viewModel: SearchViewModel,
    val senderFileSelectedViewModel: SenderFileSelectedViewModel,
    val searchFragment: SearchFragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {
    /**
     * TYPE_IMAGE is used for every BaseFile row, not only pictures; TYPE_DEFAULT rows get an
     * EmptyHolder and are never bound.
     */
    companion object {
        const val TAG = "SearchAdapter"
        const val TYPE_DEFAULT = 1000
        const val TYPE_HEADER = 1001
        const val TYPE_IMAGE = 1002
    }

    /**
     * Mixed rows of HeaderMainModel and BaseFile, ordered as each header followed by its children
     * only when that group is expanded.
     */
    val dataList: ArrayList<Any> = arrayListOf()
    private val headers: ArrayList<HeaderMainModel<BaseFile>> = arrayListOf()

    init {
        // Each change to the chosen-file map wipes SearchViewModel's flags and re-marks every
        // chosen BaseFile, recomputing its group checkbox; map values that are not BaseFile are
        // ignored.
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(searchFragment.viewLifecycleOwner, Observer {
            viewModel.clearData()
            val list = it.values.filterIsInstance<BaseFile>()
            list.forEach { fileInfo ->
                viewModel.setSelect(fileInfo)
                itemToGroup(fileInfo)
            }
            // Rows are redrawn only when the callback runs on the main thread; otherwise the flags
            // change but the rows stay as drawn until the next notify.
            if (Looper.myLooper() == Looper.getMainLooper()) notifyDataSetChanged()
        })
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The row type comes from the element's class, so a position past the end of dataList throws
     * here.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList[position]) {
            is HeaderMainModel<*> -> TYPE_HEADER
            is BaseFile -> TYPE_IMAGE
            else -> TYPE_DEFAULT
        }
    }

    /**
     * Every header row is sticky, whether or not its group is expanded.
     */
    override fun isStickyHeader(position: Int): Boolean {
        return dataList[position] is HeaderMainModel<*>
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_HEADER -> {
                (holder as SearchHeaderHolder).bind(
                    dataList[position] as HeaderMainModel<BaseFile>,
                    viewModel,
                    senderFileSelectedViewModel
                )
            }
            TYPE_IMAGE -> {
                (holder as SearchHolder).bind(dataList[position] as BaseFile, viewModel)
            }
        }
    }

    /**
     * The listener fields are read when a holder is created, so reassigning them later affects
     * only holders built afterwards.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> SearchHeaderHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_header_media, parent, false),
                onItemHeaderClickListener
            )
            TYPE_IMAGE -> SearchHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false), onItemClickListener as ItemClickListener<BaseFile?>)
            else -> EmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
        }
    }

    var onItemClickListener: ItemClickListener<BaseFile> = object : ItemClickListener<BaseFile> {
        override fun onItemClick(view: View, position: Int, item: BaseFile) {
            // The clicked view's tag tells the checkbox apart from the rest of the row: the
            // checkbox toggles selection and any other part opens the file.
            if (view.tag?.toString().equals(SearchHolder.CLICK_MARK_CHECK)) {
                switchSelectItem(item)
            } else {
                navigateToDetail(item)
            }
        }
    }

    var onItemHeaderClickListener: ItemClickListener<HeaderMainModel<BaseFile>> = object : ItemClickListener<HeaderMainModel<BaseFile>> {
        override fun onItemClick(view: View, position: Int, item: HeaderMainModel<BaseFile>) {
            // The position passed here is the header's adapter position, which switchExpand uses
            // to insert children directly after it.
            if (view.tag?.toString().equals(SearchHeaderHolder.CLICK_MARK_CHECK)) {
                switchSelectGroup(position, item)
            } else {
                switchExpand(position, item)
            }
        }
    }

    /**
     * Rebuilds all rows. Example: folder A with three files, expanded, and folder B with two
     * files, collapsed, give dataList [A, a1, a2, a3, B], which is five rows.
     */
    fun setSearchHeadData(baseFolders: List<BaseFolder>, scrollToFirstToGroupPicture: Boolean) {
        dataList.clear()
        headers.clear()
        var group: HeaderMainModel<BaseFile>
        val groupList = arrayListOf<HeaderMainModel<BaseFile>>()
        for (mediaFolder in baseFolders) {
            group =
                HeaderMainModel(mediaFolder.fileList.size, mediaFolder.folderName, mediaFolder.fileList.size, false, mediaFolder.fileList)
            headers.add(group)
            dataList.add(group)
            // With this flag set, every folder is marked expanded before the check below, so all
            // groups open.
            if (scrollToFirstToGroupPicture) {
                viewModel.setExpandedGroup(mediaFolder.folderName)
            }
            // Comparing with true treats a null answer as collapsed.
            if (true == viewModel.isExpandedGroup(group.title)) {
                dataList.addAll(group.childList)
                for (item in group.childList) {
                    // Only expanded children are mapped to their folder, so collapsed children
                    // have no entry, and itemToGroup and openMedia find nothing for them.
                    viewModel.expandedMediaFileToMediaFolderMap.value?.put(item, mediaFolder)
                    if (item is AudioFile) {
                        // Recreate the shared pool when it can no longer run tasks
                        if (Logger2.isUnavailable(ThreadPoolHolder.executor)) {
                            ThreadPoolHolder.executor = Executors.newFixedThreadPool(3)
                        }
                        // One task is queued per expanded audio file, and this is repeated each
                        // time the rows are rebuilt.
                        ThreadPoolHolder.executor?.execute(AudioFileTask(item))
                    }
                }
            }
            // Re-marks children whose path is already among the chosen files, so selection
            // survives a new search.
            initSelect(group.childList)
            groupList.add(group)
        }
        // Runs after every group has been added, so the selection changes are sent once per call
        // instead of once per folder.
        checkGroupSelect(groupList, viewModel, senderFileSelectedViewModel)
        notifyDataSetChanged()
    }

    /**
     * For each header, the folder is looked up by title and its selected count is compared with
     * its child count. Example: four children with four selected marks the group and re-sends them
     * as chosen; zero selected clears the group and unselects them; two selected changes nothing.
     * An empty folder matches the first branch, because 0 equals 0. Headers whose title is missing
     * from the name map are skipped.
     */
    private fun checkGroupSelect(
        data: List<HeaderMainModel<BaseFile>>,
        viewModel: SearchViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel
    ) {
        val selList = arrayListOf<BaseFile>()
        val removeFiles = arrayListOf<BaseFile>()
        data.forEach { header ->
            val mediaFolder = viewModel.mediaFolderNameToMediaFolderMap.value?.get(header.title)
            val selSize = mediaFolder?.let { viewModel.getSelectedSizeByGroup(it) }
            if (selSize != null && selSize == header.childList.size) {
                viewModel.setSelectGroup(mediaFolder!!.folderName)
                selList.addAll(header.childList)
            } else if (selSize != null && selSize == 0) {
                viewModel.removeSelectGroup(mediaFolder!!.folderName)
                removeFiles.addAll(header.childList)
            }
        }
        // Both batches are sent only when non-empty, so a call with no full or empty groups
        // notifies neither list.
        if (selList.isNotEmpty()) {
            senderFileSelectedViewModel.selectFileList(selList, "search_source")
        }
        if (removeFiles.isNotEmpty()) {
            senderFileSelectedViewModel.unSelectFileList(removeFiles)
        }
    }

    private fun navigateToDetail(searchFile: BaseFile) {
        // The typed subclasses are checked before LocalFile, so a LocalFile is sorted by the type
        // found from its path; any other BaseFile does nothing.
        when (searchFile) {
            is PhotoFile, is VideoFile -> {
                openMedia(searchFile)
            }
            is AudioFile -> {
                openAudio(searchFile)
            }
            is ApkFile -> {
                openApk(searchFile)
            }
            is LocalFile -> {
                val type = FileTypes.getType(searchFile.filePath)
                when {
                    FileTypes.isImage(type) || FileTypes.isVideo(type) -> {
                        openMedia(searchFile)
                    }
                    FileTypes.isAudio(type) -> {
                        openAudio(searchFile)
                    }
                    FileTypes.isApk(type) -> {
                        // The path is wrapped in an ApkFile, because openApk accepts only that
                        // type.
                        openApk(ApkFile(searchFile.getPath()))
                    }
                    else -> {
                        //open in other app
                        FileOpener.openFile(AppContext.getContext(), File(searchFile.getPath()))
                    }
                }
            }
        }
    }

    private fun openApk(searchFile: ApkFile) {
        // requireContext throws if the fragment is detached, whereas openAudio checks a nullable
        // context and skips instead.
        val context = searchFragment.requireContext()
        ApkInstaller.installApk(context, searchFile.path)
    }

    private fun openAudio(searchFile: BaseFile) {
        val context = searchFragment.context
        if (context != null) {
            AudioCoverReader.openAudioFile(searchFile.filePath, context!!)
        }
    }

    /**
     * Builds the bundle for the media detail screen, then navigates and logs a preview click.
     */
    private fun openMedia(searchFile: BaseFile) {
        val bundle = Bundle()
        var mediaFolderData: MediaFolder? = null
        var mediaFileData: MediaFile? = null
        // A LocalFile gets a one-file folder named "search" with an empty selected-index list.
        // navigateToDetail sends only image or video types here, so the non-null assertion below
        // holds on that path.
        if (searchFile is LocalFile) {
            val type = FileTypes.getType(searchFile.getPath())
            mediaFileData = when {
                FileTypes.isImage(type) -> {
                    PhotoFile(searchFile.getPath())
                }
                FileTypes.isVideo(type) -> {
                    VideoFile(searchFile.getPath())
                }
                else -> {
                    null
                }
            }
            mediaFolderData = MediaFolder("search")
            (mediaFolderData.files() as ArrayList<MediaFile>).add(mediaFileData!!)
            bundle.putIntegerArrayList("selectedIndexList", arrayListOf())
            bundle.putBoolean("hide_info_icon", true)
        } else {
            // Indexed media takes its folder from the expanded-file map, so a file whose group is
            // collapsed gets no folder and no selected-index list.
            mediaFileData = searchFile as MediaFile
            val mediaFolder = viewModel.expandedMediaFileToMediaFolderMap.value?.get(searchFile)
            mediaFolderData = mediaFolder as? MediaFolder

            if (mediaFolder != null) {
                val selectedMediaFileList = viewModel.getSelectedMediaFileIndexListByGroup(mediaFolder) ?: arrayListOf()
                bundle.putIntegerArrayList("selectedIndexList", selectedMediaFileList as? ArrayList<Int>)
            }
            bundle.putInt("fileSelector", MediaDetailFragment.FileSelector.SenderFileSelector.ordinal)
        }
        bundle.putParcelable("mediaFile", mediaFileData)
        bundle.putParcelable("mediaFolder", mediaFolderData)
        searchFragment.navigate(R.id.action_search_to_media_detail, bundle)
        // Any file that is not a PhotoFile is counted as a video preview.
        if (mediaFileData is PhotoFile) ClickTracker.trackButtonClick("file_manager_image_preview", "search")
        else ClickTracker.trackButtonClick("file_manager_video_preview", "search")
    }

    /**
     * Collapsing removes the children from the rows and the file-to-folder map. Expanding inserts
     * them right after the header: a header at position 3 with two children puts them at 4 and 5,
     * and every later row shifts by two.
     */
    private fun switchExpand(position: Int, headerData: HeaderMainModel<BaseFile>) {
        if (true == viewModel.isExpandedGroup(headerData.title)) {
            dataList.removeAll(headerData.childList)
            viewModel.removeExpandedGroup(headerData.title)
            for (item in headerData.childList) {
                viewModel.expandedMediaFileToMediaFolderMap.value?.remove(item)
            }
        } else {
            dataList.addAll(position + 1, headerData.childList)
            viewModel.setExpandedGroup(headerData.title)
            for (item in headerData.childList) {
                // The folder is looked up by the header title and may be null if that name is not
                // in the name map.
                viewModel.expandedMediaFileToMediaFolderMap.value?.put(item, viewModel.mediaFolderNameToMediaFolderMap.value?.get(headerData.title))
            }
        }

        notifyDataSetChanged()
    }

    /**
     * The group flag is flipped first, then all its children are sent to or removed from the
     * chosen files, which triggers the init observer to rebuild the per-file flags. The redraw is
     * posted 300 ms later on the current thread's looper.
     */
    private fun switchSelectGroup(position: Int, headerData: HeaderMainModel<BaseFile>) {
        if (true == viewModel.isSelectGroup(headerData.title)) {
            viewModel.removeSelectGroup(headerData.title)
            senderFileSelectedViewModel.unSelectFileList(headerData.childList)
        } else {
            viewModel.setSelectGroup(headerData.title)
            senderFileSelectedViewModel.selectFileList(headerData.childList, "search_source")
        }
        Handler().postDelayed({ notifyDataSetChanged() }, 300)
    }

    /**
     * Logs the click by file kind, then toggles the file using SearchViewModel's flag. The
     * per-file flag itself is updated afterwards by the init observer, not here.
     */
    private fun switchSelectItem(searchFile: BaseFile) {
        StatisticsReporter.instance.sendEvent("search_select_item", searchFragment.pageName(), "")
        when (searchFile) {
            is PhotoFile -> {
                ClickTracker.trackTabClick("file_manager_image_select", searchFragment.pageName())
            }
            is VideoFile -> {
                ClickTracker.trackTabClick("file_manager_video_select", searchFragment.pageName())
            }
            is AudioFile -> {
                ClickTracker.trackTabClick("file_manager_audio_select", searchFragment.pageName())
            }
            is ApkFile -> {
                ClickTracker.trackTabClick("file_manager_app_select", searchFragment.pageName())
            }
            is LocalFile -> {
                val type = FileTypes.getType(searchFile.filePath)
                when {
                    FileTypes.isImage(type) -> ClickTracker.trackTabClick("file_manager_image_select", searchFragment.pageName())
                    FileTypes.isVideo(type) -> ClickTracker.trackTabClick("file_manager_video_select", searchFragment.pageName())
                    FileTypes.isAudio(type) -> ClickTracker.trackTabClick("file_manager_audio_select", searchFragment.pageName())
                    FileTypes.isApk(type) -> ClickTracker.trackTabClick("file_manager_app_select", searchFragment.pageName())
                }
            }
        }
        if (true == viewModel.isSelect(searchFile)) {
            senderFileSelectedViewModel.unSelectFile(searchFile)
        } else {
            senderFileSelectedViewModel.selectFile(searchFile, "search_source")
        }
        // Recomputes the group checkbox for this file; this has an effect only if its group is
        // expanded.
        itemToGroup(searchFile)
        notifyDataSetChanged()
    }

    /**
     * Resets the rows, all SearchViewModel state, the current results and the last keyword, so the
     * next search starts empty.
     */
    fun clearData() {
        dataList.clear()
        headers.clear()
        viewModel.clearAll()
        viewModel.searchLiveData.value?.clear()
        viewModel.lastKeyword.value = ""
        notifyDataSetChanged()
    }

    /**
     * Example: in a five-file folder, four selected clears the group checkbox and five selected
     * sets it.
     */
    private fun itemToGroup(searchFile: BaseFile) {
        val group = viewModel.expandedMediaFileToMediaFolderMap.value?.get(searchFile)
        if (group != null) {
            val selSize = viewModel.getSelectedSizeByGroup(group)
            if (selSize < group.fileList.size) {
                viewModel.removeSelectGroup(group.folderName)
            } else if (selSize == group.fileList.size) {
                viewModel.setSelectGroup(group.folderName)
            }
        }
    }

    /**
     * Only sets flags and never clears them, so files unselected elsewhere keep their flag until
     * the observer rebuilds the flags.
     */
    private fun initSelect(list: List<BaseFile>) {
        for (item in list) {
            if (senderFileSelectedViewModel.baseFileListLiveData.value?.get(item.filePath) != null) {
                viewModel.setSelect(item)
            }
        }
    }
}
