package com.elvino.transfer.feature.player.base.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A horizontal progress bar (0 to 100) that slides to a new value instead of jumping.
 */
class SmoothProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    fun setSmoothProgress(value: Int) {
        ObjectAnimator.ofInt(this, "progress", progress, value).setDuration(300).start()
    }
}
