/*
 * Base RecyclerView adapter for the clip strip that leaves item count, layout, width and binding
 * to subclasses. Each view is inflated from getLayoutId using the view type.
 */
package com.elvino.transfer.feature.player.ui.controller.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ZoneAdapter : RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder>() {

    var itemHeight = 0

    override fun onBindViewHolder(holder: ZoneViewHolder, position: Int) {
        // Each bind passes the item's view, position and type to convert.
        convert(holder.itemView, position, getItemViewType(position))
    }

    /**
     * The width set here overrides the inflated layout's own width.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
        LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false).apply {
            layoutParams.width = getItemWidth()
            return ZoneViewHolder(this)
        }
    }


    abstract fun getItemWidth(): Int


    abstract fun convert(itemView: View, position: Int, viewType: Int)


    abstract fun getLayoutId(position: Int): Int

    class ZoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
