/*
 * Draws a text view's text in the skin's primary color while the view is selected and without a
 * filter otherwise. The color is set again after each skin change and each change of selection.
 */
package com.elvino.transfer.feature.player.base.widget

import android.content.Context
import android.graphics.LightingColorFilter
import android.util.AttributeSet
import com.elvino.transfer.feature.player.base.R
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatTextView

class SkinColorPrimaryTextView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    SkinCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Sets a filter on the text paint with multiply 0 and add primary, so every glyph's RGB
     * becomes the primary color while its alpha is kept. Setting null restores normal drawing.
     */
    private fun setColorFilter(isSelected: Boolean) {
        if (isSelected) {
            paint.colorFilter =
                LightingColorFilter(0, SkinCompatResources.getColor(context, R.color.player_base_colorPrimary))
        } else {
            paint.colorFilter = null
        }
    }

    override fun applySkin() {
        // The super call refreshes the skinned colors first, then the filter is set again with the
        // current primary color.
        super.applySkin()
        setColorFilter(isSelected)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setColorFilter(selected)
    }
}
