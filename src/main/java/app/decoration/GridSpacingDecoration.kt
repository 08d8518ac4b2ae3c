/*
 * Gives every item of a grid-laid-out RecyclerView spacing insets and paints the divider drawable
 * from SpacingDecoration into those gaps. RecyclerView calls getItemOffsets for each child during
 * layout, then onDraw beneath the children. onDraw reads those insets back through the layout
 * manager's decoration widths and heights, so its band math assumes the offsets set here. Both
 * methods branch on orientation and mirror each other. In a vertical grid spans are columns and
 * span groups are rows; a horizontal grid swaps the two.
 */
package app.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacings and divider for a [RecyclerView] using a [GridLayoutManager].
 */
open class GridSpacingDecoration(horizontalSpacing: Int, verticalSpacing: Int, divider: Drawable?) :
        SpacingDecoration(horizontalSpacing, verticalSpacing, divider) {

    /**
     * Puts one verticalSpacing between span groups and splits horizontalSpacing across the spans,
     * so every gap, the outer edges included, comes out the same width.
     */
    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager as GridLayoutManager?
        val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        val childPosition = parent.getChildAdapterPosition(view)
        // The RecyclerView must have a GridLayoutManager: the cast above throws for any other
        // manager, and the !! throws when there is none.
        val spanCount = layoutManager!!.spanCount

        if (layoutManager.orientation == GridLayoutManager.VERTICAL) {
            val groupIndex =
                layoutManager.spanSizeLookup.getSpanGroupIndex(childPosition, spanCount)
            if (groupIndex == 0) {
                // Only the first row gets a top inset
                outRect.top = verticalSpacing
            }
            // Every item gets a bottom inset, so each pair of rows is separated by exactly one
            // verticalSpacing and the last row also keeps one below it.
            outRect.bottom = verticalSpacing

            // Full-span items get the full spacing on both sides
            if (layoutParams.spanSize == spanCount) {
                outRect.left = horizontalSpacing
                outRect.right = horizontalSpacing
            } else {
                // distribute the horizontal spacing by column position
                val leftProportion = (spanCount - layoutParams.spanIndex) / spanCount.toFloat()
                // Each item's left plus right insets total
                // horizontalSpacing*(spanCount+1)/spanCount. For example, with spanCount 3 and
                // spacing 30, span indices 0, 1 and 2 get left/right insets of 30/10, 20/20 and
                // 10/30. Every inner gap is then 10+20 = 30 and both outer edges are 30. toInt()
                // truncates any fraction.
                outRect.left = (horizontalSpacing.toFloat() * leftProportion).toInt()

                // Subtracting this item's left inset from the per-item total keeps each right
                // inset plus the next span's left inset equal to one spacing.
                outRect.right =
                    (horizontalSpacing.toFloat() * (spanCount + 1) / spanCount.toFloat() - outRect.left).toInt()
            }
        } else {
            // In a horizontal grid the groups are columns and the spans are rows, so the same
            // scheme runs with the axes swapped.
            val groupIndex =
                layoutManager.spanSizeLookup.getSpanGroupIndex(childPosition, spanCount)
            if (groupIndex == 0) {
                // Only the first column gets a left inset
                outRect.left = horizontalSpacing
            }
            outRect.right = horizontalSpacing

            // Full-span items get the full spacing on both sides
            if (layoutParams.spanSize == spanCount) {
                outRect.bottom = verticalSpacing
                outRect.top = verticalSpacing
            } else {
                // distribute the vertical spacing by row position
                val topProportion = (spanCount - layoutParams.spanIndex) / spanCount.toFloat()
                // This matches the vertical branch: with spanCount 3 and spacing 30, the three
                // rows get top/bottom insets of 30/10, 20/20 and 10/30.
                outRect.top = (verticalSpacing.toFloat() * topProportion).toInt()

                outRect.bottom =
                    (verticalSpacing.toFloat() * (spanCount + 1) / spanCount.toFloat() - outRect.top).toInt()
            }
        }
    }

    /**
     * Paints the divider in the spacing bands around each attached child, locating each band from
     * the insets the layout manager recorded for that child.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        // Initialize variables needed for calculations
        val layoutManager = parent.layoutManager as GridLayoutManager?
        val spanSizeLookup = layoutManager!!.spanSizeLookup

        if (divider == null || layoutManager.childCount == 0) {
            return
        }

        // Read these only once
        val spanCount = layoutManager.spanCount
        val childCount = parent.childCount

        if (layoutManager.orientation == GridLayoutManager.VERTICAL) {
            for (i in 0 until childCount) { // for all items on screen
                val item = parent.getChildAt(i)

                // calculate the divider offsets
                val leftInsetWidth =
                    layoutManager.getLeftDecorationWidth(item) + layoutManager.getRightDecorationWidth(item)
                // For an item that is not full-span, the inset sum is about spacing*(n+1)/n, and
                // scaling by n/(n+1) recovers roughly horizontalSpacing. With n 3, spacing 30 and
                // insets 30+10, this gives (30+1-30)/2 = 0.5.
                val width = (leftInsetWidth.toFloat() * spanCount / (spanCount + 1) + 1 - horizontalSpacing) / 2
                // This is integer division. With a bottom inset equal to verticalSpacing, for
                // example 20, it gives (20+1-20)/2 = 0, so the band above touches the item's top.
                val height = (layoutManager.getBottomDecorationHeight(item) + 1 - verticalSpacing) / 2

                // calculate position on screen to draw the divider
                val childPosition = parent.getChildAdapterPosition(item)
                val groupIndex = layoutManager.spanSizeLookup.getSpanGroupIndex(childPosition, spanCount)
                // Each item's horizontal band is verticalSpacing tall and ends height pixels above
                // its top. For the first row the band fills the top inset; later rows fill the
                // previous row's bottom inset.
                val isFirstRow = groupIndex == 0

                // Draw the horizontal dividers
                divider.setBounds(
                    layoutManager.getLeftDecorationWidth(item),
                    item.top - height - verticalSpacing,
                    parent.width - layoutManager.getLeftDecorationWidth(item),
                    item.top - height
                )
                divider.draw(canvas)
                // Draw the vertical dividers
                divider.setBounds(
                    (item.right + width).toInt(),
                    if (isFirstRow) item.top else item.top - height,
                    (item.right + width).toInt() + horizontalSpacing,
                    item.bottom + height
                )
                // The vertical band is horizontalSpacing wide, starts width past the item's right
                // edge and runs down to height below its bottom. First-row items start it at their
                // own top so it does not reach above the grid.
                divider.draw(canvas)
            }
        } else { // RecyclerView.HORIZONTAL
            for (i in 0 until childCount) { // for all items on screen
                val item = parent.getChildAt(i)

                // calculate the divider offsets
                val topInsetHeight =
                    layoutManager.getTopDecorationHeight(item) + layoutManager.getBottomDecorationHeight(item)

                // With a right inset equal to horizontalSpacing, this integer division gives 0.
                // The float height below has no +1, unlike the vertical branch.
                val width = (layoutManager.getRightDecorationWidth(item) + 1 - horizontalSpacing) / 2
                val height = (topInsetHeight.toFloat() * spanCount / (spanCount + 1) - verticalSpacing) / 2
                // calculate position on screen to draw the divider
                val childPosition = parent.getChildAdapterPosition(item)
                val spanSize = spanSizeLookup.getSpanSize(childPosition)
                val spanIndex =
                    spanSizeLookup.getSpanIndex(childPosition, layoutManager.spanCount)
                // Spans stack top to bottom here, so this is true for the item that reaches the
                // last span; for example, spanIndex 1 with spanSize 2 in a 3-span grid.
                val itemIsInEndColumn = spanIndex + spanSize == spanCount
                val groupIndex = layoutManager.spanSizeLookup.getSpanGroupIndex(childPosition, spanCount)
                val isFirstColumn = groupIndex == 0

                // Draw the vertical dividers
                if (!isFirstColumn && spanIndex == 0) {
                    // Only the span-0 item of each column after the first draws this band, which
                    // sits just left of the column. Each column gap is therefore painted once,
                    // over the parent's height minus the item's top inset at both ends.
                    divider.setBounds(
                        item.left - width - horizontalSpacing,
                        layoutManager.getTopDecorationHeight(item),
                        item.left - width,
                        parent.height - layoutManager.getTopDecorationHeight(item)
                    )
                    divider.draw(canvas)
                }
                // Items that reach the last span draw no band below them, so the bottom edge of
                // the grid stays bare.
                if (itemIsInEndColumn) {
                    continue
                }

                // Draw the horizontal dividers
                divider.setBounds(
                    if (isFirstColumn) item.left else item.left - width,
                    item.bottom + width,
                    (item.right + height).toInt(),
                    item.bottom + width + horizontalSpacing
                )
                divider.draw(canvas)
            }
        }
    }
}
