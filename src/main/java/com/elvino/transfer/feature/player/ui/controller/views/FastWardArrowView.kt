/*
 * Frame view that inflates a layout with three arrow images and steps through them with an 800 ms
 * linear animation. Each animation frame first passes the animated value to
 * onAnimTimeUpdateCallback, then shows one arrow per 0.2 band and hides all three in the last
 * band. When the animation ends, onAnimEndCallback is posted to run later on the view's thread.
 * Callers assign the callbacks and start the animator themselves, since nothing here calls start.
 */
package com.elvino.transfer.feature.player.ui.controller.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.player.ui.R

class FastWardArrowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Running 0 to 0.8 over 800 ms makes the value equal to elapsed seconds. At 500 ms the value
     * is 0.5, so only iv3 is visible.
     */
    val animator = ValueAnimator.ofFloat(0f, 0.8f)
    var onAnimTimeUpdateCallback: ((f: Float) -> Unit)? = null
    var onAnimEndCallback: (() -> Unit)? = null

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.player_ui_layout_fast_ward_arrow, this)

        animator.duration = 800
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            onAnimTimeUpdateCallback?.invoke(value)
            // Light up one arrow at a time as the animation progresses, then hide all
            if (value < 0.2f) {
                findViewById<ImageView>(R.id.iv1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv3).visibility = View.GONE
            } else if (value < 0.4f) {
                findViewById<ImageView>(R.id.iv1).visibility = View.GONE
                findViewById<ImageView>(R.id.iv2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv3).visibility = View.GONE
            } else if (value < 0.6f) {
                findViewById<ImageView>(R.id.iv1).visibility = View.GONE
                findViewById<ImageView>(R.id.iv2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv3).visibility = View.VISIBLE
            } else if (value < 0.8f) {
                findViewById<ImageView>(R.id.iv1).visibility = View.GONE
                findViewById<ImageView>(R.id.iv2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv3).visibility = View.GONE
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // ValueAnimator.cancel also reaches onAnimationEnd, so this callback runs after a
                // cancel too. Posting it defers the call until this listener dispatch has
                // returned.
                post { onAnimEndCallback?.invoke() }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }
}
