/*
 * Reports taps and long presses on a FrameLayout through onActionListener as integer codes: 0 for
 * a single tap, 1 when a long press begins, and 3 on up or cancel after a long press. A long press
 * also starts a java.util.Timer that runs a LongPressTimerTask for this view at once and then
 * every 50 ms on the timer's own thread. The timer runs until the press ends or the view is
 * detached.
 */
package com.elvino.transfer.feature.player.ui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import app.player.notification.longpress.LongPressTimerTask
import java.util.Timer
import java.util.TimerTask

class LongPressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var onActionListener: ((action: Int) -> Unit)? = null
    private val gestureDetector: GestureDetector
    /**
     * True from onLongPress until the next up or cancel, so 3 is sent only for a press that became
     * long.
     */
    private var longPressing: Boolean = false

    private var timer: Timer? = null

    private var timerTask: TimerTask? = null

    init {
        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent?): Boolean {
                // Returning true from onDown lets the detector keep tracking the gesture so that a
                // tap or long press can fire.
                return true
            }

            override fun onShowPress(e: MotionEvent?) {}
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                onActionListener?.invoke(0)
                return true
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent?) {
                longPressing = true
                onActionListener?.invoke(1)
                // Any earlier timer is stopped first so that only one repeats at a time.
                if (timerTask != null) {
                    cancelTimer()
                }
                timer = Timer()
                timerTask = LongPressTimerTask(this@LongPressView)
                timer?.schedule(timerTask, 0L, 50L)
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                return false
            }
        })
    }

    /**
     * Cancelling the Timer stops its thread and any further runs; when no timer exists, the call
     * does nothing.
     */
    private fun cancelTimer() {
        timer?.cancel()
        timerTask = null
        timer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelTimer()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Compares the raw action, not actionMasked, with up and cancel. The detector still
        // receives the event afterwards.
        if (event?.let { it.action == MotionEvent.ACTION_UP } == true ||
            event?.let { it.action == MotionEvent.ACTION_CANCEL } == true
        ) {
            if (longPressing) {
                onActionListener?.invoke(3)
            }
            longPressing = false
            cancelTimer()
        }
        return gestureDetector.onTouchEvent(event)
    }
}
