/*
 * A horizontal strip of equally wide items with a selection range and a playhead drawn over it:
 * two handles bound the range at startClipX and endClipX, the outside is dimmed, and a vertical
 * line with a downward triangle marks curPlayerIndexX. All of these positions are view x
 * coordinates. They become content coordinates by adding visibleScrollX - cursorWidth, and
 * updatePlayerIndex reverses that. On ACTION_DOWN, onInterceptTouchEvent decides whether a handle
 * or the playhead is hit. onTouchEvent then moves that target, clamps it, redraws and reports
 * through one of the two listeners, while list scrolling only changes visibleScrollX and reports
 * the zone. The adapter must be a ZoneAdapter, since setAdapter derives the content width from it.
 */
package com.elvino.transfer.feature.player.ui.controller.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.media.player.apollo.DimenUtils
import com.player.ui.R
import kotlin.math.abs

open class ZoneClipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {


    /**
     * One Paint is shared by every draw helper, so each helper sets its own color and alpha first;
     * playerIndex switches to STROKE and returns to FILL before it finishes, so the fills of the
     * next frame stay filled.
     */
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Path.addRoundRect reads these as x/y radius pairs for the top-left, top-right, bottom-right
     * and bottom-left corners, in pixels. The left handle is rounded only on its outer (left)
     * corners and the right handle only on its right corners.
     */
    private val leftRadiusArray = floatArrayOf(10f, 10f, 0f, 0f, 0f, 0f, 10f, 10f)
    private val allRadiusArray = floatArrayOf(10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f)
    private val rightRadiusArray = floatArrayOf(0f, 0f, 10f, 10f, 10f, 10f, 0f, 0f)

    /**
     * These are the inner edges of the handles: the left handle covers [startClipX - cursorWidth,
     * startClipX] and the right handle covers [endClipX, endClipX + cursorWidth].
     */
    var startClipX = 0f
    var endClipX = 0f
    private var curPlayerIndexX = startClipX
    /**
     * This mirrors the RecyclerView scroll state and is forced to DRAGGING or IDLE during handle
     * drags; it is passed unchanged to both listeners.
     */
    private var curState = RecyclerView.SCROLL_STATE_IDLE
    private var isMovingCursor = false
    /**
     * Holds one of CURSOR_LEFT, CURSOR_RIGHT or PLAYER_INDEX and selects both what a drag moves
     * and which listener callback() fires; clearEvent leaves it unchanged.
     */
    private var curCursor = 0
    private var lastTouchX = 0f
    /**
     * Total content width minus both handle widths, reported as the total to listeners; for
     * example, 10 items of 100 px with cursorWidth 39 give 1000 - 78 = 922.
     */
    var countWidth = 0
        private set
    /**
     * The rightmost view x that endClipX may take, set by computeVisableWidth.
     */
    private var visableWidth = 0
    /**
     * Horizontal scroll offset in pixels, summed from onScrolled dx or set directly by
     * setSelectClipZone; every conversion between view and content coordinates depends on it.
     */
    private var visibleScrollX = 0
    private var enableWidth = 0


    private var handleColor = Color.parseColor("#979797")
    private var playerIndexColor = ContextCompat.getColor(context,R.color.player_ui_colorAccent)

    private var mPointerWidth = DimenUtils.dpToPx(14f)
    private var mPointerHeight = DimenUtils.dpToPx(11f)
    private var mPointerPath = Path()

    /**
     * This gap separates the content rect from the item strip; the white bars and the dimmed areas
     * are drawn relative to it.
     */
    private var paddingVertical = dp2px(5f).toInt()

    var cursorWidth = dp2px(13f).toInt()
    private var handleWidth = dp2px(1f).toInt()
    private var handleHegith = dp2px(18f).toInt()
    private var playerIndexStrokeWidth = dp2px(2f)
    private var playerIndexWidth = dp2px(8f).toInt()

    private var itemWidth: Int = 0
    private var itemCount: Int = 0

    private var isInit = false

    private var zoneAdapter: ZoneAdapter? = null

    /**
     * start and end are content coordinates of the handle inner edges, total is countWidth, and
     * state is curState.
     */
    open var onClipZoneChangeListener: ((start: Int, end: Int, total: Int, state: Int, isMovingCursor: Boolean) -> Unit)? =
        null

