/*
 * Base list adapter for fixed data: subclasses give one item layout and a bind method, and this
 * class inflates that layout for each holder and passes each position's item to onBindView.
 */
package com.elvino.transfer.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ViewPagerAdapter<Data>(context: Context?, data: List<Data>) :
    RecyclerView.Adapter<ViewHolder>() {
    /**
     * Stored as passed in; this class sends no change notifications, so a caller that changes the
     * list must notify the adapter.
     */
    protected val mData: List<Data>
    protected val mInflater: LayoutInflater
    abstract fun itemLayout(): Int
    abstract fun onBindView(root: View, data: Data, position: Int)
    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            mInflater.inflate(
                itemLayout(), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        onBindView(holder.itemView, mData[position], position)
    }

    init {
        mData = data
        mInflater = LayoutInflater.from(context)
    }
}
