/*
 * Plain holder that only wraps an item view; a null view throws.
 */
package com.elvino.transfer.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
