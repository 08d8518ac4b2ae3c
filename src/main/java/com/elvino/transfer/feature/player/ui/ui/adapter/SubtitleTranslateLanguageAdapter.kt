/*
 * Lists translation languages in two sections, commonly used and other, each led by a header row.
 * setData flattens both lists into one mixed list, finds the selected index and refreshes.
 * getItemViewType maps each entry to a type, onCreateViewHolder picks a layout per type, and
 * onBindViewHolder fills only language rows, passing selectedPosition so each holder can mark
 * itself.
 */
package com.elvino.transfer.feature.player.ui.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.player.notification.listener.ItemActionListener
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.model.LanguageModel
import com.elvino.transfer.feature.player.ui.ui.adapter.holder.EmptyHolder
import com.elvino.transfer.feature.player.ui.ui.adapter.holder.SubtitleTranslateLanguageHolder

class SubtitleTranslateLanguageAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The Int values are view types; the two Strings are markers stored in dataList to stand for
     * section headers.
     */
    companion object {
        const val TYPE_TYPE_DEFAULT = 1000
        const val TYPE_TYPE_LANGUAGE = 1001
        const val TYPE_TYPE_COMMONLY_USED = 1002
        const val TYPE_TYPE_OTHER = 1003

        const val TYPE_COMMONLY_USED = "TYPE_COMMONLY_USED"
        const val TYPE_OTHER = "TYPE_OTHER"
    }

    /**
     * Mixed list of header marker Strings and LanguageModel items, in display order.
     */
    val dataList = ArrayList<Any>()
    /**
     * Index into dataList, not into either language list.
     */
    var selectedPosition = 0
    /**
     * Handed to each language holder when it is created, so it must be set before rows are built;
     * reassigning it later does not reach holders that already exist.
     */
    var onItemCLickListener: ItemActionListener<LanguageModel>? = null

    /**
     * Matches by languageCode and keeps the first hit. Example: commonly used [en, fr] and other
     * [de] give [TYPE_COMMONLY_USED, en, fr, TYPE_OTHER, de], so selecting de yields 4. With no
     * match or a null model the index stays 0, a header row whenever the list is not empty.
     */
    private fun handleLocalSelectedLanguageModel(localSelectedLanguageModel: LanguageModel?) {
        selectedPosition = 0
        if (localSelectedLanguageModel == null) return
        for (i in dataList.indices) {
            val item = dataList[i]
            if (item is LanguageModel && item.languageCode == localSelectedLanguageModel.languageCode) {
                selectedPosition = i
                return
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        // Any String other than the two markers, and any other type, falls back to the empty
        // layout.
        return if (item is LanguageModel) {
            TYPE_TYPE_LANGUAGE
        } else if (item is String) {
            if (item == TYPE_COMMONLY_USED) {
                TYPE_TYPE_COMMONLY_USED
            } else if (item == TYPE_OTHER) {
                TYPE_TYPE_OTHER
            } else {
                TYPE_TYPE_DEFAULT
            }
        } else {
            TYPE_TYPE_DEFAULT
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_TYPE_LANGUAGE -> (holder as SubtitleTranslateLanguageHolder).bind(
                dataList[position] as LanguageModel,
                selectedPosition
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_TYPE_LANGUAGE -> {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_subtitle_translate_language, parent, false)
                holder = SubtitleTranslateLanguageHolder(item, onItemCLickListener)
            }
            TYPE_TYPE_COMMONLY_USED -> {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_player_ui_commonly_used, parent, false)
                holder = EmptyHolder(item)
            }
            TYPE_TYPE_OTHER -> {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_player_ui_other, parent, false)
                holder = EmptyHolder(item)
            }
            else -> {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_player_ui_empty, parent, false)
                holder = EmptyHolder(item)
            }
        }

        return holder
    }

    fun setData(
        commonlyUsedList: List<LanguageModel>,
        otherList: List<LanguageModel>,
        localSelectedLanguageModel: LanguageModel?
    ) {
        dataList.clear()
        // An empty list adds neither its header nor its items, so no section appears without
        // entries.
        if (commonlyUsedList.isNotEmpty()) {
            dataList.add(TYPE_COMMONLY_USED)
            dataList.addAll(commonlyUsedList)
        }
        if (otherList.isNotEmpty()) {
            dataList.add(TYPE_OTHER)
            dataList.addAll(otherList)
        }
        handleLocalSelectedLanguageModel(localSelectedLanguageModel)
        notifyDataSetChanged()
    }
}
