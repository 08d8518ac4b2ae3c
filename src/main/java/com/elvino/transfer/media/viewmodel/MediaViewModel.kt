/*
 * Holds the state of a grouped media screen: edit, loading and first-load flags, a file selection
 * keyed by path, lists of selected and expanded group names, and two folder lookup maps. The
 * helpers change the collections inside the LiveData in place, so observers are notified only when
 * a value is assigned, never by these helpers. The per-folder queries walk a folder's fileList and
 * check each file against the path-keyed selection. clearAll empties every collection but leaves
 * the three flags and the today marker unchanged.
 */
package com.elvino.transfer.media.viewmodel

import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.common.util.DateFormatter
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.BaseFolder
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * 用来管理数据
 */
open class MediaViewModel : ViewModel() {
    var isEditable = MutableLiveData<Boolean>().apply {
        value = false
    }
    var isLoading = MutableLiveData<Boolean>().apply {
        value = false
    }

    var isFirst = MutableLiveData<Boolean>().apply {
        value = true
    }

    // Most callers read these three as calls, the rest as properties.
    @JvmName("isEditableData") fun isEditable() = isEditable
    @JvmName("isLoadingData") fun isLoading() = isLoading
    @JvmName("isFirstData") fun isFirst() = isFirst
    //是否处理了今日的数据筛选
    private var isHandleToday = MutableLiveData<Boolean>().apply {
        value = false
    }
    /**
     * The key is filePath, so two BaseFile objects with the same path count as one selection, and
     * a later setSelect replaces the stored object.
     */
    private val selectedMediaFiles = MutableLiveData<HashMap<String, BaseFile>>().apply {
        value = HashMap()
    }
    val selectedGroup = MutableLiveData<ArrayList<String>>().apply {//保存被选中的分组
        value = arrayListOf()
    }
    private val expandedGroup = MutableLiveData<ArrayList<String>>().apply {//保存被展开的分组
        value = arrayListOf()
    }
    val mediaFolderNameToMediaFolderMap =
        MutableLiveData<ArrayMap<String, BaseFolder>>().apply {
            value = ArrayMap()
        }
    val expandedMediaFileToMediaFolderMap =
        MutableLiveData<ArrayMap<BaseFile, BaseFolder>>().apply {
            value = ArrayMap()
        }

    fun setExpandedGroup(group: String) {
        // This comparison is false when the list is null, so nothing is added then, and a group
        // name is never added twice.
        if (expandedGroup.value?.contains(group) == false) {
            expandedGroup.value?.add(group)
        }
    }

    fun clearExpandedGroup() {
        expandedGroup.value?.clear()
    }

    /**
     * Returns null only when the list itself is null, which is why callers compare the result with
     * true or false.
     */
    fun isExpandedGroup(group: String) = expandedGroup.value?.contains(group)
    fun removeExpandedGroup(group: String) {
        expandedGroup.value?.remove(group)
    }

    fun isSelect(mediaFile: BaseFile) = selectedMediaFiles.value?.containsKey(mediaFile.filePath)
    fun setSelect(mediaFile: BaseFile) {
        selectedMediaFiles.value?.put(mediaFile.filePath, mediaFile)
    }

    fun setSelectGroup(group: String) {
        if (selectedGroup.value?.contains(group) == false) {
            selectedGroup.value?.add(group)
        }
    }

    fun clearSelectGroup() {
        selectedGroup.value?.clear()
    }

    fun isSelectGroup(group: String) = selectedGroup.value?.contains(group)
    fun removeSelectGroup(group: String) {
        selectedGroup.value?.remove(group)
    }

    fun removeSelect(mediaFile: BaseFile) {
        selectedMediaFiles.value?.remove(mediaFile.filePath)
    }

    fun clearSelect() {
        selectedMediaFiles.value?.clear()
    }

    /**
     * The order follows HashMap iteration, not the order in which files were selected.
     */
    fun getSelectedList() = selectedMediaFiles.value?.values?.toList()

    /**
     * Clears only the file selection; groups, expansions and maps are kept.
     */
    fun clearData() {
        selectedMediaFiles.value?.clear()
    }

    fun handleTodayReceive(title: String) {
        if (isHandleToday.value == true) {
            return
        }
        // This is an exact string match with today's date in yyyy.MM.dd form under the English
        // locale, so a title formatted in any other way never matches.
        if (DateFormatter.format2(
                System.currentTimeMillis(),
                "yyyy.MM.dd",
                Locale.ENGLISH,
            ) == title
        ) {
            if (isExpandedGroup(title) == false) {
                setExpandedGroup(title)
            }
            // The flag is set only on a match. If the user collapses today's group afterwards, it
            // is not expanded again.
            isHandleToday.value = true
        }
    }

    /**
     * 获取每个组里面选择了多少
     */
    fun getSelectedSizeByGroup(mediaFolder: BaseFolder): Int {
        var count = 0
        mediaFolder.fileList.forEach {
            if (isSelect(it) == true) {
                count++
            }
        }
        return count
    }

    /**
     * The indices are positions in fileList, ascending, e.g. the first and third files selected
     * gives [0, 2].
     */
    fun getSelectedMediaFileIndexListByGroup(mediaFolder: BaseFolder): List<Int> {
        val selectedList = arrayListOf<Int>()
        mediaFolder.fileList.forEachIndexed { index, mediaFile ->
            if (isSelect(mediaFile) == true) {
                selectedList.add(index)
            }
        }
        return selectedList
    }

    fun getSelectedMediaFileListByGroup(mediaFolder: BaseFolder): List<BaseFile> {
        val selectedList = arrayListOf<BaseFile>()
        mediaFolder.fileList.forEach {
            if (isSelect(it) == true) {
                selectedList.add(it)
            }
        }
        return selectedList
    }

    /**
     * 清除所有数据
     */
    fun clearAll() {
        // The isEditable, isLoading and isFirst flags are not touched here.
        clearExpandedGroup()
        clearSelect()
        clearSelectGroup()
        clearMediaFolderNameToMediaFolderMap()
        clearExpandedMediaFileToMediaFolderMap()
    }

    private fun clearMediaFolderNameToMediaFolderMap() {
        mediaFolderNameToMediaFolderMap.value?.clear()
    }

    private fun clearExpandedMediaFileToMediaFolderMap() {
        expandedMediaFileToMediaFolderMap.value?.clear()
    }

}
