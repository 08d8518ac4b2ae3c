/*
 * A FrameLayout that pads its content by the system window insets, only on the sides selected by
 * fitWindowFlag. onApplyWindowInsets stores the latest insets in rect and, when any side is
 * selected, applies them as padding. A later change to the flag reapplies the padding from the
 * stored insets. The flag can also come from the fitWindowFlag XML attribute, read once at
 * construction.
 */
package com.valvatec.base.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

import com.valvatec.base.R

class SystemUILayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // Bit flags: 1 = left, 2 = top, 4 = right, 8 = bottom
    var fitWindowFlag = 0
        set(value) {
            if (field != value) {
                field = value
                // Skips reapplying while rect counts as empty, as it does before any insets have
                // arrived.
                if (!rect.isEmpty) {
                    applyPadding()
                }
            }
        }

    val rect = Rect()

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SystemUILayout)
        fitWindowFlag = array.getInteger(R.styleable.SystemUILayout_fitWindowFlag, fitWindowFlag)
        array.recycle()
    }

    private fun applyPadding() {
        // For example, flag 10 (2 + 8) pads only the top and bottom, and sets the left and right
        // padding to 0.
        setPadding(
            if (fitWindowFlag and 1 == 1) rect.left else 0,
            if (fitWindowFlag and 2 == 2) rect.top else 0,
            if (fitWindowFlag and 4 == 4) rect.right else 0,
            if (fitWindowFlag and 8 == 8) rect.bottom else 0
        )
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        rect.set(
            insets.systemWindowInsetLeft, insets.systemWindowInsetTop,
            insets.systemWindowInsetRight, insets.systemWindowInsetBottom
        )
        if (fitWindowFlag != 0) {
            applyPadding()
        }
        return super.onApplyWindowInsets(insets)
    }
}