    open var onIndexChangeListener: ((index: Int, start: Int, end: Int, total: Int, state: Int) -> Unit)? =
        null

    /**
     * While set, the next onScrolled call is skipped entirely: dx is not added to visibleScrollX
     * and no callback fires.
     */
    private var mIsConfigurationChanged = false

    /**
     * The pointer size comes from XML attributes, falling back to 14dp by 11dp; the TypedArray
     * must be recycled after reading.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZoneClipView)
        mPointerWidth = typedArray.getDimension(
            R.styleable.ZoneClipView_pointerWidth,
            DimenUtils.dpToPx(14f)
        )
        mPointerHeight = typedArray.getDimension(
            R.styleable.ZoneClipView_pointerHeight,
            DimenUtils.dpToPx(11f)
        )
        typedArray.recycle()
    }

    /**
     * Places the range over the middle third of the view, so a 900 px wide view gets start 300,
     * end 600 and the playhead at 300. Item height is the measured height minus the pointer strip
     * and both vertical paddings, matching the padding set in onFinishInflate.
     */
    private fun initDefalueClipZone() {
        startClipX = measuredWidth.toFloat() / 3
        endClipX = measuredWidth.toFloat() * 2 / 3
        curPlayerIndexX = startClipX
        enableWidth = measuredWidth - cursorWidth * 2
        zoneAdapter?.itemHeight = measuredHeight - mPointerHeight.toInt() - paddingVertical * 2
        computeVisableWidth()
    }

    /**
     * This assumes every item has the same width.
     */
    private fun getItemCountWidth(): Int = itemCount * itemWidth

    /**
     * setAdapter calls this; calling it again after the item count changes keeps countWidth and
     * visableWidth in step.
     */
    fun computeCountWidth(itemWidth: Int, itemCount: Int) {
        this.itemWidth = itemWidth
        this.itemCount = itemCount
        this.countWidth = getItemCountWidth() - cursorWidth * 2
        computeVisableWidth()
    }

    /**
     * This does nothing until the view is measured. When the content is narrower than the view,
     * the limit is the content end minus one handle: with 5 items of 100 px, cursorWidth 39 and a
     * 900 px view, countWidth is 422 and the limit is 461, so the right handle ends at 500.
     * Otherwise the limit is measuredWidth - cursorWidth, which keeps the right handle inside the
     * view.
     */
    private fun computeVisableWidth() {
        if (measuredWidth > 0) {
            visableWidth = if (getItemCountWidth() < measuredWidth) {
                countWidth + cursorWidth
            } else {
                measuredWidth - cursorWidth
            }
        }
    }

