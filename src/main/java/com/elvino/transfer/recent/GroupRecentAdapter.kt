/*
 * Flattens a list of FileGroup objects into the row models this recycler list shows in full, with
 * no header rows ahead of them. convertToAdapterModel drops files whose path no longer exists on
 * disk and skips groups left empty. Each remaining group adds itself as a sticky header row, then
 * its file rows, then a DividerItem. It also records whether anything survived in isDataEmpty and
 * pushes that flag to baseRecentFragmentVM. isStickyHeader, getItemCount and onCreateViewHolder
 * then work over the model list held by the base adapter.
 */
package com.elvino.transfer.recent

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import e.a.a.tabs.click.StickyHeaderAdapter
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.viewholder.CategoryRecentHolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import java.io.File

class GroupRecentAdapter(context: Context, editModeViewModel: EditModeViewModel,
                         senderFileSelectedViewModel: SenderFileSelectedViewModel,
                         baseRecentFragmentVM: BaseRecentFragmentVM) :
        BaseRecentAdapter(context, editModeViewModel, senderFileSelectedViewModel, baseRecentFragmentVM),
        StickyHeaderAdapter {

    /**
     * Stays true until convertToAdapterModel finds a group with at least one existing file; it
     * reflects only the latest conversion.
     */
    var isDataEmpty = true

    override fun convertToAdapterModel(
        fileGroups: List<FileGroup>
    ): MutableList<Any> {
        val adapterModels: MutableList<Any> = arrayListOf()
        // Reset before the loop so that a group left over from an earlier call cannot mark this
        // result as non-empty.
        isDataEmpty = true

        fileGroups.forEachIndexed { index, fileGroup ->
            val existingFiles = fileGroup.fileList.filter {
                val file = File(it.filePath)
                file.exists()
            }
            val list = existingFiles.toMutableList()
            // A group with no existing files adds nothing, not even its header or divider.
            if (list.size > 0) {
                isDataEmpty = false
                // This FileGroup entry is the row that isStickyHeader reports as a header.
                adapterModels.add(fileGroup)
                when {
                    // Types 1, 2, 3 and 4 add every existing file as its own row, with no cap.
                    fileGroup.fileType == 1 -> {
                        fileGroup.showList = list
                        adapterModels.addAll(fileGroup.showList)
                    }
                    fileGroup.fileType == 2 -> {
                        fileGroup.showList = list
                        adapterModels.addAll(fileGroup.showList)
                    }
                    // Type 0 packs the files into ImageItem rows of up to four. Each row gets its
                    // slice and the whole showList.
                    fileGroup.fileType == 0 -> {
                        fileGroup.showList = list
                        var start = 0
                        var end = 0
                        // Split into rows of up to four items
                        while (true) {
                            // With 10 files the rows are [0,4), [4,8), then end 12 is clamped to
                            // 10, giving [8,10) and a break. With exactly 4 files, end equals the
                            // size at once, so there is one row and the loop stops.
                            end = start + 4
                            if (end >= list.size) end = list.size
                            if (end == list.size) {
                                adapterModels.add(ImageItem(
                                    list.subList(start, end),
                                    fileGroup.showList))
                                break
                            } else {
                                adapterModels.add(ImageItem(list.subList(start, end),
                                    fileGroup.showList))
                            }
                            start = end
                        }

                        // 图片组。补余量
                        adapterModels.add(ImagePaddingItem())
                    }
                    fileGroup.fileType == 3 -> {
                        fileGroup.showList = list
                        adapterModels.addAll(fileGroup.showList)
                    }
                    fileGroup.fileType == 4 -> {
                        fileGroup.showList = list
                        adapterModels.addAll(fileGroup.showList)
                    }
                }
                // 分割线
                adapterModels.add(DividerItem())
            }
        }
        // Assigning LiveData.value must happen on the main thread, so this method has to be called
        // there.
        baseRecentFragmentVM.isDataEmptyLiveData.value = isDataEmpty
        return adapterModels
    }


    /**
     * No header rows are added here, so the count equals the model list size, and 0 before any
     * data is set.
     */
    override fun getItemCount(): Int = if (adapterModelList == null) 0 else adapterModelList!!.size

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * With headerCount 0, the position indexes adapterModelList directly. Only FileGroup entries
     * count as sticky headers.
     */
    override fun isStickyHeader(position: Int): Boolean {
        if (position < headerCount) return false
        return adapterModelList!![position - headerCount] is FileGroup
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        super.onBindViewHolder(holder, position)

    }

    override val headerCount: Int
        get() = 0

    /**
     * Only VIEW_TYPE_RECENT is built here, as a CategoryRecentHolder; every other type is left to
     * the base adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == VIEW_TYPE_RECENT) {
            CategoryRecentHolder(inflater.inflate(R.layout.item_recent, parent, false))
        } else super.onCreateViewHolder(parent, viewType)
    }
}
