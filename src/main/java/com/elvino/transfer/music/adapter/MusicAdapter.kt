/*
 * Shows music files in a RecyclerView, either as folder headers with child files that expand and
 * collapse, or as a flat list, and keeps two selection stores in step. dataList holds the rows:
 * header models, MediaFile entries and a trailing END_SPACE marker, and the view type of each row
 * comes from the class of its element. Clicks go through the listener objects into switchExpand,
 * switchSelectGroup or switchSelectItem, which update MusicViewModel's group and expand state and
 * SenderFileSelectedViewModel's file selection before redrawing. Two LiveData observers, attached
 * by initLiveData and detached by removeLiveData, rebuild the per-file and per-group flags
 * whenever the shared selection changes.
 */
package com.elvino.transfer.music.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ClickTracker
import lib.app.core.audio.AudioCoverReader
import app.transfer.permission.FileTypeChecker
import app.transfer.permission.ItemChildClickListener
import app.transfer.permission.ItemClickListener
import app.common.StatisticsReporter
import e.a.a.tabs.click.StickyHeaderAdapter
import app.activation.state.Logger2
import app.connectivity.ViewRegistry
import app.transfer.file.LocalFile
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.feature.player.ui.ui.adapter.holder.EmptyHolder
import com.elvino.transfer.base.SpaceHolder
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.music.FileManMusicFragment
import com.elvino.transfer.music.MusicFragment
import com.elvino.transfer.music.adapter.holder.MusicHeaderHolder
import com.elvino.transfer.music.adapter.holder.MusicHolder
import com.elvino.transfer.music.entity.MusicTabType
import com.elvino.transfer.music.viewmodel.MusicViewModel

