/*
 * Wraps a row view for the recycler and binds no data.
 */
package com.elvino.transfer.recent.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class CategoryImagePaddingHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer
