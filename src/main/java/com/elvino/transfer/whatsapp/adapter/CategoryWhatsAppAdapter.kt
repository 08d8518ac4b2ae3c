/*
 * Turns the WhatsApp FileGroups into the flat row list a RecyclerView shows: a group header, its
 * files (image groups packed four to a row), a divider, and one trailing spacer row. Only files
 * whose path still exists are kept, and groups left with none are dropped, which also sets the
 * empty flag pushed to baseRecentFragmentVM. getItemViewType, isStickyHeader and
 * onCreateViewHolder then read adapterModelList by position, treating every FileGroup as a sticky
 * header and giving the spacer string its own view type and holder, while other rows fall through
 * to BaseRecentAdapter.
 */
package com.elvino.transfer.whatsapp.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import e.a.a.tabs.click.StickyHeaderAdapter
import com.elvino.share.transfer.R
import com.elvino.transfer.base.SpaceHolder
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.BaseRecentAdapter
import com.elvino.transfer.recent.viewholder.CategoryRecentHolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import java.io.File

class CategoryWhatsAppAdapter(
    context: Context,
    editModeViewModel: EditModeViewModel,
    senderFileSelectedViewModel: SenderFileSelectedViewModel,
    baseRecentFragmentVM: BaseRecentFragmentVM
) : BaseRecentAdapter(context, editModeViewModel, senderFileSelectedViewModel, baseRecentFragmentVM) ,
    StickyHeaderAdapter {

    /**
     * Reset to true on each convertToAdapterModel call and cleared once any group keeps at least
     * one existing file.
     */
    var isDataEmpty = true

    override fun convertToAdapterModel(fileGroups: List<FileGroup>): List<Any> {
        val adapterModelList: MutableList<Any> = mutableListOf()
        isDataEmpty = true
        for (group in fileGroups) {
            // Drops files whose path is no longer on disk; a null group, file or filePath throws
            // NullPointerException.
            val validList = group!!.fileList.filter { File(it!!.filePath!!).exists() }.toMutableList()
            if (validList.isNotEmpty()) {
                isDataEmpty = false

                adapterModelList.add(group)
                // Every type but 0 adds its files one per row; contains() skips a file already in
                // the list, so a file repeated across groups appears once.
                when (group.fileType) {
                    1 -> {
                        group.showList = validList
                        group.showList.forEach {
                            if (!adapterModelList.contains(it))
                                adapterModelList.add(it)
                        }
                    }
                    2 -> {
                        group.showList = validList
                        group.showList.forEach {
                            if (!adapterModelList.contains(it))
                                adapterModelList.add(it)
                        }
                    }

                    0 -> {
                        group.showList = validList

                        // split into rows of at most four items
                        var beginIndex = 0
                        var endIndex = 0
                        // The clamp makes endIndex land exactly on size, ending the loop: 10
                        // images give endIndex 4, 8, then 12 clamped to 10, so rows [0,4), [4,8),
                        // [8,10). Each ImageItem also carries the whole showList.
                        while (endIndex != validList.size) {
                            endIndex += 4
                            if (endIndex >= validList.size) {
                                endIndex = validList.size
                            }

                            adapterModelList.add(BaseRecentAdapter.ImageItem(validList.subList(beginIndex, endIndex), group.showList))
                            beginIndex = endIndex
                        }

                        // Image groups get this padding row before the divider that every kept
                        // group receives.
                        adapterModelList.add(BaseRecentAdapter.ImagePaddingItem())
                    }
                    3 -> {
                        group.showList = validList
                        group.showList.forEach {
                            if (!adapterModelList.contains(it))
                                adapterModelList.add(it)
                        }
                    }
                    4 -> {
                        group.showList = validList
                        group.showList.forEach {
                            if (!adapterModelList.contains(it))
                                adapterModelList.add(it)
                        }
                    }
                }
                // One divider after each kept group; a fileType outside 0 to 4 still gets header
                // and divider but no file rows.
                adapterModelList.add(BaseRecentAdapter.DividerItem())
            }
        }

        // The spacer string goes in once, at the very end, and only when some group kept files.
        if (adapterModelList.isNotEmpty()) {
            if (!adapterModelList.contains(TYPE_SPACE))
                adapterModelList.add(TYPE_SPACE)
        }

        baseRecentFragmentVM.isDataEmptyLiveData.value = isDataEmpty
        return adapterModelList
    }

    /**
     * No header rows are counted, matching headerCount of 0.
     */
    override fun getItemCount(): Int {
        return adapterModelList.size;
    }

    companion object {
        const val VIEW_TYPE_SPACE = 1001
        const val TYPE_SPACE = "TYPE_SPACE"
    }

    override fun getItemViewType(position: Int): Int {
        // Subtracting headerCount maps adapter position to list index; with headerCount 0 they are
        // equal. Only the TYPE_SPACE string gets VIEW_TYPE_SPACE; other strings and all other
        // items use the base type.
        return when (val item = adapterModelList[position - headerCount]) {
            is String -> {
                if (item.equals(TYPE_SPACE)) return VIEW_TYPE_SPACE
                return super.getItemViewType(position)
            }
            else -> super.getItemViewType(position)
        }
    }

    fun isEmpty(): Boolean {
        return adapterModelList.isEmpty()
    }

    /**
     * Only FileGroup entries, the group headers, count as sticky; positions before headerCount
     * never do.
     */
    override fun isStickyHeader(position: Int): Boolean {
        val firstPosition = headerCount

        if (position < firstPosition){
            return false;
        }

        val item = adapterModelList[position - firstPosition]
        return item is FileGroup
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    /**
     * Recent rows get CategoryRecentHolder and the spacer gets SpaceHolder, built with
     * Logger2.dpToPx(68f); any other type is created by the base class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_RECENT -> {
                val recentView = inflater.inflate(R.layout.item_recent, parent, false)
                return CategoryRecentHolder(recentView)
            }
            VIEW_TYPE_SPACE -> {
                val spaceView = inflater.inflate(R.layout.item_bottom_space, parent, false)
                val dp68 = Logger2.dpToPx(68f)
                return SpaceHolder(spaceView, dp68)
            }
            else -> {
                return super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    override val headerCount: Int
        get() = 0
}
