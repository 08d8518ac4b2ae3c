/*
 * Draws a circular indicator that either spins an arc while loading or draws a full ring and then
 * a check mark when finished. applyState picks the mode and starts that mode's animator, kept in
 * currentAnimator. The animator writes angles or progress, and onDraw reads them after invalidate.
 * At its end, the loading cycle checks pendingState to decide whether to loop or switch to the
 * check mark. Detaching cancels the running animator and remembers whether loading should resume
 * when the view is attached again.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.player.ui.R

class SubtitleLoadingView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, int: Int = 0
) : View(context, attributeSet, int) {
    companion object {
        const val STATE_FINISH = 0
        const val STATE_LOADING = 1
        const val LOADING_START_ANGLE = -90f
    }

    /**
     * 圆环与对勾动画进度，0-1之间
     */
    var progress: Float = 0f
        set(value) {
            // Calling invalidate makes every animator frame redraw. The check ObjectAnimator sets
            // this value through its generated setProgress.
            field = value
            invalidate()
        }
    /**
     * Invoked when the check animation ends, so after the ring and the check mark are fully drawn.
     */
    var onFinishEndAnimatorListener: (()->Unit)? = null
    var onFinishStartAnimatorListener: (()->Unit)? = null
    var onFailedStartAnimatorListener: (()->Unit)? = null
    /**
     * The running animator, cleared only on detach. So after the first applyState the
     * cancel-and-replace branch is taken.
     */
    private var currentAnimator: Animator? = null
    private var baseSweepAngle = 0f
    private val paint = Paint()
    private val ringPath = Path()
    private val checkPath = Path()
    private val ringSegmentPath = Path()
    private val checkSegmentPath = Path()
    private var state = STATE_LOADING
    /**
     * Read when a loading cycle ends, to choose between looping again and starting the check mark.
     */
    private var pendingState = STATE_LOADING
    /**
     * Set on detach if loading was running, so onAttachedToWindow can start it again.
     */
    private var restartLoadingOnAttach = false
    private val startAngle: Float
    private var arcStartAngle = LOADING_START_ANGLE
    /**
     * Current arc angles, which onDraw reads in loading mode and ArcUpdateListener writes.
     */
    private var arcSweepAngle = baseSweepAngle

    init {
        paint.color = ContextCompat.getColor(context, R.color.player_ui_colorPrimary)
        paint.strokeWidth = context.resources.getDimension(R.dimen.qb_px_3)
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.isAntiAlias = true
        startAngle = LOADING_START_ANGLE
        arcStartAngle = startAngle
        arcSweepAngle = baseSweepAngle
    }

    /**
     * Both branches set state and start the matching animation. Listeners are removed before
     * cancel, because cancel also fires onAnimationEnd, which would otherwise chain another
     * loading cycle or run the finish callbacks.
     */
    fun applyState(state: Int) {
        when (currentAnimator) {
            //有动画时先取消当前动画，再按新state执行动画
            null -> {
                pendingState = state
                this.state = state
                when (state) {
                    STATE_FINISH -> {
                        startCheckAnimation()
                    }
                    STATE_LOADING -> {
                        startLoadingAnimation()
                    }

                }
            }
            else -> {
                currentAnimator?.removeAllListeners()
                currentAnimator?.cancel()
                pendingState = state
                this.state = state
                when (state) {
                    STATE_FINISH -> {
                        startCheckAnimation()
                    }
                    STATE_LOADING -> {
                        startLoadingAnimation()
                    }

                }
            }
        }
    }

    /**
     * 进入loading动画
     */
    private fun startLoadingAnimation() {
        state = STATE_LOADING
        //弧线动画
        val animatorSet = AnimatorSet()
        // First phase, 1600 ms: with fraction f, the start angle is -90 + 360f and the sweep is
        // 360f. At f = 0.5 the arc therefore starts at 90 degrees and covers 180.
        val arcStartAnimator = ValueAnimator.ofFloat(0f, 1f)
        arcStartAnimator.duration = 1600L
        arcStartAnimator.addUpdateListener(ArcUpdateListener(0, arcStartAnimator, this))
        // Second phase, 800 ms: f runs from 1 to 0 with the start fixed at -90 and a sweep of
        // -360f. For example, the sweep is -180 at f = 0.5 and reaches 0 at the end.
        val arcSweepAnimator = ValueAnimator.ofFloat(1f, 0f)
        arcSweepAnimator.duration = 800L
        arcSweepAnimator.addUpdateListener(ArcUpdateListener(1, arcSweepAnimator, this))
        animatorSet.playSequentially(arcStartAnimator, arcSweepAnimator)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                animatorSet.removeAllListeners()
                // pendingState holds the last applyState value, so loading repeats until a finish
                // request moves to the check mark.
                when (pendingState) {
                    STATE_LOADING -> {
                        startLoadingAnimation()
                    }
                    STATE_FINISH -> {
                        startCheckAnimation()
                    }
                }
            }
        })
        animatorSet.start()
        // Stored so a later applyState or a detach can cancel this set.
        currentAnimator = animatorSet
    }

    /**
     * 进入完成动画（圆环绘制完毕，对勾绘制）
     */
    private fun startCheckAnimation() {
        state = STATE_FINISH
        // Animates progress from 0 to 1 by property name, which resolves to the progress setter.
        // The first half draws the ring and the second half draws the check mark.
        val checkAnim = ObjectAnimator.ofFloat(this, "progress", 0f, 1f)
        checkAnim.duration = 1200
        checkAnim.interpolator = FastOutSlowInInterpolator()
        checkAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                onFinishStartAnimatorListener?.invoke()
            }
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                onFinishEndAnimatorListener?.invoke()
            }
        })
        checkAnim.start()
        currentAnimator = checkAnim
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (restartLoadingOnAttach) {
            restartLoadingOnAttach = false
            // Starts only when nothing is running, so an applyState made while detached is not
            // replaced.
            if (currentAnimator == null) startLoadingAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        // Evaluated before cancelling, so it reflects whether loading was actually running. A
        // check animation is never replayed.
        restartLoadingOnAttach = currentAnimator != null && state == STATE_LOADING
        currentAnimator?.removeAllListeners()
        currentAnimator?.cancel()
        currentAnimator = null
        super.onDetachedFromWindow()
    }

    /**
     * pos 0 updates the growing first phase and pos 1 the second phase. Both read the fraction
     * passed to the update callback.
     */
    private class ArcUpdateListener(val pos: Int, val animator: ValueAnimator, val view: SubtitleLoadingView) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            when (pos) {
                0 -> {
                    view.arcStartAngle =
                        view.startAngle + 360f * (valueAnimator.animatedValue as Float)
                    view.arcSweepAngle =
                        view.baseSweepAngle + 360f * (valueAnimator.animatedValue as Float)
                    animator.interpolator = FastOutSlowInInterpolator()
                    view.invalidate()
                }
                1 -> {
                    view.arcStartAngle = view.startAngle
                    view.arcSweepAngle =
                        view.baseSweepAngle - 360f * (valueAnimator.animatedValue as Float)
                    animator.interpolator = FastOutSlowInInterpolator()
                    view.invalidate()
                }
            }
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Inset by the stroke width on every side so the round-capped stroke stays inside the view
        // bounds.
        val rect = RectF(
            paint.strokeWidth,
            paint.strokeWidth,
            width - paint.strokeWidth,
            height - paint.strokeWidth
        )
        if (state == STATE_LOADING) {
            canvas.drawArc(
                rect, arcStartAngle, arcSweepAngle, false, paint
            )
        } else if (state == STATE_FINISH) {
            // The paths are built once, on the first finish-mode draw, from the view size at that
            // moment.
            if (ringPath.isEmpty || checkPath.isEmpty) {
                ringPath.reset()
                checkPath.reset()
                ringPath.addArc(rect, LOADING_START_ANGLE, 360f)
                //对号
                checkPath.apply {
                    moveTo(width * 0.27f, height * 0.5f)
                    lineTo(width * 0.44f, height * 0.7f)
                    lineTo(width * 0.7f, height * 0.3f)
                }
            }
            // A progress of 0.25 draws half the ring's length, and 0.5 draws the whole ring.
            if (progress < 0.5f) {
                ringSegmentPath.reset()
                PathMeasure(ringPath, false).run {
                    getSegment(0f, progress * 2 * length, ringSegmentPath, true)
                }
                canvas.drawPath(ringSegmentPath, paint)
            } else {
                canvas.drawPath(ringPath, paint)
                PathMeasure(checkPath, false).run {
                    checkSegmentPath.reset()
                    // A progress of 0.75 draws half of the check mark, and 1.0 draws all of it.
                    // Each segment begins at the path's start.
                    getSegment(0f, (progress - 0.5f) * length * 2, checkSegmentPath, true)
                }
                canvas.drawPath(checkSegmentPath, paint)
            }
        }
    }
}
