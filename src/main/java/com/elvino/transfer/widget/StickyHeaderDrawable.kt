package com.elvino.transfer.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import e.a.a.tabs.click.StickyHeaderAdapter

/**
 * Drawn in the list's overlay: the header of the section at the top, pinned there and pushed up
 * by the next header. Shared by the sticky layout managers.
 */
class StickyHeaderDrawable(private val parent: RecyclerView) : Drawable() {
    private var holder: RecyclerView.ViewHolder? = null
    private var boundPosition = RecyclerView.NO_POSITION

    /** Rebinds the pinned header on the next draw, after the adapter's data changed. */
    fun reset() {
        boundPosition = RecyclerView.NO_POSITION
    }

    override fun draw(canvas: Canvas) {
        @Suppress("UNCHECKED_CAST")
        val adapter = parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return
        val sticky = adapter as? StickyHeaderAdapter ?: return
        val first = parent.getChildAt(0) ?: return
        val firstPos = parent.getChildAdapterPosition(first)
        if (firstPos == RecyclerView.NO_POSITION || firstPos >= adapter.itemCount) return
        var headerPos = firstPos
        while (headerPos >= 0 && !sticky.isStickyHeader(headerPos)) headerPos--
        // No header above, or the header itself is still fully in view.
        if (headerPos < 0 || (headerPos == firstPos && first.top >= parent.paddingTop)) return
        val view = headerView(adapter, headerPos)
        var offset = parent.paddingTop
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(child)
            if (pos > headerPos && pos < adapter.itemCount && sticky.isStickyHeader(pos)) {
                offset = minOf(offset, child.top - view.height)
                break
            }
        }
        canvas.save()
        canvas.translate(parent.paddingLeft.toFloat(), offset.toFloat())
        view.draw(canvas)
        canvas.restore()
    }

    private fun headerView(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int): View {
        val type = adapter.getItemViewType(position)
        var vh = holder
        if (vh == null || vh.itemViewType != type) {
            vh = adapter.createViewHolder(parent, type)
            holder = vh
            boundPosition = RecyclerView.NO_POSITION
        }
        if (boundPosition != position) {
            adapter.bindViewHolder(vh, position)
            boundPosition = position
            val width = parent.width - parent.paddingLeft - parent.paddingRight
            vh.itemView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            vh.itemView.layout(0, 0, vh.itemView.measuredWidth, vh.itemView.measuredHeight)
        }
        return vh.itemView
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
