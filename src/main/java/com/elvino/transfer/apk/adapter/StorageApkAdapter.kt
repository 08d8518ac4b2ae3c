/*
 * Backs a RecyclerView whose rows are one header, then the APK files, then a trailing spacer
 * String. The header position is reported as sticky. setData rebuilds dataList in that order and
 * refreshes the whole list. getItemViewType maps each entry's runtime type to a view type, which
 * onCreateViewHolder uses to inflate a layout and onBindViewHolder uses to pick a binding. The
 * header is one shared model whose childList is the list last passed to setData. Click listeners
 * are read only when holders are created, so holders that already exist keep the listener they
 * were given.
 */
package com.elvino.transfer.apk.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.transfer.permission.ItemClickListener
import e.a.a.tabs.click.StickyHeaderAdapter
import app.activation.state.Logger2
import app.common.util.lazyValue
import com.elvino.share.transfer.R
import com.elvino.transfer.apk.adapter.holder.HeaderMainHolder
import com.elvino.transfer.apk.adapter.holder.StorageApkHolder
import com.elvino.transfer.feature.player.ui.ui.adapter.holder.EmptyHolder
import com.elvino.transfer.base.SpaceHolder
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.HeaderMainModel

class StorageApkAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {

    companion object {
        const val TYPE_DEFAULT = 1000
        const val TYPE_HEADER = 1001
        const val TYPE_STORAGE_APK = 1002
        const val TYPE_END_SPACE = 1003

        /**
         * Marker placed after the files. Any String in dataList maps to TYPE_END_SPACE, so the
         * text itself is never compared.
         */
        const val END_SPACE = "END_SPACE"

    }

    var onItemClickListener: ItemClickListener<ApkFile>? = null

    var onItemHeaderClickListener: ItemClickListener<HeaderMainModel<ApkFile>>? = null

    val dataList = arrayListOf<Any>()

    /**
     * Single header instance, built by DefaultHeaderModelFactory through lazyValue and reused
     * across every setData call.
     */
    private val headerMainModel by lazyValue(DefaultHeaderModelFactory)

    /**
     * Marks the header selected only when no child is unselected. For example, 3 files with 2
     * selected leave it unselected. An empty child list leaves the flag as it was. The adapter is
     * not notified here, so callers must refresh the header row to show the change.
     */
    fun checkHeaderUnSelected() {
        val childList = headerMainModel.childList
        if (childList.isNotEmpty()) {
            val unSelectedList =
                childList.filter { !it.isSelected }
            headerMainModel.isSelected = unSelectedList.isEmpty()
        }
    }

    override fun getItemCount() = dataList.count()

    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        return when (item) {
            is HeaderMainModel<*> -> TYPE_HEADER
            is ApkFile -> TYPE_STORAGE_APK
            is String -> TYPE_END_SPACE
            else -> TYPE_DEFAULT
        }
    }

    /**
     * Only the header entry is sticky; files and the spacer are not.
     */
    override fun isStickyHeader(position: Int): Boolean {
        val item = dataList[position]
        return item is HeaderMainModel<*>
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val itemViewType = getItemViewType(position)) {
            TYPE_STORAGE_APK -> {
                (holder as StorageApkHolder).bind(dataList[position] as ApkFile)
            }
            TYPE_HEADER -> {
                (holder as HeaderMainHolder).bind(dataList[position] as HeaderMainModel<ApkFile>)
            }
            else -> {
                // empty
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_STORAGE_APK -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_storage_apk, parent, false)
                StorageApkHolder(view, onItemClickListener)
            }
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header_main_page, parent, false)
                HeaderMainHolder(view, onItemHeaderClickListener)
            }
            TYPE_END_SPACE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bottom_space, parent, false)
                // The spacer is 68 dp tall, converted to pixels for this parent's context.
                SpaceHolder(view, Logger2.dp2px(parent.context, 68f))
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyHolder(view)
            }
        }
    }

    fun setData(list: List<ApkFile>) {
        dataList.clear()
        val size = list.count()
        // The count shown by the header holders. An empty list gives 0, which makes them hide the
        // count label.
        headerMainModel.number = if (size > 0) size else 0
        headerMainModel.childList = list

        dataList.add(headerMainModel)
        dataList.addAll(list)

        dataList.add(END_SPACE)

        notifyDataSetChanged()
    }
}
