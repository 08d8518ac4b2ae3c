/*
 * Holds the media list and selection state for a detail screen. initData copies a folder's files
 * into dataList, finds the starting position and marks the requested indexes as selected through
 * the lazily built selector. The selector is created over dataList and reports its changes to
 * ListOnChange. getVideoInfoList turns the video entries of dataList into player entries.
 */
package com.elvino.transfer.media

import android.content.Context
import app.common.util.convertVideoFile
import app.common.util.singletonList
import app.listener.ListOnChange
import app.player.config.PlayerVideoInfo
import app.selection.SelectionHolder
import com.lib.mvvm.vm.AndroidViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile

class MediaDetailVM(context: Context) : AndroidViewModel(context) {

    var mCurrentPosition = 0

    lateinit var folderName: String

    val dataList = ArrayList<MediaFile>()

    // Index of the matching entry; the last index if none matches, -1 for an empty folder.
    fun getCurrentPosition(
        mediaFile: MediaFile,
        mediaFolder: MediaFolder
    ): Int {
        var index = -1
        for (entry in mediaFolder.files()) {
            // A match needs the given name to contain the entry's name and the paths to be equal;
            // a null entry name counts as empty, so only the path then decides.
            index++
            if ((mediaFile.name ?: "").contains(entry.name ?: "") && mediaFile.path == entry.path) {
                break
            }
        }
        return index
    }

    fun initData(
        cMediaFile: MediaFile,
        cMediaFolder: MediaFolder,
        selectedMediaIndexs: List<Int>
    ) {
        folderName = cMediaFolder.name
        // Clearing first makes a repeated call replace the list rather than append to it.
        dataList.clear()
        dataList.addAll(cMediaFolder.files())
        mCurrentPosition = getCurrentPosition(cMediaFile, cMediaFolder)
        // Indexes are looked up in the selector's list, so an index out of its range throws.
        selectedMediaIndexs.map {
            selector.dataList[it]
        }.forEach {
            // Items already pending or selected are skipped, so each newly selected item is added
            // once and announced with its own one-element change.
            if (!this.selector.pendingKeys.contains(it) &&
                !this.selector.selectedKeys.contains(it)
            ) {
                selector.selectedKeys.add(it)
                selector.listener?.onItemsChanged(1, it.singletonList())
            }
        }
    }

    val selector by lazy {
        SelectionHolder<MediaFile>(dataList).apply {
            listener = ListOnChange(this@MediaDetailVM)
        }
    }

    fun getVideoInfoList(): List<PlayerVideoInfo> {
        val list = ArrayList<PlayerVideoInfo>()
        for (v in dataList) {
            // Photos and other types are skipped; videos keep their order from dataList.
            if (v is VideoFile) {
                list.add(v.convertVideoFile())
            }
        }
        return list
    }

    var fileSelector: MediaDetailFragment.FileSelector? = null

    companion object {
        const val SELECT_CHANGED = "_select_changed"

        const val EVENT_SELECTED_FOLDER = "selected_folder"
    }
}
