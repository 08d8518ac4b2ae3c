/*
 * Turns pages of TransferFile2 into list rows for the recent-document screen. Each page is wrapped
 * in one group by createFileGroup. refreshData hands that group to the base class's
 * notifyDataSetChanged overload. loadMoreData converts the group itself and appends the rows to
 * adapterModelList. convertToAdapterModel drops files that no longer exist on disk and publishes
 * whether anything survived through baseRecentFragmentVM.isDataEmptyLiveData.
 */
package com.elvino.transfer.explorer.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.transfer.file.TransferFile2
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.BaseRecentAdapter
import com.elvino.transfer.recent.viewholder.CategoryRecentHolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import java.io.File

/**
 * Shows document rows built from a single group whose fileType is 4, the only type
 * convertToAdapterModel turns into rows.
 */
class DocRecentAdapter(context: Context, editModeViewModel: EditModeViewModel, senderFileSelectedViewModel: SenderFileSelectedViewModel, baseRecentFragmentVM: BaseRecentFragmentVM) :
    BaseRecentAdapter(context, editModeViewModel, senderFileSelectedViewModel, baseRecentFragmentVM) {

    fun refreshData(data: List<TransferFile2>) {
        notifyDataSetChanged(listOf(createFileGroup(data)))
    }

    fun loadMoreData(data: List<TransferFile2>) {
        val result = convertToAdapterModel(listOf(createFileGroup(data)))
        // Appends rather than replaces, so earlier pages stay in place; the no-argument super call
        // then redraws the whole list.
        adapterModelList = adapterModelList + result
        super.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return adapterModelList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only VIEW_TYPE_RECENT rows are built here, from item_recent with a CategoryRecentHolder;
        // every other view type is left to the base adapter.
        return if (viewType == VIEW_TYPE_RECENT) {
            val itemView = inflater.inflate(R.layout.item_recent, parent, false)
            CategoryRecentHolder(itemView)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override val headerCount: Int
        get() = 0

    var isDataEmpty = true
    /**
     * isDataEmpty describes only the groups passed to this call, not the whole list. It turns
     * false when any group has an existing file, even a group whose fileType is not 4 and so adds
     * no rows.
     */
    override fun convertToAdapterModel(fileGroups: List<FileGroup>): List<Any> {
        isDataEmpty = true
        val result = mutableListOf<Any>()
        fileGroups.forEachIndexed { index, fileGroup ->
            val list = fileGroup.fileList.filter {
                val file = File(it.filePath)
                file.exists()
            }
            if (list.isNotEmpty()) {
                isDataEmpty = false
                if (fileGroup.fileType == 4) {
                    fileGroup.showList = list
                    result.addAll(fileGroup.showList)
                }
            }
        }
        // Pushed on every conversion, so an empty page also reports empty to observers.
        baseRecentFragmentVM.isDataEmptyLiveData.value = isDataEmpty
        return result
    }

    fun isEmpty(): Boolean {
        return adapterModelList.isEmpty()
    }

    private fun createFileGroup(data: List<TransferFile2>): FileGroup {
        val fileGroup = FileGroup()

        fileGroup.groupName = ""
        fileGroup.groupTime = ""
        // Must match the fileType 4 check in convertToAdapterModel, or none of these files become
        // rows.
        fileGroup.fileType = 4
        fileGroup.fileList.addAll(data)
        return fileGroup
    }
}
