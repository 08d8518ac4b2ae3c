package com.elvino.transfer.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import e.a.a.tabs.click.StickyHeaderAdapter

/** A vertical list whose adapter's header rows stay pinned at the top (StickyHeaderDrawable). */
class StickyHeadersLinearLayoutManager<T>(context: Context) : LinearLayoutManager(context)
        where T : RecyclerView.Adapter<*>, T : StickyHeaderAdapter {
    private var sticky: StickyHeaderDrawable? = null

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        sticky = StickyHeaderDrawable(view).also { view.overlay.add(it) }
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        sticky?.let { view.overlay.remove(it) }
        sticky = null
        super.onDetachedFromWindow(view, recycler)
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        sticky?.setBounds(0, 0, width, height)
    }

    override fun onItemsChanged(recyclerView: RecyclerView) {
        super.onItemsChanged(recyclerView)
        sticky?.reset()
    }
}
