/*
 * Holds the two spacing sizes and optional divider drawable shared by the grid and linear
 * decorations.
 */
package app.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacings and divider for the items of a [RecyclerView].
 */
abstract class SpacingDecoration constructor(
        val horizontalSpacing: Int,
        val verticalSpacing: Int,
        val divider: Drawable?
    ) : RecyclerView.ItemDecoration() {

    /**
     * Redeclared abstract so that every subclass must supply both drawing and insets, overriding
     * ItemDecoration's empty defaults.
     */
    abstract override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State)

    abstract override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    )
}
