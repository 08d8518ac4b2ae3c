/*
 * Keeps a radio button's text color, button tint and one compound drawable in step with the
 * current skin and with its checked state. The constructor resolves a text color resource id,
 * where a color set directly on the view overrides one from its text appearance, and then calls
 * applySkin. setChecked calls applySkin again so the drawable tint follows each change to the
 * checked state.
 */
package com.elvino.transfer.feature.player.base.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import skin.support.R
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatHelper
import skin.support.widget.SkinCompatSupportable

class SkinColorPrimaryRadioButton @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) :
    AppCompatRadioButton(context, attrs), SkinCompatSupportable {
    /**
     * Zero means there is no skinnable text color, and applySkin then leaves the text color
     * unchanged.
     */
    var mTextColorResId = 0

    init {
        val ta1 = context!!.obtainStyledAttributes(
            attrs, R.styleable.SkinCompatTextHelper, 0, 0
        )
        val ap: Int =
            ta1.getResourceId(R.styleable.SkinCompatTextHelper_android_textAppearance, 0)
        if (ap != 0) {
            val ta2 = context.obtainStyledAttributes(
                ap,
                R.styleable.SkinTextAppearance
            )
            if (ta2.hasValue(R.styleable.SkinTextAppearance_android_textColor)) {
                mTextColorResId =
                    ta2.getResourceId(R.styleable.SkinTextAppearance_android_textColor, 0)
            }
            ta2.recycle()
        }
        // Read after the text appearance, so a textColor given directly on the view replaces the
        // value from the appearance.
        val ta3 = context.obtainStyledAttributes(
            attrs, R.styleable.SkinTextAppearance,
            0, 0
        )
        if (ta3.hasValue(R.styleable.SkinTextAppearance_android_textColor)) {
            mTextColorResId =
                ta3.getResourceId(R.styleable.SkinTextAppearance_android_textColor, 0)
        }
        ta3.recycle()
        applySkin()
    }

    override fun applySkin() {
        // The result of checkResourceId replaces the stored id, so later calls start from it.
        mTextColorResId = SkinCompatHelper.checkResourceId(mTextColorResId)
        // The two default ids and zero skip the text color step, so the current text color stays
        // in place.
        if (mTextColorResId == R.color.abc_primary_text_disable_only_material_light
            || mTextColorResId == R.color.abc_secondary_text_material_light || mTextColorResId == 0
        ) {
        } else {
            try {
                setTextColor(SkinCompatResources.getColorStateList(context, mTextColorResId))
            } catch (ignored: Exception) {
            }
        }
        // The empty state set matches every state, so it must come after state_checked. Checked
        // buttons get the accent color and all others get the fixed color.
        buttonTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                SkinCompatResources.getColor(context, com.elvino.transfer.feature.player.base.R.color.player_base_colorAccent),
                Color.parseColor("#B3B3B3")
            )
        )

        // In the relative order, index 0 is the start drawable and index 2 the end drawable. The
        // start drawable is tinted whenever it is present; the end drawable is tinted only when
        // there is no start drawable.
        val drawableL: Drawable? = compoundDrawablesRelative[0]
        val drawableR: Drawable? = compoundDrawablesRelative[2]
        if (drawableL != null) {
            if (isChecked) {
                // A LightingColorFilter with multiply 0 and add primary turns every pixel's RGB
                // into the primary color and keeps its alpha, so the icon shows as a solid shape
                // in that color.
                drawableL.colorFilter =
                    LightingColorFilter(0, SkinCompatResources.getColor(context, com.elvino.transfer.feature.player.base.R.color.player_base_colorPrimary))
            } else {
                drawableL.colorFilter = null
            }
        } else if (drawableR != null) {
            if (isChecked) {
                drawableR.colorFilter =
                    LightingColorFilter(0, SkinCompatResources.getColor(context, com.elvino.transfer.feature.player.base.R.color.player_base_colorPrimary))
            } else {
                drawableR.colorFilter = null
            }
        }
    }

    /**
     * If this runs before init has set mTextColorResId, the id is still 0, and only the tint and
     * drawable steps take effect.
     */
    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        applySkin()
    }
}
