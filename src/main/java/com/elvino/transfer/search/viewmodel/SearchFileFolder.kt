/*
 * Presents general-file search hits as a folder whose list is the live backing list, while its
 * name tracks the view model's current keyword.
 */
package com.elvino.transfer.search.viewmodel

import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.BaseFolder

/**
 *  file folder
 */

class SearchFileFolder(fileList: List<BaseFile>, private val viewModel: SearchViewModel) :
    BaseFolder {
    val files: ArrayList<BaseFile> = ArrayList(fileList)

    /**
     * The keyword is read on each call, so the name follows later changes to currentKeyword rather
     * than staying fixed at construction.
     */
    override fun getFolderName(): String {
        return SearchViewModel.FILE_KEY + viewModel.currentKeyword.value
    }

    override fun getDisplayName(): String {
        return SearchViewModel.FILE_KEY + viewModel.currentKeyword.value
    }

    /**
     * Returns the backing list itself, so in-place edits to files show through.
     */
    override fun getFileList(): List<BaseFile> {
        return files
    }
}
