/*
 * Binds one cast device row and reports clicks on it. The name and icon take the skin's primary
 * color when the device's id matches the selected device; otherwise the text is white and the icon
 * has no filter.
 */
package com.elvino.transfer.feature.player.ui.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cast.model.CastDeviceModel
import app.player.notification.listener.ItemActionListener
import com.player.ui.R
import kotlinx.android.extensions.LayoutContainer
import skin.support.content.res.SkinCompatResources

class CastDeviceListHolder(itemView: View, onItemClickListener: ItemActionListener<CastDeviceModel>?) :
    RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View
        get() = itemView

    /**
     * Set by bind; the click listener depends on bind having run first.
     */
    private lateinit var routeInfo: CastDeviceModel

    init {
        // The listener is set once but reads routeInfo when the click happens, so a recycled
        // holder reports the item it currently shows, along with its adapter position.
        itemView.setOnClickListener {
            onItemClickListener?.onItemAction(itemView, adapterPosition, routeInfo)
        }
    }

    fun bind(bean: CastDeviceModel, selectedRouter: CastDeviceModel?) {
        this.routeInfo = bean
        // Devices are matched by id, not by object identity, so a fresh model for the same device
        // still counts as selected.
        val isMatch = selectedRouter != null && selectedRouter.id == bean.id

        containerView.findViewById<TextView>(R.id.routerDeviceTv).setTextColor(
            if (isMatch) {
                SkinCompatResources.getColor(itemView.context, R.color.player_ui_colorPrimary)
            } else {
                Color.WHITE
            }
        )
        containerView.findViewById<TextView>(R.id.routerDeviceTv).text = routeInfo.name
        if (isMatch) {
            containerView.findViewById<ImageView>(R.id.ivDevice).setColorFilter(SkinCompatResources.getColor(itemView.context, R.color.player_ui_colorPrimary))
        } else {
            // Holders are recycled, so the filter must be cleared here; otherwise a highlight from
            // an earlier bind would remain.
            containerView.findViewById<ImageView>(R.id.ivDevice).colorFilter = null
        }
    }
}
