/*
 * Provides transform setters for a FrameLayout, driven by an animation progress value. Each setter
 * uses the laid-out size, or the screen size before layout.
 */
package com.valvatec.base.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class AnimatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Read on each use; before layout (width 0) the screen size is used.
     */
    private val animWidth: Int get() = if (width == 0) resources.displayMetrics.widthPixels else width

    private val animHeight: Int get() = if (height == 0) resources.displayMetrics.heightPixels else height

    /**
     * Progress 1 shifts the view right by a full width and turns it 30 degrees about its right
     * edge; setCubeRight turns it about the left edge.
     */
    fun setCubeLeft(progress: Float) {
        translationX = animWidth * progress
        rotationY = 30 * progress
        pivotX = animWidth.toFloat()
        pivotY = animHeight / 2.0f
    }

    fun setCubeRight(progress: Float) {
        translationX = animWidth * progress
        rotationY = 30 * progress
        pivotX = 0f
        pivotY = animHeight / 2.0f
    }

    fun setFadeTrans(progress: Float) {
        alpha = progress
        translationY = animHeight / 10f * (1 - progress)
    }
}