    private fun dp2px(dp: Float): Float {
        val r = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics)
    }

    /**
     * Records the grabbed target and the x it started from; onTouchEvent then applies each move as
     * a delta from lastTouchX.
     */
    private fun initCursorAction(cursor: Int, x: Float) {
        curCursor = cursor
        isMovingCursor = true
        lastTouchX = x
        curState = RecyclerView.SCROLL_STATE_DRAGGING
    }

    private fun clearEvent() {
        isMovingCursor = false
        lastTouchX = 0f
    }

    /**
     * Drawing after super.dispatchDraw puts the overlay above the item views. The playhead is
     * drawn last so it stays on top of the handles and bars.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        drawBlackBg(canvas)
        if (isAB) {
            drawABDrawable(canvas)
            drawThemeColorBg(canvas)
        } else {
            drawWhiteBg(canvas)
        }
        drawHandle(canvas)
        playerIndex(canvas)
    }

    /**
     * The isInit guard keeps the padding and the scroll listener from being added twice. Top
     * padding reserves the pointer strip above the items. onFinishInflate runs only for views
     * inflated from layout XML.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (isInit.not()) {
            isInit = true
            setPadding(0, (paddingVertical + mPointerHeight).toInt(), 0, paddingVertical)
            addOnScrollListener(onScrollListener)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        mIsConfigurationChanged = true
    }

    /**
     * Dims the parts outside the range, from x 0 to startClipX and from endClipX to the view
     * width, at about half opacity, within the vertical paddings.
     */
    private fun drawBlackBg(canvas: Canvas?) {
        paint.color = Color.BLACK
        paint.alpha = 127
        canvas?.drawRect(
            RectF(
                0f,
                mContentDrawRect.top.toFloat() + paddingVertical,
                startClipX,
                mContentDrawRect.bottom.toFloat() - paddingVertical
            ), paint
        )
        canvas?.drawRect(
            RectF(
                endClipX,
                mContentDrawRect.top.toFloat() + paddingVertical,
                width.toFloat(),
                mContentDrawRect.bottom.toFloat() - paddingVertical
            ), paint
        )
    }

    /**
     * Frames the selected range with a bar in the top padding gap and another in the bottom gap;
     * drawn only when A/B mode is off.
     */
    private fun drawWhiteBg(canvas: Canvas?) {
        paint.color = Color.WHITE
        paint.alpha = 255
        canvas?.drawRect(
            RectF(
                startClipX,
                mContentDrawRect.top.toFloat() + playerIndexStrokeWidth,
                endClipX,
                mContentDrawRect.top.toFloat() + paddingVertical
            ), paint
        )
        canvas?.drawRect(
            RectF(
                startClipX,
                mContentDrawRect.bottom.toFloat() - paddingVertical,
                endClipX,
                mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth
            ), paint
        )
    }

    /**
     * In A/B mode the whole selected range gets a translucent tint instead of the white bars; the
     * color is looked up on each draw.
     */
    private fun drawThemeColorBg(canvas: Canvas?) {
        paint.color = ContextCompat.getColor(context, R.color.player_ui_colorPrimary)
        paint.alpha = 102 // 40%
        canvas?.drawRect(
            RectF(
                startClipX,
                mContentDrawRect.top.toFloat() + playerIndexStrokeWidth,
                endClipX,
                mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth
            ), paint
        )
    }


    private var leftpath = Path()
    private var rightpath = Path()
    /**
     * The path objects are reused and reset before each shape to avoid allocating on every frame.
     */
    private fun drawHandle(canvas: Canvas?) {
        leftpath.reset()
        paint.color = Color.WHITE
        // This is startClipX - cursorWidth / 2, the middle of the left handle; for startClipX 300
        // and cursorWidth 39 the grip line sits at 280.5.
        val leftRightValue = (startClipX * 2 - cursorWidth) / 2
        val handleY = mContentDrawRect.centerY()
        leftpath.addRoundRect(
            RectF(
                startClipX - cursorWidth,
                mContentDrawRect.top.toFloat() + playerIndexStrokeWidth,
                startClipX,
                mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth
            ), leftRadiusArray, Path.Direction.CW
        )
        canvas?.drawPath(leftpath, paint)
        leftpath.reset()
        paint.color = handleColor
        leftpath.addRoundRect(
            RectF(
                leftRightValue - handleWidth / 2f,
                handleY.toFloat() + handleHegith / 2f,
                leftRightValue + handleWidth / 2f,
                handleY
                        - handleHegith / 2f
            ), allRadiusArray,
            Path.Direction.CW
        )
        canvas?.drawPath(leftpath, paint)
        rightpath.reset()
        paint.color = Color.WHITE
        // This is endClipX + cursorWidth / 2, the middle of the right handle.
        val rightX = (endClipX * 2 + cursorWidth) / 2
        val rightY = mContentDrawRect.centerY()
        rightpath.addRoundRect(
            RectF(
                endClipX,
                mContentDrawRect.top.toFloat() + playerIndexStrokeWidth,
                endClipX + cursorWidth,
                mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth
            ), rightRadiusArray, Path.Direction.CW
        )
        canvas?.drawPath(rightpath, paint)
        rightpath.reset()
        paint.color = handleColor
        rightpath.addRoundRect(
            RectF(
                rightX - handleWidth / 2f,
                rightY.toFloat() + handleHegith / 2f,
                rightX + handleWidth / 2f,
                rightY
                        - handleHegith / 2f
            ), allRadiusArray,
            Path.Direction.CW
        )
        canvas?.drawPath(rightpath, paint)
    }

    /**
     * Set in onSizeChanged to span from the pointer strip's bottom to the view bottom; every
     * overlay y coordinate is measured from it.
     */
    private var mContentDrawRect = Rect()
    /**
     * Draws a short cap at the top, the vertical line and a cap at the bottom, each half a stroke
     * inside the content rect. A filled triangle in the pointer strip then points down to the
     * content top at y = mPointerHeight.
     */
    private fun playerIndex(canvas: Canvas?) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = playerIndexStrokeWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = playerIndexColor
        val startX = curPlayerIndexX
        canvas?.drawLine(
            startX - playerIndexWidth / 2f,
            mContentDrawRect.top.toFloat() + playerIndexStrokeWidth / 2f,
            startX + playerIndexWidth / 2f,
            mContentDrawRect.top.toFloat() + playerIndexStrokeWidth / 2f,
            paint
        )

        canvas?.drawLine(
            startX,
            mContentDrawRect.top.toFloat() + playerIndexStrokeWidth,
            startX,
            mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth,
            paint
        )

        canvas?.drawLine(
            startX - playerIndexWidth / 2f,
            mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth / 2f,
            startX + playerIndexWidth / 2f,
            mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth / 2f,
            paint
        )
        paint.style = Paint.Style.FILL
        mPointerPath.reset()
        mPointerPath.moveTo(startX, mPointerHeight)
        mPointerPath.lineTo(startX - mPointerWidth / 2f, 0f)
        mPointerPath.lineTo(startX + mPointerWidth / 2f, 0f)
        mPointerPath.close()
        canvas?.drawPath(mPointerPath, paint)
    }

    /**
     * A horizontal LinearLayoutManager is always installed here. The cast means only a ZoneAdapter
     * is accepted, and null or any other adapter throws. itemHeight is 0-based if the view is
     * unmeasured; the default-zone path in onMeasure sets it again.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        zoneAdapter = adapter as ZoneAdapter
        zoneAdapter?.itemHeight = measuredHeight - mPointerHeight.toInt() - paddingVertical * 2
        computeCountWidth(adapter.getItemWidth(), adapter.itemCount)
        super.setAdapter(adapter)
    }

    /**
     * The handles stay fixed in the view while the items scroll beneath them, so each scroll step
     * shifts the zone in content coordinates and is reported.
     */
    private var onScrollListener: OnScrollListener = object : OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            curState = newState
            onClipZoneChange()
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (mIsConfigurationChanged) {
                mIsConfigurationChanged = false
                return
            }
            visibleScrollX += dx
            onClipZoneChange()
        }
    }

    /**
     * On ACTION_DOWN the left handle, then the right handle, then the playhead are tested, and the
     * first hit wins. Returning true takes the gesture from the list, so later events reach
     * onTouchEvent. The handle hit areas reach two handle widths outward and one inward. The
     * playhead area is ±2 pointer widths with no y check, so when the playhead sits at startClipX,
     * the left handle takes the touch.
     */
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        Logger2.log("ZoneClipView", "onInterceptTouchEvent e.x:${e!!.x} e.y:${e.y}")
        if (e.action == MotionEvent.ACTION_DOWN) {
            clearEvent()
            val x = e.x
            val y = e.y
            if (x >= startClipX - cursorWidth - cursorWidth && x <= startClipX + cursorWidth.toFloat()
                && y in 0f..height.toFloat()
            ) {
                initCursorAction(CURSOR_LEFT, x)
                return true
            } else if (x >= endClipX - cursorWidth && x <= endClipX + cursorWidth.toFloat() + cursorWidth
                && y in 0f..height.toFloat()
            ) {
                initCursorAction(CURSOR_RIGHT, x)
                return true
            } else if (x >= curPlayerIndexX - mPointerWidth * 2f && x <= curPlayerIndexX + mPointerWidth * 2f) {
                initCursorAction(PLAYER_INDEX, x)
                return true
            }
        }

        return super.onInterceptTouchEvent(e)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // While a target is held, every event is consumed. On each move the target shifts by the
        // delta since the last x, checkPlayerIndex drags the playhead along if a handle passed it,
        // and the view redraws and reports.
        if (isMovingCursor) {
            if (e != null && e.action == MotionEvent.ACTION_MOVE) {
                curState = RecyclerView.SCROLL_STATE_DRAGGING
                when (curCursor) {
                    CURSOR_LEFT -> {
                        val movingX = e.x + startClipX - lastTouchX
                        // A move outside [cursorWidth, endClipX] snaps to whichever bound the
                        // current startClipX is nearer. With cursorWidth 39, endClipX 600 and
                        // startClipX 50, a fast drag to -20 gives |50 - 39| = 11 < 550, so
                        // startClipX becomes 39.
                        startClipX = if (movingX >= cursorWidth && movingX <= endClipX) {
                            movingX
                        } else {
                            if (abs(startClipX - cursorWidth) < abs(
                                    startClipX - endClipX
                                )
                            ) {
                                cursorWidth.toFloat()
                            } else {
                                endClipX.toFloat()
                            }
                        }
                    }

                    CURSOR_RIGHT -> {
                        val movingX = endClipX + (e.x - lastTouchX)
                        // The same rule on the right: accept the move within [startClipX,
                        // visableWidth], otherwise snap to the bound nearer the current endClipX.
                        endClipX = when {
                            movingX >= startClipX && movingX <= visableWidth -> {
                                movingX
                            }

                            abs(endClipX - visableWidth) < abs(endClipX - startClipX) -> {
                                visableWidth.toFloat()
                            }

                            else -> {
                                startClipX
                            }
                        }
                    }

                    PLAYER_INDEX -> {
                        // This is unbounded here; checkPlayerIndex below clamps it into the range.
                        curPlayerIndexX += (e.x - lastTouchX)
                    }
                }
                checkPlayerIndex()
                lastTouchX = e.x
                invalidate()
                callback()
            } else if (e != null && (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL)) {
                // The final report carries IDLE before the drag state is cleared, so listeners see
                // the end of the gesture.
                curState = RecyclerView.SCROLL_STATE_IDLE
                callback()
                clearEvent()
            }
            return true
        }
        return super.onTouchEvent(e)
    }

    /**
     * 检测正常解码帧位置，不能超过start end的范围
     */
    private fun checkPlayerIndex() {
        // For example, with the range at [300, 600], a playhead at 650 becomes 600 and one at 250
        // becomes 300.
        if (curPlayerIndexX < startClipX) {
            curPlayerIndexX = startClipX
        } else if (curPlayerIndexX > endClipX) {
            curPlayerIndexX = endClipX
        }
    }


    /**
     * Playhead drags report the playhead and the zone; handle drags and scroll events report only
     * the zone.
     */
    private fun callback() {
        if (curCursor == PLAYER_INDEX) {
            onPlayerIndexChange()
        } else {
            onClipZoneChange()
        }
    }

    /**
     * 预选区改变，给外部回调预选区范围
     */
    private fun onClipZoneChange() {
        // 起始坐标
        val start = visibleScrollX - cursorWidth
        // The content x is the view x + visibleScrollX - cursorWidth; with visibleScrollX 200,
        // cursorWidth 39 and startClipX 300, the reported start is 461. toInt truncates the
        // fraction.
        onClipZoneChangeListener?.invoke(
            (start + startClipX).toInt(),
            (start + endClipX).toInt(),
            countWidth,
            curState,
            isMovingCursor
        )
    }

    /**
     * 播放帧改变，把预选区和播放帧位置给外部
     */
    private fun onPlayerIndexChange() {
        // Uses the same view-to-content offset as onClipZoneChange, with the playhead position put
        // first.
        val start = visibleScrollX - cursorWidth
        onIndexChangeListener?.invoke(
            (start + curPlayerIndexX).toInt(),
            (start + startClipX).toInt(),
            (start + endClipX).toInt(),
            countWidth,
            curState
        )
    }

    /**
     * Selects the clip zone [start, end] in content coordinates, scrolling the list
     * so the zone is centred when it does not fit in the visible area.
     */
    fun setSelectClipZone(start: Int, end: Int): Boolean {
        // Returns false and changes nothing unless end > start, content width is known, an adapter
        // and layout manager are set, and the range is no wider than the view. Adding cursorWidth
        // turns content x into view x at zero scroll.
        if (end > start && countWidth != 0 && adapter != null && layoutManager != null) {
            val selectWidth = end - start
            if (selectWidth > measuredWidth) {
                return false
            }
            val startX = start + cursorWidth
            val endX = end + cursorWidth
            if (endX > measuredWidth) {
                // This centres the range. With width 900, start 1000, end 1300 and cursorWidth 39,
                // startX is 1039, and visibleScrollX is 1039 - (900 - 300) / 2 = 739, capped at
                // the content width minus the view width.
                visibleScrollX = startX - (measuredWidth - selectWidth) / 2
                val maxScrollX = getItemCountWidth() - measuredWidth
                if (visibleScrollX > maxScrollX) {
                    visibleScrollX = maxScrollX
                }
                zoneAdapter?.let {
                    // Splits the scroll into an item index and a negative pixel offset: 739 with
                    // 100 px items gives position 7 and offset -39.
                    val position = visibleScrollX / it.getItemWidth()
                    val offset = -(visibleScrollX - it.getItemWidth() * position)
                    (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, offset)
                }
                // Continuing the example, clipStart is 1039 - 739 = 300 and endClipX is 1339 + 300
                // - 1039 = 600, so the range sits in the middle of the view.
                val clipStart = (startX - visibleScrollX).toFloat()
                startClipX = clipStart
                endClipX = endX + clipStart - startX
                curPlayerIndexX = clipStart
            } else {
                // The range fits without scrolling, so the list returns to its start and the view
                // coordinates equal startX and endX, with the end clamped.
                visibleScrollX = 0
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                startClipX = startX.toFloat()
                curPlayerIndexX = startClipX
                val clipEnd = endX.toFloat()
                endClipX = if (clipEnd > visableWidth) visableWidth.toFloat() else clipEnd
            }
            // These final clamps keep the left handle fully visible and the right edge within
            // visableWidth.
            if (startClipX < cursorWidth) {
                startClipX = cursorWidth.toFloat()
            }
            if (endClipX > visableWidth) {
                endClipX = visableWidth.toFloat()
            }
            invalidate()
            return true
        }
        return false
    }

    /**
     * This is the reverse of the listener conversion: content 500 with visibleScrollX 200 and
     * cursorWidth 39 maps to view x 339, then it is clamped into the range.
     */
    fun updatePlayerIndex(value: Float) {
        curPlayerIndexX = value - visibleScrollX + cursorWidth
        checkPlayerIndex()
        invalidate()
    }

    /**
     * Centres the A icon over the left handle and B over the right handle, both in the strip above
     * the content rect. Both are sized from A's intrinsic size, and bounds are set only when both
     * drawables exist.
     */
    private fun drawABDrawable(canvas: Canvas) {
        val startClipXNew = (2 * startClipX - cursorWidth) / 2
        val endClipXNew = (2 * endClipX + cursorWidth) / 2

        if (Logger2.isNotNull(mDrawableA) && Logger2.isNotNull(mDrawableB)) {
            val halfWidthA = mDrawableA!!.intrinsicWidth / 2
            val heightA = mDrawableA!!.intrinsicHeight
            mDrawableA!!.setBounds(
                (startClipXNew - halfWidthA).toInt(),
                mContentDrawRect.top - heightA,
                (startClipXNew + halfWidthA).toInt(),
                mContentDrawRect.top
            )
            mDrawableB!!.setBounds(
                (endClipXNew - halfWidthA).toInt(),
                mContentDrawRect.top - heightA,
                (endClipXNew + halfWidthA).toInt(),
                mContentDrawRect.top
            )
        }

        mDrawableA?.draw(canvas)
        mDrawableB?.draw(canvas)
    }

    /**
     * The drawables load the first time A/B mode is enabled and are kept afterwards; each change
     * redraws.
     */
    var isAB: Boolean = false
        set(value) {
            field = value
            if (value && mDrawableA == null) {
                mDrawableA = ContextCompat.getDrawable(context, R.drawable.video_ic_repeat_a)
                mDrawableB = ContextCompat.getDrawable(context, R.drawable.video_ic_repeat_b)
            }
            invalidate()
        }
    private var mDrawableA: Drawable? = null
    private var mDrawableB: Drawable? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Logger2.log("ZoneClipView", "w:$w h:$h paddingTop:${mPointerHeight.toInt()}")
        // The content rect starts below the pointer strip, so the triangle always has its own band
        // at the top.
        mContentDrawRect.set(0, mPointerHeight.toInt(), w, h)
    }

    /**
     * The default zone is applied only while both edges are zero or the range is inverted, so a
     * range set before the first measure with non-zero, ordered edges is kept.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        if ((startClipX == 0f && endClipX == 0f) || startClipX > endClipX) {
            initDefalueClipZone()
        }
    }

    /**
     * These values identify the drag target stored in curCursor.
     */
    companion object {
        private val CURSOR_LEFT = 0//裁剪的起始位置
        private val CURSOR_RIGHT = 1//裁剪的结束位置
        private val PLAYER_INDEX = 2//解码位置
    }
}
