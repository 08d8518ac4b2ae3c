/*
 * Shows a bottom dialog listing the cast devices known to CastDeviceController, and gives the
 * adapter the connected device too. Tapping an entry switches the connection to that device,
 * stopping current play and passing along the source tag set through setFrom, and every tap
 * dismisses the dialog.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.activation.state.Logger2
import app.player.notification.listener.ItemActionListener
import app.cast.model.CastDeviceModel
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseBottomDialog
import com.elvino.transfer.feature.player.ui.ui.fragment.CastDeviceListAdapter
import com.elvino.transfer.feature.tvcast.CastDeviceController

class CastDeviceDialog(context: Context) : BaseBottomDialog(context) {

    private val mediaRouterListAdapter = CastDeviceListAdapter()
    private var from = ""

    override fun getLayoutId(): Int {
        return R.layout.dialog_cast_device
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        mediaRouterListAdapter.onItemClickListener = (object :
            ItemActionListener<CastDeviceModel> {
            // Connects only when a device is already connected and its id differs from the tapped
            // one; tapping the current device, or tapping any entry while none is connected, just
            // dismisses.
            override fun onItemAction(view: View, position: Int, data: CastDeviceModel) {
                data.apply {
                    val currentDevice = CastDeviceController.get().getConnectedDevice()
                    if (currentDevice != null) {
                        if (currentDevice.id != id) {
                            CastDeviceController.get().connectedDevice(
                                device = this,
                                isStopPlay = true,
                                from = from
                            )
                        }
                    }
                }
                dismiss()
            }
        })
    }

    /**
     * Returns this so the call can be chained before show; null becomes "".
     */
    fun setFrom(from: String?): CastDeviceDialog {
        this.from = from ?: ""
        return this
    }

    /**
     * The device list is read once, when the view is set up, and is not refreshed while the dialog
     * is open.
     */
    override fun initView(view: Bundle?) {
        val castDeviceList = CastDeviceController.get().getCastDeviceList()
        mediaRouterListAdapter.setData(castDeviceList, CastDeviceController.get().getConnectedDevice())

        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            this.adapter = mediaRouterListAdapter
        }
    }

    /**
     * The dialog takes half the screen height.
     */
    override fun getHeight(): Int {
        return Logger2.getScreenHeight(context) / 2
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#f8292929")
    }
}
