/*
 * Feeds a device list of mixed items to a RecyclerView. A CastDeviceModel becomes a clickable
 * device row, and the ROUTER_SCAN string becomes a scanning row. Any other object becomes an empty
 * row. setData adds the scanning row at the end only when no device is selected. resetSearchHolder
 * and showSearchOnly change that row in place, and every change redraws the whole list.
 */
package com.elvino.transfer.feature.player.ui.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cast.model.CastDeviceModel
import app.player.notification.listener.ItemActionListener
import com.player.ui.R

class CastDeviceListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_DEFAULT = 1000
        const val TYPE_ROUTER = 1001
        const val TYPE_ROUTER_SCAN = 1002

        /**
         * A marker item in dataList; getItemViewType finds it by string equality.
         */
        const val ROUTER_SCAN = "ROUTER_SCAN"

    }

    var onItemClickListener: ItemActionListener<CastDeviceModel>? = null
    private val dataList = ArrayList<Any>()
    /**
     * Given to each device holder at bind time so it can highlight the selected device.
     */
    var selectedRouter: CastDeviceModel? = null

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The ROUTER_SCAN branch compares by equality, so any string equal to "ROUTER_SCAN" shows
        // the scanning row.
        return when (val bean = dataList[position]) {
            is CastDeviceModel -> {
                TYPE_ROUTER
            }
            ROUTER_SCAN -> TYPE_ROUTER_SCAN
            else -> TYPE_DEFAULT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ROUTER -> {
                val holder =
                    CastDeviceListHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.tvcast_item_device_list, parent, false),
                        onItemClickListener
                    )
                holder
            }
            TYPE_ROUTER_SCAN -> {
                val holder = CastDeviceEmptyHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.tvcast_item_device_scan, parent, false)
                )
                holder
            }

            else -> {
                val holder = CastDeviceEmptyHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.tvcast_item_device_empty, parent, false)
                )
                holder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Scanning and empty rows are static layouts, so only device rows are bound.
        when (getItemViewType(position)) {
            TYPE_ROUTER -> {
                (holder as CastDeviceListHolder).bind(dataList[position] as CastDeviceModel, selectedRouter)
            }
        }
    }

    /**
     * For example, two devices and no selection give three items: both devices, then the scanning
     * row. With a selection, only the two devices are shown.
     */
    fun setData(list: List<Any>, selectedRouter: CastDeviceModel?) {
        this.dataList.clear()
        this.dataList.addAll(list)
        this.selectedRouter = selectedRouter
        if (this.selectedRouter == null) {
            this.dataList.add(ROUTER_SCAN)
        }
        notifyDataSetChanged()
    }

    /**
     * remove takes out the first copy of the marker, then it is added again, so it ends up last:
     * [A, SCAN, B] becomes [A, B, SCAN]. If it was missing, it is simply appended.
     */
    fun resetSearchHolder() {
        dataList.remove(ROUTER_SCAN)
        dataList.add(ROUTER_SCAN)
        notifyDataSetChanged()
    }

    /**
     * Drops all devices but keeps selectedRouter, so a later setData call can still highlight it.
     */
    fun showSearchOnly() {
        dataList.clear()
        dataList.add(ROUTER_SCAN)
        notifyDataSetChanged()
    }
}
