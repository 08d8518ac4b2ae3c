/*
 * Copies the system window insets into the given padding Rect and applies the sides selected by
 * gravity bits to the view's padding.
 */
package app.player.subtitle

import android.graphics.Rect
import android.view.View
import android.view.WindowInsets

/**
 * 根据窗口 insets 设置 View 的 Padding
 * gravity 的 1/2/4/8 位分别对应 left/top/right/bottom
 */
class InsetPaddingListener(
    private val view: View,
    private val padding: Rect,
    private val gravity: Int
) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // The indexed assignment calls Rect.set, so the caller's Rect is overwritten even when
        // gravity is 0.
        padding[insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight] =
            insets.systemWindowInsetBottom
        if (gravity != 0) {
            // Example: gravity 10 (2+8) gives top and bottom insets, with left and right set to 0.
            val paddingLeft = if (gravity and 1 == 1) padding.left else 0
            val paddingRight = if (gravity and 4 == 4) padding.right else 0
            val paddingTop = if (gravity and 2 == 2) padding.top else 0
            val paddingBottom = if (gravity and 8 == 8) padding.bottom else 0
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }

        return insets
    }
}
