/*
 * Moves or resizes a floating window as the user drags it, and animates it into place on release.
 * onActionDown records where the gesture starts and cancels any running animator. If the touch
 * lands in one of four corner rectangles, activeRegion is set and onActionMove resizes from that
 * corner while keeping the aspect ratio; otherwise each move shifts the window by the pointer
 * delta. onActionUp reports a play_action event and, after a move, animates the window toward a
 * screen edge or to builder-defined positions through DragAnimationListener. The gesture state is
 * shared with FloatWindowController: pivot, accumulated distance (endX/endY), release point and
 * the current animator.
 */
package floatwindow.animation

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import app.activation.state.Logger2
import app.common.CommonEnv
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.floatwindow.impl.FloatView
import com.elvino.transfer.feature.player.ui.floatwindow.interfaces.BaseFloatControllerView
import kotlin.math.abs

class DragTouchListener(val state: FloatWindowController) : View.OnTouchListener {
    /**
     * Last raw pointer position; it is reset after every down, move and up event, so each move
     * measures only the distance since the event before it.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    /**
     * Pointer travel between the two most recent events, in raw pixels; not the total since the
     * touch went down.
     */
    private var dragDeltaX = 0f
    private var dragDeltaY = 0f
    /**
     * Window position computed by the most recent plain move.
     */
    private var targetX = 0
    private var targetY = 0
    /**
     * Set by any move while a corner is held, even one whose new size was rejected; onActionUp
     * reads it to decide whether to report a resize.
     */
    private var isResizing = false
    private var isMoving = false
    /**
     * -1 means no corner was hit at touch-down; 0 is top-left, 1 bottom-left, 2 top-right and 3
     * bottom-right, as assigned in onActionDown.
     */
    private var activeRegion = -1

