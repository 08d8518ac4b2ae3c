/*
 * Lists selected files below a leading spacer row: setData always puts the ITEM_SPACE marker
 * string first, getItemViewType picks a row type from each element's class, and SelectedFileHolder
 * binds the file rows while spacer and fallback rows need no binding. The click listener should be
 * set before holders are created, because each holder receives it only once, at creation.
 */
package com.elvino.transfer.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elvino.share.transfer.R
import com.elvino.transfer.feature.player.ui.ui.adapter.holder.EmptyHolder
import com.elvino.transfer.base.SpaceHolder
import com.elvino.transfer.model.BaseFile

import app.transfer.permission.ItemClickListener
import app.activation.state.Logger2

/**
 * 渲染手机中常规文件
 *
 */
class SelectedFileAdapter() :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClickListener: ItemClickListener<BaseFile>? = null
    /**
     * Holds Any so the spacer string and BaseFile items share one list; after setData, position 0
     * is always the spacer and files start at position 1.
     */
    val dataList = ArrayList<Any>()

    fun setData(list: List<BaseFile>) {
        dataList.clear()
        dataList.add(ITEM_SPACE)
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (dataList[position]) {
            is BaseFile -> TYPE_ITEM_FILE
            is String -> TYPE_ITEM_SPACE
            else -> {
                TYPE_ITEM_DEFAULT
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM_FILE -> SelectedFileHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_pop_selected_file, parent, false
                ), onItemClickListener
            )
            // Passes 9dp, converted to pixels for the current screen, to the spacer holder.
            TYPE_ITEM_SPACE -> SpaceHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_bottom_space, parent, false
                ), Logger2.dp2px(parent.context, 9f)
            )
            else -> EmptyHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_empty, parent, false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_ITEM_FILE -> {
                val viewHolder = holder as SelectedFileHolder
                viewHolder.bind(dataList[position] as BaseFile)
            }
        }
    }

    /**
     * Looks up the file's index before removing it so notifyItemRemoved can animate the right row;
     * a file not in the list changes nothing and sends no notification.
     */
    fun delete(baseFile: BaseFile) {
        var fileIndex = -1
        dataList.forEachIndexed { index, it ->
            if (it == baseFile) {
                fileIndex = index
            }
        }
        if (fileIndex != -1) {
            dataList.remove(baseFile)
            notifyItemRemoved(fileIndex)
        }
    }

    /**
     * The type codes only need to stay distinct from each other; ITEM_SPACE is a marker recognized
     * by being a String, not by its text.
     */
    companion object {
        const val TYPE_ITEM_DEFAULT = 1000
        const val TYPE_ITEM_FILE = 1001
        const val TYPE_ITEM_SPACE = 1002
        const val ITEM_SPACE = "ITEM_SPACE"
    }
}
