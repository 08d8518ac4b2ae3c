/*
 * Builds the row models for a preview list of recent files, with two fixed rows ahead of them:
 * position 0 is the category grid and position 1 is the recent-files header. convertToAdapterModel
 * follows the same pattern as the full group list: it drops missing files, skips empty groups, and
 * adds a header, items and a divider per group. Here, though, it caps each group: two rows for
 * types 1 to 4, and a single ImageItem of at most four images for type 0. headerCount and
 * getItemCount account for the two leading rows. onBindViewHolder passes the display flags and the
 * empty state to those rows.
 */
package com.elvino.transfer.recent

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import e.a.a.tabs.click.StickyHeaderAdapter
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.viewholder.CategoryGridHolder
import com.elvino.transfer.recent.viewholder.CategoryRecentHolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import java.io.File

class RecentAdapter(
    context: Context,
    editModeViewModel: EditModeViewModel,
    senderFileSelectedViewModel: SenderFileSelectedViewModel,
    baseRecentFragmentVM: BaseRecentFragmentVM
) : BaseRecentAdapter(
    context,
    editModeViewModel,
    senderFileSelectedViewModel,
    baseRecentFragmentVM
), StickyHeaderAdapter {

    /**
     * Both flags go to CategoryGridHolder only when it binds, so a change shows only after
     * position 0 is rebound.
     */
    var isShowWhatsApp:Boolean = false
    var isShowOther01:Boolean = false
    /**
     * Set by convertToAdapterModel and handed to CategoryRecentHolder at bind time.
     */
    var isDataEmpty = true

    override fun convertToAdapterModel(
        fileGroups: List<FileGroup>
    ): MutableList<Any> {
        val adapterModels: MutableList<Any> = arrayListOf()
        isDataEmpty = true

        fileGroups.forEachIndexed { index, fileGroup ->
            val existingFiles = fileGroup.fileList.filter {
                val file = File(it.filePath)
                file.exists()
            }
            val list = existingFiles.toMutableList()
            if (list.size > 0) {
                isDataEmpty = false
                adapterModels.add(fileGroup)
                when {
                    fileGroup.fileType == 1 -> {
                        // A group of 5 files shows subList(0, 2), a view of the first two; a group
                        // of 1 shows the whole list.
                        if (list.size < 2) {
                            fileGroup.showList = list
                        } else {
                            fileGroup.showList =
                                list.subList(0, 2)
                        }
                        adapterModels.addAll(fileGroup.showList)
                    }
                    fileGroup.fileType == 2 -> {
                        if (list.size < 2) {
                            fileGroup.showList = list
                        } else {
                            fileGroup.showList =
                                list.subList(0, 2)
                        }
                        adapterModels.addAll(fileGroup.showList)
                    }
                    fileGroup.fileType == 0 -> {
                        // With 7 images, the first four go into one ImageItem. Unlike the full
                        // list, there is never more than one image row per group.
                        if (list.size < 4) {
                            fileGroup.showList = list
                        } else {
                            fileGroup.showList =
                                list.subList(0, 4)
                        }
                        // Both constructor arguments are the same capped list here.
                        adapterModels.add(ImageItem(
                            fileGroup.showList,
                            fileGroup.showList
                        ))
                        // 图片组。补余量
                        adapterModels.add(ImagePaddingItem())
                    }
                    fileGroup.fileType == 3 -> {
                        if (list.size < 2) {
                            fileGroup.showList = list
                        } else {
                            fileGroup.showList =
                                list.subList(0, 2)
                        }
                        adapterModels.addAll(fileGroup.showList)
                    }
                    fileGroup.fileType == 4 -> {
                        if (list.size < 2) {
                            fileGroup.showList = list
                        } else {
                            fileGroup.showList =
                                list.subList(0, 2)
                        }
                        adapterModels.addAll(fileGroup.showList)
                    }
                }
                // 分割线
                adapterModels.add(DividerItem())
            }
        }
        // This must run on the main thread because it assigns LiveData.value.
        baseRecentFragmentVM.isDataEmptyLiveData.value = isDataEmpty
        return adapterModels
    }


    override val headerCount: Int
        get() = 2

    /**
     * For example, 9 models give 11 rows because of the two fixed leading rows.
     */
    override fun getItemCount(): Int =
        2 + (if (adapterModelList == null) 0 else adapterModelList!!.size)

    /**
     * Positions 0 and 1 always get the fixed header types, whatever the model list holds.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> VIEW_TYPE_CATEGORY
            1 -> VIEW_TYPE_RECENT
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Position 2 maps to model index 0. The two fixed rows are never sticky.
     */
    override fun isStickyHeader(position: Int): Boolean {
        if (position < headerCount) return false
        return adapterModelList!![position - headerCount] is FileGroup
    }

    /**
     * The holder type decides which bind runs, and every holder then also goes through the base
     * bind. editModeViewModel!! throws if it is null when the recent header binds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CategoryGridHolder){
            holder.bind(baseRecentFragmentVM, isShowOther01, isShowWhatsApp)
        }
        if (holder is CategoryRecentHolder){
            holder.bind(editModeViewModel!!, isDataEmpty)
        }
        super.onBindViewHolder(holder, position)
    }

    /**
     * Builds the two fixed-row holders here; every other view type comes from the base adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val vh: RecyclerView.ViewHolder = when (viewType) {
            VIEW_TYPE_CATEGORY -> {
               CategoryGridHolder(inflater.inflate(R.layout.category_grid_header, parent, false))
            }
            VIEW_TYPE_RECENT -> {
                CategoryRecentHolder(inflater.inflate(R.layout.item_recent, parent, false))
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }

        return vh
    }
}
