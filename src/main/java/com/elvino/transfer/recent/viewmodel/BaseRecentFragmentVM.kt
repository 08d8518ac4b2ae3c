/*
 * Keeps a paged, grouped list of recent files in LiveData and merges each page read from the data
 * source into it, at the head on refresh or at the tail on load-more. loadData and loadMore run on
 * the main dispatcher and call getDataInDb, which works out a time cursor from the current list
 * and passes it with pageCount to the subclass's onLoadData on the IO dispatcher. The result then
 * goes through addDataInHead or addDataInTail. Groups match when groupTime, groupName, fileType
 * and groupPath are all equal, and files within a group match by filePath, so overlapping pages
 * add no duplicate entries. Navigation requests are posted as pairs tagged with a rising id, so
 * observers can use consumeNavigate to act on each request once.
 */
package com.elvino.transfer.recent.viewmodel

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.MediaFile
import app.ui.widget.toast.showToast
import app.common.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseRecentFragmentVM : ViewModel() {

    /**
     * Set to true at the end of each loadData pass; nothing here sets it back to false.
     */
    var loadingDataFinish = false

    fun loadData(
        isSilent: Boolean = false,
        callback: LoadCallback? = null,
        isLoadFromStart: Boolean = false
    ) {
        viewModelScope.launch(Dispatchers.Main) {

            // The loading indicator is shown only when the list is empty, so refreshing content
            // that is already on screen does not show it.
            val noData = dataListLiveData.value!!.isEmpty()
            val oldFiles = dataListLiveData.value!!.flatMap { it.fileList }
            val oldCount = oldFiles.size
            if (noData)
                isLoadingLiveData.value = true

            val data = getDataInDb(false, isLoadFromStart)
            addDataInHead(data)
            val newFiles = data.flatMap { it.fileList }
            // Compares the number of files in the loaded page with the number shown before. For
            // example, 5 old files and a page holding 7 gives 2, which picks the multiple-files
            // toast.
            val newCount = newFiles.size - oldCount
            // No toast appears on a first load or when the page holds fewer files than were shown.
            // isSilent suppresses only the no-new-data toast.
            if (!noData && newCount >= 0) {
                if (newCount == 0) {
                    if (!isSilent) {
                        showToast(R.string.no_new_data, AppContext.get(), Toast.LENGTH_SHORT)
                    }
                } else {
                    if (newCount == 1) {
                        showToast(R.string.num_files_update_single, arrayOf<Any>(), AppContext.get(), Toast.LENGTH_SHORT)
                    } else {
                        showToast(R.string.num_files_update_multi, arrayOf<Any>(), AppContext.get(), Toast.LENGTH_SHORT)
                    }
                }
            }

            loadingDataFinish = true
            isLoadingLiveData.value = false
            // After a refresh, more data is assumed to exist until a loadMore page shows
            // otherwise.
            hasMoreLiveData.value = true

            callback?.onComplete()
        }
    }

    fun loadMore() {
        viewModelScope.launch(Dispatchers.Main) {
            val data = getDataInDb(true)
            addDataInTail(data)
            // Reassigning the same list instance makes LiveData notify observers of the in-place
            // tail merge.
            dataListLiveData.value = dataListLiveData.value

            // A page smaller than pageCount marks the end. With pageCount 800, a page of 800 files
            // keeps hasMore true and a page of 799 sets it false.
            hasMoreLiveData.value = data.flatMap { it.fileList }.size >= pageCount
        }
    }

    fun navigate(navDirections: NavDirections) {
        directionsNavigatorLiveData.value =
            Pair(navigateConsumeId.incrementAndGet(), navDirections)
    }

    fun navigateToDetail(bundle: Bundle) {
        detailNavigatorLiveData.value = Pair(navigateConsumeId.incrementAndGet(), bundle)
    }

    val dataListLiveData = MutableLiveData<MutableList<FileGroup>>(ArrayList())
    val isLoadingLiveData = MutableLiveData(false)
    val isDataEmptyLiveData = MutableLiveData(false)
    val hasMoreLiveData = MutableLiveData(false)

    /**
     * Called on the IO dispatcher with the time cursor, the load-more flag and the page size;
     * returns the groups for that page.
     */
    abstract fun onLoadData(
        lastTime: Long,
        isLoadMore: Boolean,
        pageSize: Int
    ): List<FileGroup>

    suspend fun getDataInDb(
        isLoadMore: Boolean,
        isLoadFromStart: Boolean = false
    ): MutableList<FileGroup> {
        // isLoadFromStart overrides whichever cursor is computed below and forces it to 0.
        return withContext(Dispatchers.IO) {
            // For load-more, the cursor is the disk modification time of the last listed file
            // whose path still exists. It is 0 when the list is empty or none of the files exist.
            val lastTime = if (isLoadMore) {
                val list = dataListLiveData.value
                if (list.isNullOrEmpty()) {
                    0L
                } else {
                    list.flatMap { group -> group.fileList }.lastOrNull { File(it.filePath).exists() }
                        ?.let {
                            File(it.filePath).lastModified()
                        } ?: 0L
                }
            } else {
                val list = dataListLiveData.value
                if (list.isNullOrEmpty()) {
                    0L
                } else {
                    // For refresh, the cursor is the newest time among the listed files. It
                    // prefers a nonzero MediaFile.modifyDate and otherwise uses the file's disk
                    // time, and any time not earlier than now counts as 0.
                    val currentTime = System.currentTimeMillis()
                    //防止进行时间校正的时候，数据库中偶尔出现大于当前时间的数据，因为无法排序，导致数据错乱。
                    list.flatMap { group -> group.fileList }
                        .map { file ->
                            if (file is MediaFile && file.modifyDate != 0L && file.modifyDate < currentTime) {
                                file.modifyDate
                            } else {
                                File(file.filePath).lastModified().let {
                                    if (it < currentTime) it else 0L
                                }
                            }
                        }.max() ?: 0L

                }
            }.let { if (isLoadFromStart) 0L else it }
            onLoadData(
                lastTime,
                isLoadMore,
                pageCount
            ).toMutableList()
        }
    }

    suspend fun addDataInTail(loadedGroups: List<FileGroup>) {
        withContext(Dispatchers.IO) {
            // Keys of the groups already in the list, used to decide whether each loaded group
            // merges into an existing one or is appended.
            val hashSet = dataListLiveData.value!!.map { listOf(it.groupTime, it.groupName, it.fileType, it.groupPath) }.toHashSet()
            loadedGroups.forEach { newfileGroup ->
                if (hashSet.contains(listOf(newfileGroup.groupTime, newfileGroup.groupName, newfileGroup.fileType, newfileGroup.groupPath))) {
                    //如果已经有相同的文件夹分组，反向查找,看fileList是否有新的
                    val oldfileGroup = dataListLiveData.value?.filter {
                        it.groupTime == newfileGroup.groupTime && it.groupName == newfileGroup.groupName && it.fileType == newfileGroup.fileType && it.groupPath == newfileGroup.groupPath
                    }?.firstOrNull()
                    // Files of the loaded group that are not already in the matching group,
                    // compared by filePath, are appended to that group's list in place.
                    newfileGroup.fileList.forEach continuing@{ newFile ->
                        val isContain =
                            oldfileGroup?.fileList?.filter { it.filePath == newFile.filePath }
                                .isNullOrEmpty().not()
                        if (isContain) return@continuing
                        oldfileGroup?.fileList?.add(newFile)
                    }
                } else {
                    dataListLiveData.value?.add(newfileGroup)
                }
            }
            // LiveData.setValue must run on the main thread, so the notification switches back
            // from IO.
            withContext(Dispatchers.Main) {
                dataListLiveData.value = dataListLiveData.value
            }
        }
    }

    //下拉请求过来的数据,则插入顶部
    suspend fun addDataInHead(loadedGroups: MutableList<FileGroup>): Int {
        withContext(Dispatchers.IO) {
            // The loaded page becomes the base list and the old groups are merged into it. For
            // example, old [A, B] and loaded [B', C] give [B', C, A], where B' also gains any
            // files from B that it lacked.
            val hashSet = loadedGroups.map { listOf(it.groupTime, it.groupName, it.fileType, it.groupPath) }.toHashSet()
            dataListLiveData.value!!.forEach continuing@{ newfileGroup ->
                if (hashSet.contains(listOf(newfileGroup.groupTime, newfileGroup.groupName, newfileGroup.fileType, newfileGroup.groupPath))) {
                    val oldfileGroup =
                        loadedGroups.filter {
                            it.groupTime == newfileGroup.groupTime && it.groupName == newfileGroup.groupName && it.fileType == newfileGroup.fileType && it.groupPath == newfileGroup.groupPath
                        }.firstOrNull()
                    //如果已经有相同的文件夹分组，反向查找,看fileList是否有新的
                    newfileGroup.fileList.forEach nextFile@{ newFile ->
                        //如果旧的列表已经存在，则不需要添加
                        val isContain =
                            oldfileGroup!!.fileList.filter { it.filePath == newFile.filePath }
                                .isNullOrEmpty().not()
                        if (isContain) return@nextFile
                        oldfileGroup.fileList.add(newFile)
                    }
                } else {
                    loadedGroups.add(newfileGroup)
                }
            }
            withContext(Dispatchers.Main) {
                dataListLiveData.value = loadedGroups
            }
        }

        return 0
    }

    var navigateConsumeId = AtomicInteger(0)

    var lastConsumeId = AtomicInteger(0)

    /**
     * Accepts only ids above the last accepted one. If LiveData hands an already handled pair to a
     * re-attached observer, this returns false.
     */
    fun consumeNavigate(consumeId: Int): Boolean {
        if (consumeId > lastConsumeId.get()) {
            lastConsumeId.set(consumeId)
            return true
        }
        return false
    }

    var detailNavigatorLiveData = MutableLiveData<Pair<Int, Bundle>>()
    var directionsNavigatorLiveData = MutableLiveData<Pair<Int, NavDirections>>()

    /**
     * Page size passed to onLoadData and also the threshold loadMore uses for hasMoreLiveData.
     */
    val pageCount = 800

    var pageName = ""

    /**
     * Invoked on the main thread once loadData has updated the list and loading flags.
     */
    fun interface LoadCallback {

        fun onComplete()
    }
}
