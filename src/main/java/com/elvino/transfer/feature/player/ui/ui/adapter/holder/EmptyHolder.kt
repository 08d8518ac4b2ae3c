/*
 * A plain RecyclerView holder that only wraps the given item view and binds nothing.
 */
package com.elvino.transfer.feature.player.ui.ui.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
