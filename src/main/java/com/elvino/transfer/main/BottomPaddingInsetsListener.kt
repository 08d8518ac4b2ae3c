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
        // Keeps bottom padding fixed at the captured value on every inset pass, and passes insets
        // on unchanged.
        v?.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, paddingBottom)
        return insets
    }
}
