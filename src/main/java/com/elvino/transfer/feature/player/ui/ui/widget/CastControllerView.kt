/*
 * Lays out a round pad of five 45 dp image buttons inside a fixed 200 dp square: four sit around a
 * ring and one sits in the middle. init reads the five required drawables and wires each button to
 * a ButtonClickListener. onMeasure and onLayout size and place the buttons from bounds, and
 * onSizeChanged rebuilds bounds, innerBounds and the five hit regions. Taps that reach this view
 * itself are matched against those regions by the gesture detector, and the regions stay empty
 * until onSizeChanged runs. Both paths end at clickListener's ControlListener callbacks.
 */
package com.elvino.transfer.feature.player.ui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.activation.state.Logger2
import com.player.ui.R

class CastControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {


    /**
     * Radius of the center hit circle plus two pixels. onSizeChanged sets it to 22% of the width,
     * which equals the half-width of innerBounds.
     */
    private var radius = 0f
    private val startButton = createButton(context)
    private val topButton = createButton(context)
    private val endButton = createButton(context)
    private val bottomButton = createButton(context)
    private val centerButton = createButton(context)

    /**
     * Matches a tap that reaches this view's onTouchEvent against the regions. The center circle
     * is tested first, then the four ring slices. A tap in the square's corners, outside the outer
     * circle, matches none and is ignored.
     */
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val x = e.x.toInt()
            val y = e.y.toInt()
            if (centerRegion.contains(x, y)) clickListener?.onCenterClick()
            else if (startRegion.contains(x, y)) clickListener?.onStartClick()
            else if (topRegion.contains(x, y)) clickListener?.onTopClick()
            else if (endRegion.contains(x, y)) clickListener?.onEndClick()
            else if (bottomRegion.contains(x, y)) clickListener?.onBottomClick()
            return super.onSingleTapUp(e)
        }
    }
    
    /**
     * Built in init from gestureListener and fed every event in onTouchEvent.
     */
    private val gestureDetector: GestureDetector

    /**
     * Whole view rectangle, whose inscribed circle is the outer edge of the ring; set in
     * onSizeChanged and read by onLayout.
     */
    private val bounds = RectF()
    /**
     * Square from 28% to 72% of each side, so its inscribed circle, with a radius of 22% of the
     * width, is the inner edge of the ring.
     */
    private val innerBounds = RectF()
    /**
     * Scratch path for one ring slice, reset after each use in updateSectorRegion.
     */
    private val arcPath = Path()
    private val pathMeasure = PathMeasure()
    private val center = PointF()


    /**
     * Hit areas in view pixels. Angles run clockwise from the positive x axis, as Path arcs use:
     * startRegion covers 135 to 225 degrees (left), topRegion 225 to 315, endRegion 315 to 45
     * (right) and bottomRegion 45 to 135.
     */
    private val startRegion = Region()
    private val topRegion = Region()
    private val endRegion = Region()
    private val bottomRegion = Region()
    private val centerRegion = Region()
    private val regionBounds = RectF()
    /**
     * x and y of the inner arc's end point, written by PathMeasure.getPosTan.
     */
    private val position = FloatArray(2)
    private val tempPath = Path()
    
    
    init {
        isFocusableInTouchMode = true
        isClickable = true
        gestureDetector = GestureDetector(context, gestureListener)
        // Each of the five drawable attributes must name a resource. getResourceId returns 0 for a
        // missing one, and that makes the constructor throw.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CastControllerView)
        val start = typedArray.getResourceId(R.styleable.CastControllerView_drawableStart, 0)
        val top = typedArray.getResourceId(R.styleable.CastControllerView_drawableTop, 0)
        val end = typedArray.getResourceId(R.styleable.CastControllerView_drawableEnd, 0)
        val bottom = typedArray.getResourceId(R.styleable.CastControllerView_drawableBottom, 0)
        val center = typedArray.getResourceId(R.styleable.CastControllerView_drawableCenter, 0)
        if (start == 0 || top == 0 || end == 0 || bottom == 0 || center == 0) {
            throw IllegalStateException("All drawable must be set")
        }
        startButton.setImageResource(start)
        // The index passed to ButtonClickListener picks the callback: 0 start, 1 top, 2 end, 3
        // bottom, 4 center.
        startButton.setOnClickListener(ButtonClickListener(0, this))

        topButton.setImageResource(top)
        topButton.setOnClickListener(ButtonClickListener(1, this))

        endButton.setImageResource(end)
        endButton.setOnClickListener(ButtonClickListener(2, this))

        bottomButton.setImageResource(bottom)
        bottomButton.setOnClickListener(ButtonClickListener(3, this))

        centerButton.setImageResource(center)
        centerButton.setOnClickListener(ButtonClickListener(4, this))


        typedArray.recycle()
        // Children are added center first. At their set positions the buttons do not overlap, so
        // the add order does not change which one gets a touch.
        addView(centerButton);
        addView(startButton);
        addView(topButton);
        addView(endButton);
        addView(bottomButton);
    }


    /**
     * Makes one button with an oval selectable background. Its 45 dp size is stored only in its
     * layout params, which measureView reads.
     */
    private fun createButton(context: Context): ImageView {
        val button = ImageView(context)
        button.layoutParams = LayoutParams(Logger2.dpToPx(45f), Logger2.dpToPx(45f))
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        button.setBackground(context.resources.getDrawable(R.drawable.selectable_item_background_oval))
        button.setClickable(true)
        return button
    }

    /**
     * Centers each button on a fixed fraction of bounds rather than on l, t, r and b, with the
     * ring buttons 15% in from each edge. For a 600 px square, startButton lands at x 90, which is
     * 210 px from the center, between the inner radius of 132 and the outer radius of 300. bounds
     * is set in onSizeChanged, which layout runs before onLayout when the size changes.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutCentered(centerButton, bounds.centerX().toInt(), bounds.centerY().toInt())
        layoutCentered(startButton, (bounds.width() * .15).toInt(), bounds.centerY().toInt())
        layoutCentered(topButton, bounds.centerX().toInt(), (bounds.height() * .15).toInt())
        layoutCentered(endButton, (bounds.width() * .85).toInt(), bounds.centerY().toInt())
        layoutCentered(bottomButton, bounds.centerX().toInt(), (bounds.height() * .85).toInt())
    }

    /**
     * Measures the buttons at their exact layout param size, then forces this view to a 200 dp
     * square whatever the parent's specs ask for.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        measureView(centerButton)
        measureView(startButton)
        measureView(topButton)
        measureView(endButton)
        measureView(bottomButton)
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(Logger2.dpToPx(200f), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(Logger2.dpToPx(200f), MeasureSpec.EXACTLY)
        )
    }

    /**
     * Rebuilds every hit region for the new size. updateSectorRegion reads bounds and innerBounds,
     * so both must be set before it is called.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        // 计算innerBounds的大小
        innerBounds.set(w * 0.28f, getHeight() * 0.28f, w * 0.72f, h * 0.72f)
        // 设置环形的半径
        radius = w * 0.22f
        val gradient = RadialGradient(
            bounds.centerX(),
            bounds.centerY(),
            radius,
            0x1AFFFFFF, // 起始颜色
            Color.parseColor("#FFFFFF"), // 结束颜色
            Shader.TileMode.CLAMP //填充模式
        )
        // 设置中心点坐标
        center[w / 2f] = h / 2f

        val intermediateGradient = RadialGradient(
            bounds.centerX(),
            bounds.centerY(),
            w * .5f,
            0x1AFFFFFF, // 起始颜色
            Color.parseColor("#FFFFFF"), // 结束颜色
            Shader.TileMode.CLAMP //填充模式
        )


        // Each call adds one 90 degree slice of the ring between the circle of bounds and the
        // circle of innerBounds; the four calls together cover all 360 degrees.
        updateSectorRegion(startRegion, 135f, 90f)
        updateSectorRegion(topRegion, 225f, 90f)
        updateSectorRegion(endRegion, 315f, 90f)
        updateSectorRegion(bottomRegion, 45f, 90f)

        // The center region is a circle of radius minus 2 pixels. With a 600 px width that is 130
        // px, just inside the ring's inner edge at 132 px, which leaves a thin band that matches
        // no region.
        val circlePath = Path()
        val circleBounds = RectF()
        circlePath.addCircle(
            bounds.centerX(),
            bounds.centerY(), radius - 2, Path.Direction.CW // 顺时针方向
        )
        circlePath.computeBounds(circleBounds, true)
        // Region.setPath keeps only the part of the path inside the clip region, so the path's own
        // bounding box is used as the clip.
        centerRegion.setPath(
            circlePath, Region(
                circleBounds.left.toInt(),
                circleBounds.top.toInt(),
                circleBounds.right.toInt(),
                circleBounds.bottom.toInt()
            )
        )

        arcPath.reset()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The detector sees the event first so a tap reaches clickListener; the event is then
        // passed, in this view's coordinates, to the button under it for its pressed state, with
        // an up passed as a cancel so the button does not click as well.
        gestureDetector.onTouchEvent(event)
        // event is treated as non-null here, and the !! throws if it is null.
        val x = event!!.x.toInt()
        val y = event.y.toInt()
        val action = event.action
        if (event.actionMasked == MotionEvent.ACTION_UP) event.action = MotionEvent.ACTION_CANCEL
        // Only one button is sent the event, chosen in the same region order as gestureListener,
        // so the pressed state shows on the button the tap is matched to.
        if (centerRegion.contains(x, y)) centerButton.onTouchEvent(event)
        else if (startRegion.contains(x, y)) startButton.onTouchEvent(event)
        else if (topRegion.contains(x, y)) topButton.onTouchEvent(event)
        else if (endRegion.contains(x, y)) endButton.onTouchEvent(event)
        else if (bottomRegion.contains(x, y)) bottomButton.onTouchEvent(event)
        // Restores the original action so that super.onTouchEvent sees the real up, not the cancel
        // sent to the button.
        event.action = action
        return super.onTouchEvent(event)
    }


    /*********************************************************************************
     *
     *
     *
     *                         Set Button Drawable Methods
     *
     *
     *
     *********************************************************************************/
    fun setDrawableBottom(drawableRes: Int) {
        // Replaces the image set in init; which callback the button triggers is unchanged.
        bottomButton.setImageResource(drawableRes)
        invalidate()
    }

    fun setDrawableCenter(drawableRes: Int) {
        centerButton.setImageResource(drawableRes)
        invalidate()
    }

    fun setDrawableEnd(drawableRes: Int) {
        endButton.setImageResource(drawableRes)
        invalidate()
    }

    fun setDrawableStart(drawableRes: Int) {
        startButton.setImageResource(drawableRes)
        invalidate()
    }

    fun setDrawableTop(drawableRes: Int) {
        topButton.setImageResource(drawableRes)
        invalidate()
    }






    /**
     * Gives a child an exact spec of its layout params' width and height. A view without layout
     * params is left unmeasured, though createButton always sets them.
     */
    private fun measureView(view: View) {
        val lp = view.layoutParams
        if (lp != null) {
            val childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
            val childHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
            view.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }
    }

    /**
     * Places view at its measured size, centered on the point. Integer halving drops one pixel on
     * odd sizes: a 45 px button centered at 90 spans 68 to 112.
     */
    private fun layoutCentered(view: View, centerX: Int, centerY: Int) {
        val left = centerX - view.measuredWidth / 2
        val top = centerY - view.measuredHeight / 2
        val right = centerX + view.measuredWidth / 2
        val bottom = centerY + view.measuredHeight / 2
        view.layout(left, top, right, bottom)
    }


    /**
     * Builds one ring slice into region. The path follows the outer arc along bounds, takes a
     * straight edge in to the inner arc's end, runs the inner arc back the other way, then closes
     * to the outer start.
     */
    private fun updateSectorRegion(
        region: Region, startAngle: Float, sweepAngle: Float
    ) {
        // 计算内弧的终点
        tempPath.addArc(innerBounds, startAngle, sweepAngle)
        // The end of the inner arc comes from measuring tempPath to its full length. That point is
        // where the straight edge from the outer arc's end meets the inner circle.
        pathMeasure.setPath(tempPath, false)
        pathMeasure.getPosTan(pathMeasure.length, position, null)
        // tempPath and arcPath are shared scratch paths, so both are reset after use; otherwise
        // the next call would append to the previous slice.
        tempPath.reset()
        arcPath.addArc(bounds, startAngle, sweepAngle)
        arcPath.lineTo(position[0], position[1])
        // The negative sweep runs the inner arc back from startAngle + sweepAngle to startAngle;
        // for the top slice it goes from 315 back to 225 degrees.
        arcPath.arcTo(innerBounds, startAngle + sweepAngle, -sweepAngle)
        arcPath.close()
        arcPath.computeBounds(regionBounds, true)
        // 设置Region对象的边界为扇形的外接矩形
        region.setPath(
            arcPath, Region(
                regionBounds.left.toInt(),
                regionBounds.top.toInt(),
                regionBounds.right.toInt(),
                regionBounds.bottom.toInt()
            )
        )
        arcPath.reset()

    }
    
    /**
     * Receives taps from both the button listeners and gestureListener; while it is null, taps do
     * nothing.
     */
    var clickListener: ControlListener? = null
    
    
    /**
     * One callback per position: start and end are the left and right slices, top and bottom the
     * upper and lower ones.
     */
    interface ControlListener {
        fun onStartClick()
        fun onTopClick()
        fun onEndClick()
        fun onBottomClick()
        fun onCenterClick()
    }


}
