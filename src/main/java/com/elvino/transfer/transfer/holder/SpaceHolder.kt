/*
 * Holds a row whose view takes no data from its BottomViewItem, so binding does nothing.
 */
package com.elvino.transfer.transfer.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.transfer.item.BottomViewItem

class SpaceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun updateView(bottomViewItem: BottomViewItem){

    }
}
