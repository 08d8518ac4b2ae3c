/*
 * Lists the Bluetooth devices found by a scan, one row each, shown by SenderScanDeviceHolder.
 * setData replaces the whole list and addData appends one device, and both skip devices already
 * present by equality. The click listener is handed to each holder when it is created, so it must
 * be set before rows are first built.
 */
package com.elvino.transfer.sender.adapter

import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.transfer.permission.ItemClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.sender.adapter.holder.SenderScanDeviceHolder

class SenderScanDeviceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Typed as Any, but only BluetoothDevice entries are ever added, which the cast in
     * onBindViewHolder relies on.
     */
    private val dataList = mutableListOf<Any>()

    /**
     * Read only in onCreateViewHolder, so changing it later does not reach holders that already
     * exist.
     */
    var onItemClickListener: ItemClickListener<BluetoothDevice>? = null

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SenderScanDeviceHolder).bind(dataList[position] as BluetoothDevice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SenderScanDeviceHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sender_device_scan, parent, false), onItemClickListener)
    }

    fun setData(list: List<BluetoothDevice>) {
        dataList.clear()
        // An empty list still clears the old rows and refreshes the view.
        if (list.isNotEmpty()) {
            // 去重
            val set = LinkedHashSet<BluetoothDevice>()
            for (device in list) {
                if (!set.contains(device)) {
                    set.add(device)
                }
            }
            dataList.addAll(set)
        }
        notifyDataSetChanged()
    }

    fun addData(bluetoothDevice: BluetoothDevice) {
        // Scans the list linearly; a device already shown is ignored and no insert is announced.
        if (dataList.contains(bluetoothDevice).not()) {
            dataList.add(bluetoothDevice)
            notifyItemInserted(dataList.size - 1)
        }
    }
}
