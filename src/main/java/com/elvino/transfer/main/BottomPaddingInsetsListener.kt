package com.elvino.transfer.main

import android.view.View
import android.view.WindowInsets

/**
 * 适配底部导航栏
 */
class BottomPaddingInsetsListener(
    private val paddingBottom: Int
): View.OnApplyWindowInsetsListener{
    override fun onApplyWindowInsets(v: View?, insets: WindowInsets?): WindowInsets? {
        // The bottom padding is the captured value plus the system bottom inset, so it does not grow
        // on repeated inset passes; the insets are passed on unchanged.
        v?.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, paddingBottom + (insets?.systemWindowInsetBottom ?: 0))
        return insets
    }
}
