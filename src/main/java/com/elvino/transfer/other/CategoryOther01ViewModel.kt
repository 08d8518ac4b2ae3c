package com.elvino.transfer.other

import app.common.AppContext
import com.elvino.transfer.logic.VidFileReader
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM

/**
 * The partner downloader's files by day (VidFileReader.getVmFileList): all of them, or only
 * videos (1) or music (2).
 */
class CategoryOther01ViewModel : BaseRecentFragmentVM() {

    /** -1 for all files, else the media type that onLoadData lists. */
    var fileType: Int = -1

    fun loadDataList(fileType: Int, isRefresh: Boolean = false, callback: LoadCallback? = null) {
        this.fileType = fileType
        loadData(isRefresh, callback)
    }

    override fun onLoadData(lastTime: Long, isLoadMore: Boolean, pageSize: Int): List<FileGroup> =
        if (isLoadMore) emptyList() else VidFileReader().getVmFileList(AppContext.getContext(), mediaType = fileType)

    /** Empties the shown list in place, without telling the observers. */
    fun releaseDataList() {
        dataListLiveData.value?.clear()
    }

    fun resetFileTypeAll() {
        fileType = -1
        releaseDataList()
    }
}
