/*
 * Binds a section header that shows an item count with a label chosen by the item's type. The
 * first header sits further from the content above it than later ones do.
 */
package com.elvino.transfer.transfer.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import app.transfer.item.SubTitleItem
import com.elvino.share.transfer.R

class SenderSubTitleItemHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Both views are looked up once when the holder is created and reused on every bind.
     */
    var parentLayout: LinearLayout = itemView.findViewById(R.id.parentLayout)
    var itemCountTv: TextView = itemView.findViewById(R.id.itemCountTv)

    fun updateView(subTitleItem: SubTitleItem) {

        // The first header gets dp12 top padding and later ones dp8. Left, right and bottom
        // padding are always set to zero.
        if (subTitleItem.isFirst) {
            parentLayout.setPadding(0, AppContext.getDimenPixelSize(R.dimen.dp12), 0, 0)
        } else {
            parentLayout.setPadding(0, AppContext.getDimenPixelSize(R.dimen.dp8), 0, 0)
        }

        if (subTitleItem.type == 0) {
            itemCountTv.text = AppContext.getFormattedString(
                R.string.text_holder_image_title,
                subTitleItem.count.toString()
            )
        }

        // Types 0 to 4 each pick their own title string filled with the count. Any other type
        // leaves the text from the holder's previous bind unchanged.
        when (subTitleItem.type) {
            0 -> {
                itemCountTv.text = AppContext.getFormattedString(
                    R.string.text_holder_image_title,
                    subTitleItem.count.toString()
                )
            }

            1 -> {
                itemCountTv.text = AppContext.getFormattedString(
                    R.string.text_holder_video_title,
                    subTitleItem.count.toString()
                )
            }

            2 -> {
                itemCountTv.text = AppContext.getFormattedString(
                    R.string.text_holder_music_title,
                    subTitleItem.count.toString()
                )
            }

            3 -> {
                itemCountTv.text = AppContext.getFormattedString(
                    R.string.text_holder_app_title,
                    subTitleItem.count.toString()
                )
            }

            4 -> {
                itemCountTv.text = AppContext.getFormattedString(
                    R.string.text_holder_other_title,
                    subTitleItem.count.toString()
                )
            }
        }
    }

}
