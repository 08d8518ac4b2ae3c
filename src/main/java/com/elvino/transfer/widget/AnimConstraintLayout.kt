/*
 * Drives cube-turn and fade-slide page transitions from a progress value by writing this view's
 * translation, rotation, pivot and alpha directly, so callers set progress once per animation
 * frame.
 */
package com.elvino.transfer.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class AnimConstraintLayout : ConstraintLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * Before the first layout, width is 0, so the screen width is used instead and a transition
     * started early still travels a full screen.
     */
    private val animWidth: Int get() = run {
        if (width == 0) {
            resources.displayMetrics.widthPixels
        } else {
            width
        }
    }

    private val animHeight: Int get() = run {
        if (height == 0) {
            resources.displayMetrics.heightPixels
        } else {
            height
        }
    }

    /**
     * The pivot is on the right edge. With a 1080 px width and progress 0.5, the view moves 540 px
     * and turns 15 degrees.
     */
    fun setCubeLeft(progress: Float) {
        translationX = animWidth * progress
        rotationY = 30 * progress
        pivotX = animWidth.toFloat()
        pivotY = animHeight.toFloat() / 2
    }

    fun setCubeRight(progress: Float) {
        translationX = animWidth * progress
        rotationY = 30 * progress
        pivotX = 0f
        pivotY = animHeight.toFloat() / 2
    }

    /**
     * At progress 0 the view is invisible and one tenth of its height lower. With height 2000 and
     * progress 0.5, it is half opaque and 100 px down.
     */
    fun setFadeTrans(progress: Float) {
        alpha = progress
        translationY = animHeight / 10.0f * (1 - progress)
    }
}