class MusicAdapter(val viewModel: MusicViewModel, val senderFileSelectedViewModel: SenderFileSelectedViewModel, val musicFragment: BaseFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {

    companion object {
        /**
         * Marker string appended as the last row by setHeadData, and matched by value in
         * getItemViewType to give the bottom-space row.
         */
        const val END_SPACE = "END_SPACE"
        /**
         * View types start at 1000, so header is 1001, music is 1002 and end space is 1003; any
         * unknown row falls back to 1000 and gets an EmptyHolder.
         */
        const val TYPE_DEFAULT = 1000
        const val TYPE_HEADER = TYPE_DEFAULT + 1
        const val TYPE_MUSIC = TYPE_DEFAULT + 2
        const val TYPE_END_SPACE = TYPE_DEFAULT + 3
    }

    /**
     * Mixed row list, where the index of an element is its adapter position; getItemViewType and
     * isStickyHeader read it directly, so each edit to it must be followed by a notify call.
     */
    private val dataList = ArrayList<Any>()
    /**
     * Collects every header that setHeadData builds, and is cleared along with dataList.
     */
    private val headers = mutableListOf<HeaderMainModel<MediaFile>>()

    /**
     * When the view's tag equals MusicHolder.CLICK_MARK_CHECK and edit mode is on, the click
     * toggles selection; every other click, including a check tap outside edit mode, opens the
     * audio.
     */
    var onItemClickListener: ItemClickListener<MediaFile>? = object : ItemClickListener<MediaFile> {

        override fun onItemClick(v: View, pos: Int, data: MediaFile) {
            // tag?.toString() gives null when there is no tag, and equals on a null String? is
            // false, so a view without a tag opens the audio.
            if (v.tag?.toString().equals(MusicHolder.CLICK_MARK_CHECK)) {
                if (viewModel.isEditable().value == true) {
                    switchSelectItem(data)
                } else {
                    openAudio(data)
                }
            } else {
                openAudio(data)
            }
        }
    }

    /**
     * On a header, a tap on the check mark toggles the whole group, and any other tap expands or
     * collapses it.
     */
    var onItemHeaderClickListener: ItemClickListener<HeaderMainModel<MediaFile>>? = object :
        ItemClickListener<HeaderMainModel<MediaFile>> {

        override fun onItemClick(v: View, pos: Int, data: HeaderMainModel<MediaFile>) {
            if (v.tag?.toString().equals(MusicHeaderHolder.CLICK_MARK_CHECK)) {
                switchSelectGroup(pos, data)
            } else {
                switchExpand(pos, data)
            }
        }
    }

    /**
     * A long press only acts in FileManMusicFragment; it turns on edit mode before the first
     * selection so the item is selected in the new mode.
     */
    var onItemLongClickListener: ItemChildClickListener<MediaFile>? = object : ItemChildClickListener<MediaFile> {
        override fun onItemChildClick(v: View, pos: Int, data: MediaFile) {
            if (musicFragment !is MusicFragment && musicFragment is FileManMusicFragment) {
                musicFragment.openEditMode()
                switchSelectItem(data)
                StatisticsReporter.instance.reportClick("file_manager_classify_music_long_click", musicFragment.pageName(), null)
            }
        }
    }

    /**
     * For each header, compares the selected count from MusicViewModel with the number of
     * children, then sets or clears the group flag and batches the children for one select call
     * and one unselect call.
     */
    private fun checkGroupSelect(
        modelAll: List<HeaderMainModel<MediaFile>>,
        viewModel: MusicViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel
    ) {
        val selectAddList = ArrayList<Any>()
        val selectRemoveList = ArrayList<Any>()
        modelAll.forEach { item ->
            val baseFolder = viewModel.mediaFolderNameToMediaFolderMap.value?.get(item.title)
            // A header title with no folder in the map gives null, which equals neither allSize
            // nor 0, so that header is left as it is.
            val selectSize = if (baseFolder != null) {
                viewModel.getSelectedSizeByGroup(baseFolder)
            } else {
                null
            }
            val allSize = item.childList.size
            // With 5 children, a count of 5 marks the group and adds all 5, a count of 0 clears it
            // and unselects all 5, and a count of 2 changes nothing here.
            if (selectSize == allSize) {
                // If the folder is null, return@forEach skips this header before its children are
                // added to the batch.
                viewModel.setSelectGroup(baseFolder?.folderName ?: return@forEach)
                selectAddList.addAll(item.childList)
            } else if (selectSize == 0) {
                viewModel.removeSelectGroup(baseFolder?.folderName ?: return@forEach)
                selectRemoveList.addAll(item.childList)
            }
        }
        if (selectAddList.isNotEmpty()) {
            if (musicFragment is MusicFragment) {
                selectFileList(MusicFragment.currentMode, selectAddList)
            } else if (musicFragment is FileManMusicFragment) {
                selectFileList(FileManMusicFragment.currentMode, selectAddList)
            }
        }
        if (selectRemoveList.isNotEmpty()) {
            senderFileSelectedViewModel.unSelectFileList(selectRemoveList)
        }
    }

    private fun clearData() {
        dataList.clear()
        headers.clear()
    }

    /**
     * Like checkGroupSelect but walks every folder in the name map; a partly selected folder only
     * loses its group flag and none of its files are added or removed.
     */
    private fun handleGroup() {
        val selectAddList = ArrayList<Any>()
        val selectRemoveList = ArrayList<Any>()
        viewModel.mediaFolderNameToMediaFolderMap.value?.forEach {
            val size = viewModel.getSelectedSizeByGroup(it.value)
            if (size == 0) {
                viewModel.removeSelectGroup(it.value.folderName)
                selectRemoveList.addAll(it.value.getFileList())
            } else if (size < it.value.getFileList().size) {
                viewModel.removeSelectGroup(it.value.folderName)
            } else if (size == it.value.getFileList().size) {
                viewModel.setSelectGroup(it.value.folderName)
                selectAddList.addAll(it.value.getFileList())
            }
        }
        if (selectAddList.isNotEmpty()) {
            if (musicFragment is MusicFragment) {
                selectFileList(MusicFragment.currentMode, selectAddList)
            } else if (musicFragment is FileManMusicFragment) {
                selectFileList(FileManMusicFragment.currentMode, selectAddList)
            }
        }
        if (selectRemoveList.isNotEmpty()) {
            senderFileSelectedViewModel.unSelectFileList(selectRemoveList)
        }
    }

    /**
     * Rebuilds MusicViewModel's per-file selection from the shared map of selected files each time
     * that map changes.
     */
    private val baseFileListObserver = object : Observer<MutableMap<String, BaseFile>> {

        override fun onChanged(t: MutableMap<String, BaseFile>) {
            // Clearing first drops any file that is no longer in the shared map before the loop
            // marks the remaining ones.
            viewModel.clearData()

            t.values.forEach { file ->
                if (file is AudioFile) {
                    viewModel.setSelect(file)
                    itemToGroup(file)
                } else if (file is LocalFile && FileTypeChecker.isAudio(FileTypeChecker.getFileType(file.filePath))) {
                    viewModel.setSelect(file)
                    itemToGroup(file)
                }
            }
        }
    }

    /**
     * Only a null value or 2 leads to a full group recount and redraw; every other value is
     * ignored.
     */
    private val refreshFileListObserver = object : Observer<Int?> {

        override fun onChanged(t: Int?) {
            if (t == null || t == 2) {
                handleGroup()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Looks up the folder through the expanded-file map, which this adapter fills only for
     * children of expanded groups, so a file in a collapsed group leaves its group flag as it is.
     */
    private fun itemToGroup(file: BaseFile) {
        (viewModel.expandedMediaFileToMediaFolderMap.value?.get(file) as MediaFolder?)?.let {
            val size = viewModel.getSelectedSizeByGroup(it)
            if (size < it.files().size) {
                viewModel.removeSelectGroup(it.name)
            } else if (size == it.files().size) {
                viewModel.setSelectGroup(it.name)
            }
        }
    }

    /**
     * Records the click for whichever fragment hosts the list, then opens the file by its path.
     */
    private fun openAudio(data: MediaFile) {
        if (musicFragment is MusicFragment) {
            ClickTracker.trackButtonClick("file_manager_audio_preview", "music");
        } else if (musicFragment is FileManMusicFragment) {
            StatisticsReporter.instance.reportClick("file_manager_classify_open_music", musicFragment.pageName(), null)
        }

        // Nothing opens when the fragment has no context, for example once it is detached.
        musicFragment.context?.let {
            AudioCoverReader.openAudioFile(
                data.path, it
            )
        }
    }

    /**
     * Maps the current tab mode to the source tag passed with the selection; selectFileList below
     * uses the same four tags.
     */
    private fun selectFile(type: MusicTabType, data: MediaFile) {
        when (type) {
            MusicTabType.MUSIC_TYPE -> senderFileSelectedViewModel.selectFile(data, "music_tab")
            MusicTabType.ALBUM_TYPE -> senderFileSelectedViewModel.selectFile(data, "music_album_tab")
            MusicTabType.SINGER_TYPE -> senderFileSelectedViewModel.selectFile(data, "singer_tab")
            MusicTabType.FOLDER_TYPE -> senderFileSelectedViewModel.selectFile(data, "music_folder_tab")
        }
    }

    private fun selectFileList(type: MusicTabType, data: List<Any>) {
        when (type) {
            MusicTabType.MUSIC_TYPE -> senderFileSelectedViewModel.selectFileList(data, "music_tab")
            MusicTabType.ALBUM_TYPE -> senderFileSelectedViewModel.selectFileList(data, "music_album_tab")
            MusicTabType.SINGER_TYPE -> senderFileSelectedViewModel.selectFileList(data, "singer_tab")
            MusicTabType.FOLDER_TYPE -> senderFileSelectedViewModel.selectFileList(data, "music_folder_tab")
        }
    }

    /**
     * Expanding inserts the children right after the header, so a header at pos 3 with four
     * children puts them at indices 4 to 7.
     */
    private fun switchExpand(pos: Int, data: HeaderMainModel<MediaFile>) {
        if (viewModel.isExpandedGroup(data.title) == true) {
            // removeAll drops the children by equality, wherever they sit in dataList.
            dataList.removeAll(data.childList)
            viewModel.removeExpandedGroup(data.title)

            //反向mediaFile归属于哪个group
            data.childList.forEach {
                // Collapsing also removes the file-to-folder entries, so itemToGroup stops
                // updating group flags for these files.
                viewModel.expandedMediaFileToMediaFolderMap.value?.remove(it)
            }
        } else {
            dataList.addAll(pos + 1, data.childList)
            viewModel.setExpandedGroup(data.title)

            data.childList.forEach {
                viewModel.expandedMediaFileToMediaFolderMap.value?.put(it, viewModel.mediaFolderNameToMediaFolderMap.value?.get(data.title))
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Toggles the group flag and selects or unselects all its children in one call.
     */
    private fun switchSelectGroup(pos: Int, data: HeaderMainModel<MediaFile>) {
        ClickTracker.trackTabClick("file_manager_audio_select", "music");

        if (viewModel.isSelectGroup(data.title) == true) {
            viewModel.removeSelectGroup(data.title)
            senderFileSelectedViewModel.unSelectFileList(data.childList)
        } else {
            viewModel.setSelectGroup(data.title)
            // Any host that is not a FileManMusicFragment reads the mode from MusicFragment.
            when (if (musicFragment is FileManMusicFragment) FileManMusicFragment.currentMode else MusicFragment.currentMode) {
                MusicTabType.MUSIC_TYPE -> senderFileSelectedViewModel.selectFileList(data.childList, "music_tab")
                MusicTabType.ALBUM_TYPE -> senderFileSelectedViewModel.selectFileList(data.childList, "music_album_tab")
                MusicTabType.SINGER_TYPE -> senderFileSelectedViewModel.selectFileList(data.childList, "singer_tab")
                MusicTabType.FOLDER_TYPE -> senderFileSelectedViewModel.selectFileList(data.childList, "music_folder_tab")
            }
        }
        // The redraw is posted 300 ms later rather than run at once.
        Handler().postDelayed({
            notifyDataSetChanged()
        }, 300)
    }

    /**
     * Toggles one file in the shared selection, then recomputes its group flag so the header check
     * mark follows.
     */
    private fun switchSelectItem(data: MediaFile) {
        ClickTracker.trackTabClick("file_manager_audio_select", "music");

        if (viewModel.isSelect(data) == true) {
            senderFileSelectedViewModel.unSelectFile(data)
        } else {
            if (musicFragment is MusicFragment) {
                selectFile(MusicFragment.currentMode, data)
            } else if (musicFragment is FileManMusicFragment) {
                selectFile(FileManMusicFragment.currentMode, data)
            }
        }
        itemToGroup(data)
        notifyDataSetChanged()
    }

    /**
     * Replaces every row with one built from the given folders, reapplies the stored expand state,
     * syncs group selection, then adds the end spacer and reports completion.
     */
    fun setHeadData(list: List<MediaFolder>, autoExpand: Boolean, setDataListener: SetDataListener) {
        clearData()
        val modelAll = ArrayList<HeaderMainModel<MediaFile>>()
        list.forEach { item ->
            val model = HeaderMainModel(
                item.size(),
                item.name, item.size(),
                false, item.files()
            )
            headers.add(model)
            // In MusicFragment's music tab the files are listed flat with no header row; in
            // FileManMusicFragment's music tab this step adds nothing.
            if (musicFragment is MusicFragment && MusicFragment.currentMode == MusicTabType.MUSIC_TYPE) {
                dataList.addAll(model.childList)
            } else if (musicFragment is FileManMusicFragment && FileManMusicFragment.currentMode == MusicTabType.MUSIC_TYPE) {
                // no folder header in the file manager's music tab
            } else {
                dataList.add(model)
            }
            // autoExpand only has an effect in FileManMusicFragment, where it marks every group as
            // expanded before the check below.
            if (musicFragment is FileManMusicFragment && autoExpand) {
                viewModel.setExpandedGroup(model.title)
            }
            if (viewModel.isExpandedGroup(model.title) == true) {
                dataList.addAll(model.childList)
                model.childList.forEach {
                    viewModel.expandedMediaFileToMediaFolderMap.value?.put(it, viewModel.mediaFolderNameToMediaFolderMap.value?.get(model.title))
                }
            }
            modelAll.add(model)
        }
        // Runs after all rows are built, so group flags and the shared selection match the new
        // headers before the redraw.
        checkGroupSelect(modelAll, viewModel, senderFileSelectedViewModel)
        // The spacer goes last so getItemViewType gives the final row the bottom-space type.
        dataList.add(END_SPACE)
        notifyDataSetChanged()
        // Called after notifyDataSetChanged, so the listener runs once the new rows have been
        // handed to the RecyclerView.
        setDataListener.onFinished()
    }

    /**
     * Only header rows stick; files and the spacer never do.
     */
    override fun isStickyHeader(position: Int): Boolean {
        return dataList[position] is HeaderMainModel<*>
    }

    /**
     * Ties both observers to the fragment; call this once the fragment can observe and pair it
     * with removeLiveData.
     */
    fun initLiveData() {
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(musicFragment, baseFileListObserver)
        senderFileSelectedViewModel.refreshLiveData.safeObserve(musicFragment, refreshFileListObserver)
    }

    /**
     * Both observers are single adapter fields, so removeObserver finds the same instances that
     * initLiveData registered.
     */
    fun removeLiveData() {
        if (senderFileSelectedViewModel.baseFileListLiveData.hasObservers()) {
            senderFileSelectedViewModel.baseFileListLiveData.removeObserver(baseFileListObserver)
        }
        if (senderFileSelectedViewModel.refreshLiveData.hasObservers()) {
            senderFileSelectedViewModel.refreshLiveData.removeObserver(refreshFileListObserver)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Header holders get the header listener, so check and expand taps reach
            // switchSelectGroup or switchExpand.
            TYPE_HEADER -> MusicHeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_header_media, parent, false), onItemHeaderClickListener)
            TYPE_MUSIC -> {
                // reuse a pre-inflated item view when one is available
                if (ViewRegistry.hiddenViews.size > 0) {
                    // A view taken from the registry is removed from the shared list, so no other
                    // holder gets it.
                    MusicHolder(ViewRegistry.hiddenViews.removeAt(0), onItemClickListener, onItemLongClickListener)
                } else {
                    MusicHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false), onItemClickListener, onItemLongClickListener)
                }
            }
            // The spacer height is converted from 68 dp to pixels with the fragment's context.
            TYPE_END_SPACE -> SpaceHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_bottom_space, parent, false),
                Logger2.dpToPx(musicFragment.requireContext(), 68f)
            )
            else -> EmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only header and music rows are bound; the spacer and empty rows keep their inflated
        // state.
        when (getItemViewType(position)) {
            TYPE_HEADER -> {
                val headerHolder: MusicHeaderHolder = holder as MusicHeaderHolder
                val model = dataList[position] as HeaderMainModel<MediaFile>
                headerHolder.bind(model, viewModel, musicFragment)
            }
            TYPE_MUSIC -> {
                val musicViewHolder: MusicHolder = holder as MusicHolder
                val data = dataList[position] as MediaFile
                musicViewHolder.bind(data, viewModel, position)
            }
        }
    }

    /**
     * Any String other than END_SPACE, and any other class, maps to TYPE_DEFAULT.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList[position]) {
            is HeaderMainModel<*> -> TYPE_HEADER
            is MediaFile -> TYPE_MUSIC
            is String -> if (dataList[position] == END_SPACE) TYPE_END_SPACE else TYPE_DEFAULT
            else -> TYPE_DEFAULT
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Callback that setHeadData calls after the rows are rebuilt and the adapter has been
     * notified.
     */
    fun interface SetDataListener {
        fun onFinished()
    }
}
