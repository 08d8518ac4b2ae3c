/*
 * Turns recent-file groups into the flat row list that the base recent adapter displays. Files
 * whose path no longer exists on disk are dropped, and images are packed into rows. Whether
 * anything survived is reported through baseRecentFragmentVM.isDataEmptyLiveData. View creation
 * handles VIEW_TYPE_RECENT here and leaves other view types to the base class.
 */
package com.elvino.transfer.apk.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.BaseRecentAdapter
import com.elvino.transfer.recent.viewholder.CategoryRecentHolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import java.io.File

class ApkRecentAdapter(
    context: Context,
    editModeViewModel: EditModeViewModel,
    senderFileSelectedViewModel: SenderFileSelectedViewModel,
    baseRecentFragmentVM: BaseRecentFragmentVM
) :
    BaseRecentAdapter(
        context,
        editModeViewModel,
        senderFileSelectedViewModel,
        baseRecentFragmentVM) {
    /**
     * Stays true until some group keeps at least one existing file; it reflects the most recent
     * conversion only.
     */
    var isDataEmpty = true

    override fun convertToAdapterModel(fileGroups: List<FileGroup>): List<Any> {
        // Reset on every call so that a false left over from an earlier conversion cannot hide a
        // now-empty result.
        isDataEmpty = true
        val adapterModel = mutableListOf<Any>()
        fileGroups.forEachIndexed { index, fileGroup ->
            val fileList: MutableList<BaseFile> = fileGroup.fileList
            val realFileList: List<BaseFile> =
                fileList.filter { baseFile -> File(baseFile.filePath).exists() }.toList()
            if (realFileList.size > 0) {
                isDataEmpty = false
                // A group whose fileType is not 0 to 4 adds no rows, but still clears isDataEmpty
                // if it has existing files.
                when (fileGroup.fileType) {
                    1 -> {
                        // showList is replaced by the filtered list so the group and its rows
                        // agree on which files are shown.
                        fileGroup.showList = realFileList
                        adapterModel.addAll(fileGroup.showList)
                    }
                    // images are grouped into rows of up to four
                    0 -> {
                        // For example, 10 images give rows [0,4), [4,8) and [8,10), so three
                        // ImageItems. The clamp to size keeps endIndex from passing the end and
                        // makes the loop stop exactly at size. Each ImageItem also receives the
                        // whole showList.
                        var startIndex = 0
                        fileGroup.showList = realFileList
                        while (startIndex != realFileList.size) {
                            var endIndex = startIndex + 4
                            if (endIndex >= realFileList.size) endIndex = realFileList.size
                            val imageItem = ImageItem(
                                realFileList.subList(startIndex, endIndex),
                                fileGroup.showList
                            )
                            adapterModel.add(imageItem)
                            startIndex = endIndex
                        }
                    }
                    2 -> {
                        fileGroup.showList = realFileList
                        adapterModel.addAll(fileGroup.showList)
                    }
                    3 -> {
                        fileGroup.showList = realFileList
                        adapterModel.addAll(fileGroup.showList)
                    }
                    4 -> {
                        fileGroup.showList = realFileList
                        adapterModel.addAll(fileGroup.showList)
                    }
                }
            }

        }
        // Assigning value on a LiveData must happen on the main thread, so this conversion has to
        // be called from it.
        baseRecentFragmentVM.isDataEmptyLiveData.value = isDataEmpty

        return adapterModel
    }


    /**
     * Reports no header rows ahead of the model rows to the base adapter.
     */
    override val headerCount: Int
        get() = 0

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * A null model list counts as zero rows.
     */
    override fun getItemCount(): Int = adapterModelList?.size ?: 0
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        super.onBindViewHolder(holder, position)
    }

    /**
     * Requires adapterModelList to be set; the !! throws a NullPointerException when it is null.
     */
    fun isEmpty() = adapterModelList!!.isEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        when (viewType) {
            VIEW_TYPE_RECENT -> {
                val view = inflater.inflate(R.layout.item_recent, parent, false)
                holder = CategoryRecentHolder(view)
            }
            else -> {
                holder = super.onCreateViewHolder(parent, viewType)
            }
        }
        return holder
    }

}
