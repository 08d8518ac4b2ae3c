package com.elvino.transfer.base

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Blank row of a fixed height (viewHeight, in px), e.g. the space left under a list for the
 * bottom bar.
 */
class SpaceHolder(itemView: View, viewHeight: Int) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.layoutParams = (itemView.layoutParams
            ?: RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight))
            .also { it.height = viewHeight }
    }
}
