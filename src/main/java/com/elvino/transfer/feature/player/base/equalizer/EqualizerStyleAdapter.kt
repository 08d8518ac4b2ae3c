/*
 * Lists equalizer presets as text chips. A StyleItem whose selected flag is set gets a filled
 * rounded background, and any other item gets a transparent outlined one. The background is
 * rebuilt from the flag on every bind, so a change to selected shows only once the row is bound
 * again.
 */
package com.elvino.transfer.feature.player.base.equalizer

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.activation.state.Logger2
import app.media.player.apollo.DrawableFactory
import com.elvino.transfer.feature.player.base.R

class EqualizerStyleAdapter :
    BaseQuickAdapter<EqualizerStyleAdapter.StyleItem, EqualizerStyleAdapter.Holder>(R.layout.player_item_equalizer_style) {

    override fun convert(holder: Holder?, item: StyleItem?) {
        if (holder != null) {
            val tvStyleName = holder.tvStyleName
            tvStyleName.text = item!!.styleName
            // Both shapes use the same 20dp corner radius, so switching selection changes only the
            // fill and outline.
            val drawable = if (item.selected) {
                DrawableFactory.createRoundRectDrawable(
                    ContextCompat.getColor(mContext, R.color.player_base_colorPrimary),
                    Logger2.dp2px(mContext, 20f)
                )
            } else {
                val radius = Logger2.dp2px(mContext, 20f)
                val solid = Color.TRANSPARENT
                val strokeColor = Color.parseColor("#88FFFFFF")
                val strokeWidth = Logger2.dp2px(mContext, 1f)
                // 透明填充的圆角描边背景
                GradientDrawable().apply {
                    setColor(solid)
                    shape = GradientDrawable.RECTANGLE
                    // These zero checks skip the corner or stroke when the dp conversion yields 0
                    // pixels, which leaves square corners or no outline.
                    if (radius != 0) {
                        cornerRadius = radius.toFloat()
                    }
                    if (strokeWidth != 0) {
                        setStroke(strokeWidth, strokeColor)
                    }
                }
            }
            tvStyleName.background = drawable
        }
    }

    /**
     * Holds one preset's name and mutable selection state; selected starts false.
     */
    class StyleItem(@JvmField var styleName: String) {
        @JvmField
        var selected = false
    }

    class Holder(itemView: View) : BaseViewHolder(itemView) {
        val tvStyleName: TextView = itemView.findViewById(R.id.tvStyleName)
    }
}