    /**
     * mode selects how animated values are applied. Modes 0, 1 and 3 read the "x" and "y" holders
     * and pass both to onSizeChanged. Mode 2 reads a single int as the new x and writes it
     * straight into the window layout. Any other mode throws.
     */
    class DragAnimationListener(private val mode: Int, private val owner: DragTouchListener) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            when (mode) {
                0, 1 -> {
                    val x = animation.getAnimatedValue("x") as Int
                    val y = animation.getAnimatedValue("y") as Int
                    owner.state.view!!.onSizeChanged(x, y)
                }
                2 -> {
                    val value = animation.animatedValue as Int
                    val floatView = owner.state.view!! as FloatView
                    // While the view is locked, the x-only animation still runs but the window
                    // does not move.
                    if (!floatView.isLocked) {
                        floatView.windowX = value
                        floatView.layoutParams.x = value
                        // The size listener gets the new x with the unchanged y, width and height
                        // before the window manager applies the layout.
                        floatView.sizeListener?.invoke(value, floatView.windowY, floatView.layoutParams.width, floatView.layoutParams.height)
                        floatView.windowManager.updateViewLayout(floatView.rootView, floatView.layoutParams)
                    }
                }
                3 -> {
                    val x = animation.getAnimatedValue("x") as Int
                    val y = animation.getAnimatedValue("y") as Int
                    owner.state.view!!.onSizeChanged(x, y)
                }
                else -> throw NullPointerException()
            }
        }
    }

    fun onActionUp(event: MotionEvent, view: View) {
        // Paired with removeActiveRunnable in onActionDown, so whatever was removed at touch-down
        // is posted again when the gesture ends.
        state.controllerView?.postActiveRunnable()
        state.gestureDetector?.onTouchEvent(event)
        // A resize gesture ends here: no snapping or position animation follows a corner drag.
        if (this.activeRegion != -1) {
            if (this.isResizing) {
                // Called only when a move happened during the corner drag, because the window's
                // size may have changed.
                FloatWindowController.updateTouchRects(state)
                val playAction = Logger2.event("play_action")
                playAction.put("type", "video")
                playAction.put("from", "float_play")
                playAction.put("act", "drag_size")
                // The reported state is not the region number: top-left sends 1, bottom-left 3,
                // top-right 2 and bottom-right 4.
                when (activeRegion) {
                    0 -> { playAction.put("state", "1"); playAction.send() }
                    1 -> { playAction.put("state", "3"); playAction.send() }
                    2 -> { playAction.put("state", "2"); playAction.send() }
                    3 -> { playAction.put("state", "4"); playAction.send() }
                }
            }
            // Both flags are cleared even for a tap inside a corner with no movement, so the next
            // gesture starts fresh.
            isResizing = false
            activeRegion = -1
            // Uses the same slop test as onActionMove, so DRAG_END is sent only if the distance
            // travelled was large enough to send DRAGING.
            if (state.endX > state.touchSlop || state.endY > state.touchSlop) {
                state.controllerView?.onDragSize(BaseFloatControllerView.DragState.DRAG_END)
            }
            return
        }
        // The drag_pos event is sent only when the release point is more than 3 px from the
        // touch-down point on either axis.
        if (isMoving) {
            if (abs(event.rawX - state.pivotX) > 3.0f || abs(event.rawY - state.pivotY) > 3.0f) {
                val playAction = Logger2.event("play_action")
                playAction.put("type", "video")
                playAction.put("from", "float_play")
                playAction.put("act", "drag_pos")
                playAction.send()
            }
            isMoving = false
        }
        // Snap distance in pixels, taken from a dimension resource.
        val snapThreshold = CommonEnv.getContext().resources.getDimension(R.dimen.qb_px_18)
        val floatView = state.view!! as FloatView
        // Snap to the nearest screen edge when the window is within the threshold of it.
        val snapX: Int = if (abs(floatView.windowX) <= snapThreshold) {
            0
        } else {
            // Example: threshold 18, screen width 1080, view width 400, windowX 670. The right
            // edge is at 1070, which is 10 from the screen edge, so snapX becomes 680 and the
            // window sits flush right.
            val x = floatView.windowX
            val width = state.getViewWidth() + x
            val screenWidth = state.screenWidth
            if (abs(width - screenWidth) <= snapThreshold) {
                screenWidth - state.getViewWidth()
            } else {
                floatView.windowX
            }
        }
        // Same rule vertically: within the threshold of the top, y becomes 0; within it of the
        // bottom, the window is placed flush with the bottom.
        val snapY: Int = if (abs(floatView.windowY) <= snapThreshold) {
            0
        } else {
            val y = floatView.windowY
            val height = state.getViewHeight() + y
            val screenHeight = state.screenHeight
            if (abs(height - screenHeight) <= snapThreshold) {
                screenHeight - state.getViewHeight()
            } else {
                floatView.windowY
            }
        }
        Logger2.putInt("x", snapX)
        Logger2.putInt("y", snapY)
        Logger2.putInt("width", state.view!!.layoutParams.width)
        Logger2.putInt("height", state.view!!.layoutParams.height)
        // The release point is stored on the controller and used below as the pointer's final y.
        state.startX = event.rawX
        state.startY = event.rawY

        // Whether the gesture travelled past the touch slop; the result is not used.
        if (abs(state.startX - state.pivotX) > state.touchSlop || abs(state.startY - state.pivotY) > state.touchSlop) {
        }

        // When the snap targets equal the current position, the builder's paddingX value picks a
        // second behaviour: 2 slides to a side, 3 returns to the builder offsets, and anything
        // else leaves the window where it is.
        val currentX = floatView.windowX
        if (snapX == currentX) {
            val currentY = floatView.windowY
            if (snapY == currentY) {
                val builder = state.builder
                val mode = builder.paddingX
                if (mode == 2) {
                    // Compares the window's centre with the screen's centre. For screen 1080,
                    // width 400 and x 500, 400 + 1000 > 1080, so the target is the right edge
                    // minus marginX; otherwise it is marginX from the left.
                    val i = if (view.width + currentX * 2 > state.screenWidth) {
                        state.screenWidth - view.width - state.builder.marginX
                    } else {
                        state.builder.marginX
                    }
                    // The vertical position is animated only when the window is above the top of
                    // the screen or the release point lies below the screen. Otherwise only x
                    // moves.
                    if (currentY < 0 || state.startY > state.screenHeight) {
                        val upY = state.startY
                        val height = view.height
                        val y: Int = if (currentY < 0) {
                            abs(currentY - upY).toInt()
                        } else {
                            val screenHeight = state.screenHeight.toFloat()
                            if (upY > screenHeight) {
                                (screenHeight - height - abs(screenHeight - upY)).toInt()
                            } else {
                                0
                            }
                        }
                        // Mode 1 animates both axes through onSizeChanged; it does not check
                        // isLocked.
                        state.animator = ObjectAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofInt("x", floatView.windowX, i),
                            PropertyValuesHolder.ofInt("y", floatView.windowY, y)
                        )
                        state.animator!!.addUpdateListener(DragAnimationListener(1, this))
                    } else {
                        // Mode 2 animates x alone and skips updates while the view is locked.
                        state.animator = ValueAnimator.ofInt(currentX, i)
                        state.animator!!.addUpdateListener(DragAnimationListener(2, this))
                    }
                    FloatWindowController.startAnimation(state)
                    downRawX = event.rawX
                    downRawY = event.rawY
                    return
                }
                // Mode 3 animates the window back to the builder's offsetX and offsetY, whatever
                // its current position.
                if (mode == 3) {
                    state.animator = ObjectAnimator.ofPropertyValuesHolder(
                        PropertyValuesHolder.ofInt("x", currentX, builder.offsetX),
                        PropertyValuesHolder.ofInt("y", floatView.windowY, state.builder.offsetY)
                    )
                    state.animator!!.addUpdateListener(DragAnimationListener(3, this))
                    FloatWindowController.startAnimation(state)
                    downRawX = event.rawX
                    downRawY = event.rawY
                    return
                }
                downRawX = event.rawX
                downRawY = event.rawY
                return
            }
        }
        // Reached when either snap target differs from the current position: a 300 ms animation to
        // the snapped x and y.
        state.animator = ObjectAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofInt("x", floatView.windowX, snapX),
            PropertyValuesHolder.ofInt("y", floatView.windowY, snapY)
        )
        state.animator!!.addUpdateListener(DragAnimationListener(0, this))
        state.animator!!.duration = 300L
        FloatWindowController.startAnimation(state)
        downRawX = event.rawX
        downRawY = event.rawY
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Any Throwable from a handler, including a failed non-null assertion, is caught and
        // dropped, so that event's handling just stops. Returning true claims every event, so the
        // view keeps receiving the move and up events of the gesture.
        try {
            // 0, 1, 2 and 3 are ACTION_DOWN, ACTION_UP, ACTION_MOVE and ACTION_CANCEL. A cancel ends
            // the gesture like a release; any other action changes nothing.
            when (event.action) {
                0 -> onActionDown(event)
                1, 3 -> onActionUp(event, view)
                2 -> onActionMove(event)
                else -> {}
            }
        } catch (ignored: Throwable) {
        }
        return true
    }

    /**
     * Each call measures only the distance since the previous event, so the window follows the
     * finger incrementally rather than from the touch-down point.
     */
    fun onActionMove(event: MotionEvent) {
        val deltaX: Int
        dragDeltaX = event.rawX - downRawX
        dragDeltaY = event.rawY - downRawY
        // endX and endY add up the absolute distance travelled, not the net displacement: moving
        // right 5 then left 5 gives endX 10.
        state.endX += abs(dragDeltaX)
        state.endY += abs(dragDeltaY)
        if (activeRegion != -1) {
            val view = state.view
            if (view != null) {
                // Adding 0.5 and truncating rounds positive deltas to the nearest integer, but
                // truncates negative ones toward zero: -2.7 becomes -2.
                deltaX = (dragDeltaX + 0.5f).toInt()
                val deltaY = (dragDeltaY + 0.5f).toInt()
                val floatView = view as FloatView
                // Resize from the grabbed corner, keeping the aspect ratio; the larger delta drives the change.
                when (activeRegion) {
                    // Top-left keeps the bottom-right corner fixed. Example with width 400, height
                    // 250 and scale 1.6: deltaX -20 and deltaY 5 give width 420, x - 20, height
                    // (262.5 + 0.5) = 263, and y adjusted by 250 - 263 = -13.
                    0 -> {
                        if (abs(deltaX) > abs(deltaY)) {
                            floatView.pendingWidth = floatView.layoutParams.width - deltaX
                            floatView.pendingX = floatView.windowX + deltaX
                            // scale acts as width over height here. Width 400 with ratio
                            // 1.6 gives (250 + 0.5).toInt() = 250.
                            floatView.pendingHeight = (floatView.pendingWidth / floatView.scale + 0.5f).toInt()
                            floatView.pendingY = floatView.windowY + floatView.layoutParams.height - floatView.pendingHeight
                        } else {
                            floatView.pendingHeight = floatView.layoutParams.height - deltaY
                            floatView.pendingY = floatView.windowY + deltaY
                            floatView.pendingWidth = (floatView.pendingHeight * floatView.scale + 0.5f).toInt()
                            floatView.pendingX = floatView.windowX + floatView.layoutParams.width - floatView.pendingWidth
                        }
                    }
                    // Bottom-left keeps the top edge in place. When the x delta dominates, the
                    // left edge moves with the finger; otherwise the height grows by deltaY and x
                    // shifts so the right edge stays put.
                    1 -> {
                        if (abs(deltaX) > abs(deltaY)) {
                            floatView.pendingWidth = floatView.layoutParams.width - deltaX
                            floatView.pendingX = floatView.windowX + deltaX
                            floatView.pendingHeight = (floatView.pendingWidth / floatView.scale + 0.5f).toInt()
                        } else {
                            floatView.pendingHeight = floatView.layoutParams.height + deltaY
                            floatView.pendingWidth = (floatView.pendingHeight * floatView.scale + 0.5f).toInt()
                            floatView.pendingX = floatView.windowX + floatView.layoutParams.width - floatView.pendingWidth
                        }
                    }
                    // Top-right keeps the left edge and bottom edge fixed; only y may move.
                    2 -> {
                        if (abs(deltaX) > abs(deltaY)) {
                            floatView.pendingWidth = floatView.layoutParams.width + deltaX
                            floatView.pendingHeight = (floatView.pendingWidth / floatView.scale + 0.5f).toInt()
                            floatView.pendingY = floatView.windowY + floatView.layoutParams.height - floatView.pendingHeight
                        } else {
                            floatView.pendingHeight = floatView.layoutParams.height - deltaY
                            floatView.pendingY = floatView.windowY + deltaY
                            floatView.pendingWidth = (floatView.pendingHeight * floatView.scale + 0.5f).toInt()
                        }
                    }
                    // Bottom-right changes only the size, so the pending position fields stay at
                    // -1 and the top-left corner does not move.
                    3 -> {
                        if (abs(deltaX) > abs(deltaY)) {
                            floatView.pendingWidth = floatView.layoutParams.width + deltaX
                            floatView.pendingHeight = (floatView.pendingWidth / floatView.scale + 0.5f).toInt()
                        } else {
                            floatView.pendingHeight = floatView.layoutParams.height + deltaY
                            floatView.pendingWidth = (floatView.pendingHeight * floatView.scale + 0.5f).toInt()
                        }
                    }
                }
                // The new size is applied only if both dimensions lie between the view's minimum
                // and the screen size. A rejected step leaves the window unchanged, and the next
                // move starts again from the current layout.
                if (floatView.pendingWidth in floatView.minWidth..Logger2.getScreenWidth(floatView.context) &&
                    floatView.pendingHeight in floatView.minHeight..Logger2.getScreenHeight(floatView.context)) {
                    val layoutParams = floatView.layoutParams
                    layoutParams.width = floatView.pendingWidth
                    layoutParams.height = floatView.pendingHeight
                    // Pending width and height are cleared to 0 and pending positions to -1. -1
                    // marks a position that does not change, so a corner that fixes x or y leaves
                    // it alone.
                    floatView.pendingWidth = 0
                    floatView.pendingHeight = 0
                    if (floatView.pendingX != -1) {
                        layoutParams.x = floatView.pendingX
                        floatView.windowX = floatView.pendingX
                        floatView.pendingX = -1
                    }
                    if (floatView.pendingY != -1) {
                        layoutParams.y = floatView.pendingY
                        floatView.windowY = floatView.pendingY
                        floatView.pendingY = -1
                    }
                    // Listeners see the final position and size before the window manager
                    // relayouts the root view.
                    floatView.sizeListener?.invoke(floatView.windowX, floatView.windowY, floatView.layoutParams.width, floatView.layoutParams.height)
                    floatView.windowManager.updateViewLayout(floatView.rootView, layoutParams)
                } else {
                    floatView.pendingX = -1
                    floatView.pendingY = -1
                }
            }
            // DRAGING is sent only once the accumulated distance on either axis exceeds the touch
            // slop, which keeps small jitters from counting as a resize.
            if (state.endX > state.touchSlop || state.endY > state.touchSlop) {
                state.controllerView?.onDragSize(BaseFloatControllerView.DragState.DRAGING)
            }
            downRawX = event.rawX
            downRawY = event.rawY
            isResizing = true
        } else {
            // Plain move: the window's current position plus this event's delta becomes the new
            // target, passed to onSizeChanged, the same call the snap animation uses.
            isMoving = true
            val floatWindow = state.view!!
            targetX = ((floatWindow as FloatView).windowX + dragDeltaX).toInt()
            targetY = (floatWindow.windowY + dragDeltaY).toInt()
            floatWindow.onSizeChanged(targetX, targetY)
            downRawX = event.rawX
            downRawY = event.rawY
        }
    }

    /**
     * Starts a gesture by resetting the shared distance counters and anchor points that
     * onActionMove and onActionUp depend on.
     */
    fun onActionDown(event: MotionEvent) {
        state.gestureDetector?.onTouchEvent(event)
        state.controllerView!!.removeActiveRunnable()
        // pivot holds the touch-down point for the whole gesture, unlike downRawX/downRawY, which
        // follow each move. onActionUp measures the total drag from pivot.
        state.pivotX = event.rawX
        state.pivotY = event.rawY
        downRawX = event.rawX
        downRawY = event.rawY
        state.endY = 0.0f
        state.endX = 0.0f
        // Stops a snap animation still running; otherwise its updates would keep moving the window
        // during the drag or resize.
        val animator = state.animator
        if (animator != null && animator.isRunning) {
            animator.cancel()
        }
        // Corners are tested in view-local coordinates (event.x/event.y), not raw screen
        // coordinates. When topLeftRect exists, the other three rects are assumed to exist too.
        // The first match wins, in the order top-left, top-right, bottom-left, bottom-right.
        val rect = state.topLeftRect
        if (rect != null) {
            val x = event.x
            val y = event.y
            if (rect.contains(x.toInt(), y.toInt())) {
                activeRegion = 0
                return
            } else if (state.topRightRect!!.contains(x.toInt(), y.toInt())) {
                activeRegion = 2
                return
            } else if (state.bottomLeftRect!!.contains(x.toInt(), y.toInt())) {
                activeRegion = 1
                return
            } else if (state.bottomRightRect!!.contains(x.toInt(), y.toInt())) {
                activeRegion = 3
                return
            }
        }
        // Reached only when the touch is outside every corner or no corner rects are set.
        state.enabled = false
    }
}
