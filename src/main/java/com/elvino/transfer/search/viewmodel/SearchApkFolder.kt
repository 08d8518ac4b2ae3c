/*
 * Wraps a snapshot of APK search hits as a folder named by the APK prefix plus the search keyword,
 * handing out copies of its list.
 */
package com.elvino.transfer.search.viewmodel

import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.BaseFolder

class SearchApkFolder(list: ArrayList<BaseFile>, private val keyword: String) : BaseFolder {
    val files = ArrayList(list)
    override fun getFolderName(): String {
        return SearchViewModel.APK_KEY + keyword
    }

    override fun getDisplayName(): String {
        return SearchViewModel.APK_KEY + keyword
    }

    /**
     * Returns a new mutable copy, so callers that edit the result leave files unchanged.
     */
    override fun getFileList(): MutableList<BaseFile> {
        return files.toMutableList()
    }

}
