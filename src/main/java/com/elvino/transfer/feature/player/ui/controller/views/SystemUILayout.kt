/*
 * Pads its children by the system window insets, but only on the edges selected in fitWindowFlag.
 * Padding is reapplied whenever new insets arrive or the flag changes.
 */
package com.elvino.transfer.feature.player.ui.controller.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

import com.player.ui.R

class SystemUILayout @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attr, defStyleAttr) {

    val rect = Rect()

    // 按位标记需要留出系统栏内边距的边：1 左、2 上、4 右、8 下
    var fitWindowFlag = 0
        set(value) {
            // When init sets the flag, no insets have arrived yet, so rect is still empty and no
            // padding is applied.
            if (field != value) {
                field = value
                if (!rect.isEmpty) applyPadding()
            }
        }

    init {
        with(context.obtainStyledAttributes(attr, R.styleable.SystemUILayout)) {
            // Defaults to 0, meaning no padded edge, when the attribute is absent.
            fitWindowFlag = getInteger(R.styleable.SystemUILayout_fitWindowFlag, fitWindowFlag)
            recycle()
        }
    }

    fun applyPadding() {
        // Example: a flag of 10 (0b1010) pads only the top and bottom.
        setPadding(if (fitWindowFlag and 0b0001 == 0b0001) rect.left else 0,
            if (fitWindowFlag and 0b0010 == 0b0010) rect.top else 0,
            if (fitWindowFlag and 0b0100 == 0b0100) rect.right else 0,
            if (fitWindowFlag and 0b1000 == 0b1000) rect.bottom else 0)
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // Stores the insets first, so later flag changes can reuse them.
        rect.set(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        if (fitWindowFlag != 0) applyPadding()
        return super.onApplyWindowInsets(insets)
    }
}
