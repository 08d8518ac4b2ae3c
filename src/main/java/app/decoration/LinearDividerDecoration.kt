/*
 * Gives list items spacing insets and paints the divider drawable into the gap after each visible
 * item, for vertical or horizontal linear layouts. getItemOffsets gives every item a leading gap
 * and gives the last adapter position a trailing gap as well. onDraw paints into the leading gap
 * of the following child, scaling the drawable to fit that band while keeping its aspect ratio.
 */
package app.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.MathUtils

/**
 * Spacings and dividers for a [RecyclerView] using a [LinearLayoutManager].
 */
class LinearDividerDecoration(
        horizontalSpacing: Int,
        verticalSpacing: Int,
        divider: Drawable?
    ) : SpacingDecoration(horizontalSpacing, verticalSpacing, divider) {

    /**
     * Every item gets a leading gap along the scroll axis and spacing on both cross-axis sides.
     * Only the last adapter position also gets a trailing gap, so consecutive items share exactly
     * one gap.
     */
    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
    ) {
        // The cast throws for a manager that is not a LinearLayoutManager, and the !! below throws
        // when there is none.
        val layoutManager = parent.layoutManager as LinearLayoutManager?

        if (layoutManager!!.orientation == LinearLayoutManager.VERTICAL) {
            if (parent.getChildAdapterPosition(view) == layoutManager.itemCount - 1) {
                outRect.bottom = verticalSpacing
            }
            outRect.top = verticalSpacing
            outRect.left = horizontalSpacing
            outRect.right = horizontalSpacing
        } else {
            // itemCount is the adapter's total item count, not the attached children, so only the
            // true last item gets the trailing inset.
            if (parent.getChildAdapterPosition(view) == layoutManager.itemCount - 1) {
                outRect.right = horizontalSpacing
            }
            outRect.top = verticalSpacing
            // Top and bottom are both verticalSpacing, centering items across the row.
            outRect.bottom = outRect.top
            outRect.left = horizontalSpacing
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        // Initialize variables needed for calculations
        val layoutManager = parent.layoutManager as LinearLayoutManager?
        if (divider == null || layoutManager!!.childCount == 0) {
            return
        }

        val childCount = parent.childCount
        val intrinsicWidth: Int = divider.intrinsicWidth
        val intrinsicHeight: Int = divider.intrinsicHeight

        when (val orientation = layoutManager.orientation) {
            LinearLayoutManager.VERTICAL -> {
                // The loop stops before the last attached child, so no divider is painted after
                // the final visible item.
                for (i in 0 until childCount - 1) { // for all items on screen
                    val view = parent.getChildAt(i)

                    var left = layoutManager.getLeftDecorationWidth(view)
                    // The band is inset by the view's left decoration width on both sides.
                    var right = parent.width - layoutManager.getLeftDecorationWidth(view)
                    // The band starts at the item's bottom and covers the next item's top inset.
                    var top = view.bottom
                    var bottom = top + verticalSpacing

                    var targetWidth = right - left
                    var targetHeight = bottom - top
                    var dx = 0F
                    var dy = 0F
                    // scale the divider to fit the target area and center it
                    if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                        val scale: Float
                        // Cross-multiplying compares aspect ratios without dividing. The smaller of
                        // the two scales wins, so the drawable fits inside the band. For example, a
                        // 4x2 drawable in a 1000x20 band gets scale 10 and bounds of 40x20.
                        if (intrinsicWidth * targetHeight < targetWidth * intrinsicHeight) {
                            scale = targetHeight / intrinsicHeight.toFloat()
                            // Only the axis with spare room gets an offset from
                            // MathUtils.centerOffset; the other offset stays 0 because the scaled
                            // drawable fills that axis exactly.
                            dx = MathUtils.centerOffset(intrinsicWidth, scale, targetWidth, 0.5F)
                        } else {
                            scale = targetWidth / intrinsicWidth.toFloat()
                            dy = MathUtils.centerOffset(intrinsicHeight, scale, targetHeight, 0.5F)
                        }
                        // Truncating to Int can leave the drawn size a pixel short of the band.
                        targetWidth = (scale * intrinsicWidth).toInt()
                        targetHeight = (scale * intrinsicHeight).toInt()
                    }

                    left += dx.toInt()
                    top += dy.toInt()
                    bottom = top + targetHeight
                    right = left + targetWidth

                    divider.setBounds(left, top, right, bottom)
                    divider.draw(canvas)
                }
            }

            else -> {
                for (i in 0 until childCount - 1) { // for all items on screen
                    val view = parent.getChildAt(i)

                    // The horizontal band starts at the view's right edge, is horizontalSpacing
                    // wide and covers the next item's left inset.
                    var left = view.right
                    var right = view.right + horizontalSpacing
                    var top = layoutManager.getTopDecorationHeight(view)
                    var bottom = parent.height - layoutManager.getTopDecorationHeight(view)

                    var targetWidth = right - left
                    var targetHeight = bottom - top
                    var dx = 0F
                    var dy = 0F
                    // scale the divider to fit the target area and center it
                    if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                        val scale: Float
                        // The comparison is flipped but picks the same fitting scale. For example,
                        // a 2x4 drawable in a 20x1000 band compares 2000 > 80, so it gets scale
                        // 10, 20x40 bounds and a vertical offset.
                        if (intrinsicWidth * targetHeight > targetWidth * intrinsicHeight) {
                            scale = targetWidth / intrinsicWidth.toFloat()
                            dy = MathUtils.centerOffset(intrinsicHeight, scale, targetHeight, 0.5F)
                        } else {
                            scale = targetHeight / intrinsicHeight.toFloat()
                            dx = MathUtils.centerOffset(intrinsicWidth, scale, targetWidth, 0.5F)
                        }
                        targetWidth = (scale * intrinsicWidth).toInt()
                        targetHeight = (scale * intrinsicHeight).toInt()
                    }

                    left += dx.toInt()
                    top += dy.toInt()
                    bottom = top + targetHeight
                    right = left + targetWidth

                    divider.setBounds(left, top, right, bottom)
                    divider.draw(canvas)
                }
            }
        }
    }
}
