/*
 * Draws a looping touch hint: a finger drawable slides diagonally onto a circle center, presses by
 * shrinking, emits three expanding, fading rings, then releases and slides back. One repeating
 * 4000 ms ValueAnimator rewrites bounds, dragOffset, ringRadius and ringColor on each frame, and
 * onDraw paints them inside a canvas rotated about the view center. The loop starts on attach and
 * whenever the view or its window becomes visible, and stops on detach or when either is hidden.
 */
package com.valvatec.base.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.valvatec.base.R

class FingerTouchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var baseRadius: Float = resources.getDimensionPixelSize(R.dimen.qb_px_20).toFloat()

    /**
     * Only the RGB part of this color is used; the ring's alpha is computed on each frame.
     */
    private var circleColor: Int = Color.parseColor("#00FFFFFF")

    private var moveX: Int = resources.getDimensionPixelSize(R.dimen.qb_px_40)

    private var moveY: Int = resources.getDimensionPixelSize(R.dimen.qb_px_40)

    private var degree: Float = 0f

    private var animator: ValueAnimator? = null
    private var ringColor: Int = 0
    private var ringRadius: Float = 0f
    /**
     * Pixels the finger is inset by on each side while pressed, at most a tenth of its width.
     */
    private var dragOffset = 0
    private var rtl = false

    val paint = Paint()
    val finger: Drawable
    val bounds: Rect
    private val measuredWidth: Int
    private val measuredHeight: Int

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FingerTouchView, defStyleAttr, 0)
        moveX = typedArray.getDimensionPixelSize(R.styleable.FingerTouchView_moveX, moveX)
        moveY = typedArray.getDimensionPixelSize(R.styleable.FingerTouchView_moveY, moveY)
        baseRadius = typedArray.getDimension(R.styleable.FingerTouchView_circleR, baseRadius)
        circleColor = typedArray.getColor(R.styleable.FingerTouchView_circleColor, circleColor)
        degree = typedArray.getFloat(R.styleable.FingerTouchView_degree, degree)
        finger = typedArray.getDrawable(R.styleable.FingerTouchView_finger) ?: ContextCompat.getDrawable(context, R.drawable.ic_base_palm)!!
        typedArray.recycle()
        bounds = Rect(0, 0, finger.intrinsicWidth, finger.intrinsicHeight)
        // Start position: the finger's top-left sits moveX, moveY beyond the circle center at
        // (baseRadius, baseRadius), and the view is sized to include it.
        bounds.offset((moveX + baseRadius).toInt(), (moveY + baseRadius).toInt())
        measuredWidth = bounds.right
        measuredHeight = bounds.bottom
    }

    fun startSwipe() {
        // Cancels any running animator first, so repeated calls restart the loop from 0 instead of
        // stacking animators.
        stopSwipe()
        val animator = ValueAnimator.ofInt(0, 4000)
        this.animator = animator
        animator.duration = 4000
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            // Press scale goes from 0 to 1 over 900–1250 ms, is held, then returns to 0 over
            // 2750–3100 ms.
            val scale: Float = if (value > 2000) {
                1 - (value.coerceIn(2750, 3100) - 2750) / 350f
            } else {
                (value.coerceIn(900, 1250) - 900) / 350f
            }
            dragOffset = (scale * (bounds.width() / 10)).toInt()
            // A position factor, not opacity: 1 at the start point and 0 at the circle center. It
            // moves in over 0–900 ms and back out over 3100–4000 ms.
            val alpha: Float = if (value > 2000) {
                (value.coerceIn(3100, 4000) - 3100) / 900f
            } else {
                1 - (value.coerceIn(0, 900)) / 900f
            }
            // Shifting the top-left by -dragOffset cancels the inset added in onDraw, so pressing
            // shrinks the finger toward a fixed top-left; for example, width 100 gives an inset of
            // 10 and a drawn width of 80.
            bounds.offsetTo((alpha * moveX + baseRadius - dragOffset).toInt(), (alpha * moveY + baseRadius - dragOffset).toInt())
            // Three ring cycles of 500 ms each run between 1250 and 2750 ms; for example, value
            // 2000 gives (750 % 500) / 500 = 0.5, a half-radius ring with alpha 127.
            val visible: Float = ((value.coerceIn(1250, 2750) - 1250) % 500) / 500f
            ringRadius = baseRadius * visible
            // The alpha byte is ORed in after clearing any alpha bits already in circleColor.
            ringColor = (((1 - visible) * 0xFF).toInt() shl 24) or (circleColor and 0x00FFFFFF)
            invalidate()
        }
        animator.start()
    }

    fun stopSwipe() {
        val animator = animator
        if (animator != null && animator.isRunning) {
            animator.cancel()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startSwipe()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopSwipe()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val save = canvas.save()
        canvas.rotate(if (rtl) 90 + degree else degree, width / 2f, height / 2f)
        paint.color = ringColor
        canvas.drawCircle(baseRadius, baseRadius, ringRadius, paint)
        finger.setBounds(bounds.left + dragOffset, bounds.top + dragOffset, bounds.right - dragOffset, bounds.bottom - dragOffset)
        finger.draw(canvas)
        canvas.restoreToCount(save)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        rtl = layoutDirection == LAYOUT_DIRECTION_RTL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Parent measure specs are ignored; the size is always the one computed in init.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (changedView == this) {
            if (visibility == VISIBLE) {
                startSwipe()
            } else {
                stopSwipe()
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            startSwipe()
        } else {
            stopSwipe()
        }
    }

    fun setDegree(degree: Float) {
        this.degree = degree
        invalidate()
    }
}
