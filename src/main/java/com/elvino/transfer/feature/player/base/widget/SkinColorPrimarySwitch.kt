/*
 * Tints a switch's thumb and track with the skin's accent color when checked and with fixed colors
 * otherwise. The tint is applied once in the constructor and again on every applySkin call.
 */
package com.elvino.transfer.feature.player.base.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import com.elvino.transfer.feature.player.base.R
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatSupportable

class SkinColorPrimarySwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    SwitchCompat(context, attrs), SkinCompatSupportable {
    init {
        applySkin()
    }

    override fun applySkin() {
        val color = SkinCompatResources.getColor(context, R.color.player_base_colorAccent)
        thumbTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                color,
                Color.parseColor("#B3B3B3")
            )
        )
        // The checked track reuses the accent color at 40% of its alpha: an alpha of 255 gives
        // (255*0.4).toInt() = 102, so the track is more transparent than the thumb. The empty
        // state set comes last because it matches every state.
        trackTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                Color.argb(
                    (Color.alpha(color) * 0.4).toInt(),
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
                ),
                Color.parseColor("#4dbbbbbb")
            )
        )
    }
}
