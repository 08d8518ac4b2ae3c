package com.elvino.transfer.feature.player.base.widget

import android.content.Context
import android.graphics.LightingColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.elvino.transfer.feature.player.base.R
import skin.support.content.res.SkinCompatResources

/**
 * An icon drawn in the primary colour while selected. With autoFilterLightColor off it keeps the
 * icon's own colours in both states.
 */
class SkinColorPrimaryImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var autoFilterLightColor = true

    fun setAutoFilterLightColor(auto: Boolean) {
        autoFilterLightColor = auto
        setSelected(isSelected)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        colorFilter = if (selected && autoFilterLightColor) {
            LightingColorFilter(0, SkinCompatResources.getColor(context, R.color.player_base_colorPrimary))
        } else {
            null
        }
    }
}
