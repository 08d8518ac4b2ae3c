/*
 * Draws one scanned-device row with a name and an icon, both taken from the pair that
 * BluetoothHelper.parseDeviceName returns for the device name. bind stores the device that the
 * click handler later reads, so a click must not arrive before the first bind. Clicks are wired
 * only when a listener is supplied.
 */
package com.elvino.transfer.sender.adapter.holder

import android.bluetooth.BluetoothDevice
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.connectivity.BluetoothHelper
import app.image.ImageLoaderHolder
import app.transfer.permission.ItemClickListener
import app.view.setDebouncedClick
import com.elvino.share.transfer.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_sender_device_scan.*

internal class SenderScanDeviceHolder(
    itemView: View,
    itemClickListener: ItemClickListener<BluetoothDevice>? = null,
) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View get() = itemView

    // Replaced on every bind, so after recycling a click reports the device currently shown.
    private lateinit var bluetoothDevice: BluetoothDevice

    init {
        // With no listener, no click handler is installed and the row stays inert.
        itemClickListener?.let {
            itemView.setDebouncedClick {
                // Passes the clicked view, the holder's current adapter position and the bound
                // device.
                itemClickListener.onItemClick(it, adapterPosition, bluetoothDevice)
            }
        }
    }

    fun bind(bean: BluetoothDevice) {
        bluetoothDevice = bean

        // The pair's first value is the text to display, and its second is the numeric code used
        // below.
        val deviceName = BluetoothHelper.parseDeviceName(bluetoothDevice.name)

        scanDeviceTv.setText(deviceName.first)

        // Brand code returned by resolveDevice
        val resId = deviceName.second
        // Five codes map to their own icons; any other code, including an unknown one, gets the
        // default icon.
        val iconResId = when(resId) {
            70 -> R.mipmap.ic_device_samsung_select
            67 -> R.mipmap.ic_device_xiaomi_select
            68 -> R.mipmap.ic_device_oppo_select
            69 -> R.mipmap.ic_device_vivo_select
            66 -> R.mipmap.ic_device_huawei_select
            else -> com.elvino.share.transfer.R.mipmap.ic_device_default_select
        }

        ImageLoaderHolder.getInstance().loadResource(scanDeviceIv, iconResId)
    }
}
