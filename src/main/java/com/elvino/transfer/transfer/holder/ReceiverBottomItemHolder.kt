/*
 * Holds a bottom row view; updateView ignores its BottomViewItem, so the inflated layout is shown
 * as is.
 */
package com.elvino.transfer.transfer.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.transfer.item.BottomViewItem

class ReceiverBottomItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun updateView(bottomViewItem: BottomViewItem) {
    }

}
