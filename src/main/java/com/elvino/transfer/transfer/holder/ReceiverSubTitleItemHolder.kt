/*
 * Binds a section header that shows how many items of one type follow, choosing a format string
 * for each type from 0 to 4.
 */
package com.elvino.transfer.transfer.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.transfer.item.SubTitleItem
import app.common.AppContext
import com.elvino.share.transfer.R

class ReceiverSubTitleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Both views are found once when the holder is created and reused on every bind.
     */
    var itemCountTv: TextView = itemView.findViewById(R.id.itemCountTv)
    var parentLayout: LinearLayout = itemView.findViewById(R.id.parentLayout)

    fun updateView(subTitleItem: SubTitleItem) {
        // The first header gets dp12 of top padding and later ones dp8; both branches set it, so a
        // recycled view is reset.
        if (subTitleItem.isFirst) {
            parentLayout.setPadding(
                0,
                AppContext.getDimenPixelSize(R.dimen.dp12),
                0,
                0
            )
        } else {
            parentLayout.setPadding(
                0,
                AppContext.getDimenPixelSize(R.dimen.dp8),
                0,
                0
            )
        }
        // Type 0 text is set here and then set again to the same value by the when below.
        if (subTitleItem.type == 0) {
            val countText = "${subTitleItem.count}"
            itemCountTv.text = AppContext.getFormattedString(R.string.text_holder_image_title, countText)
        }
        // A type outside 0 to 4 leaves itemCountTv unchanged, so a recycled view keeps the text
        // from its previous bind.
        when (subTitleItem.type) {
            0 -> {
                val countText = "${subTitleItem.count}"
                itemCountTv.text = AppContext.getFormattedString(R.string.text_holder_image_title, countText)
            }
            1 -> {
                val countText = "${subTitleItem.count}"
                itemCountTv.text = AppContext.getFormattedString(R.string.text_holder_video_title, countText)
            }
            2 -> {
                val countText = "${subTitleItem.count}"
                itemCountTv.text = AppContext.getFormattedString(R.string.text_holder_music_title, countText)
            }
            3 -> {
                val countText = "${subTitleItem.count}"
                itemCountTv.text = AppContext.getFormattedString(R.string.text_holder_app_title, countText)
            }
            4 -> {
                val countText = "${subTitleItem.count}"
                itemCountTv.text = AppContext.getFormattedString(R.string.text_holder_other_title, countText)
            }
        }
    }
}
