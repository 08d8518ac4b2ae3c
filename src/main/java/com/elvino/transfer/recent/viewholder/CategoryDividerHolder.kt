package com.elvino.transfer.recent.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/** The divider row after each group of the Files lists. */
class CategoryDividerHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer
