/*
 * Footer for a SwipeRecyclerView list that switches its spinner and message line between loading,
 * tap-to-load, error and finished states as the list calls the LoadMoreView callbacks.
 * onWaitToLoadMore keeps the listener it is given, and a tap anywhere on the footer then forwards
 * to that listener.
 */
package com.elvino.transfer.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.common.AppContext
import com.elvino.share.transfer.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class DefineLoadMoreView(context: Context?) : LinearLayout(context), SwipeRecyclerView.LoadMoreView, View.OnClickListener {
    /**
     * Null until onWaitToLoadMore stores one; onClick does nothing while it is null.
     */
    private var loadMoreListener: SwipeRecyclerView.LoadMoreListener? = null
    private val progressBar: ProgressBar?
    private val messageView: TextView?
    override fun onLoading() {
        visibility = VISIBLE
        progressBar!!.visibility = VISIBLE
        messageView!!.visibility = VISIBLE
        messageView.text = AppContext.getString(R.string.x_recycler_load_more_message)
    }

    override fun onClick(v: View) {
        if (loadMoreListener != null) {
            loadMoreListener!!.onLoadMore()
        }
    }

    /**
     * Whatever hasMore is, the footer ends up GONE. Only when hasMore is false is the message also
     * rewritten, with the spinner hidden: the empty-data text if isEmpty, the no-more text
     * otherwise.
     */
    override fun onLoadFinish(isEmpty: Boolean, hasMore: Boolean) {
        if (!hasMore) {
            visibility = GONE
            if (isEmpty) {
                progressBar!!.visibility = GONE
                messageView!!.visibility = VISIBLE
                messageView.text = AppContext.getString(R.string.x_recycler_data_empty)
            } else {
                progressBar!!.visibility = GONE
                messageView!!.visibility = VISIBLE
                messageView.text = AppContext.getString(R.string.x_recycler_more_not)
            }
        } else {
            visibility = GONE
        }
    }

    /**
     * Waiting state: no spinner, a tap prompt, and the listener kept so that a tap on this view
     * starts the next load.
     */
    override fun onWaitToLoadMore(loadMoreListener: SwipeRecyclerView.LoadMoreListener) {
        this.loadMoreListener = loadMoreListener
        visibility = VISIBLE
        progressBar!!.visibility = GONE
        messageView!!.visibility = VISIBLE
        messageView.text = AppContext.getString(R.string.x_recycler_click_load_more)
    }

    /**
     * Shows the caller's errorMessage as it is, with the spinner hidden.
     */
    override fun onLoadError(errorCode: Int, errorMessage: String) {
        visibility = VISIBLE
        progressBar!!.visibility = GONE
        messageView!!.visibility = VISIBLE
        messageView.text = errorMessage
    }

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER
        visibility = GONE
        val density = resources.displayMetrics.density
        // 60dp in pixels, rounded to nearest: at density 2.0, 60 * 2.0 + 0.5 = 120.5 becomes 120.
        minimumHeight = (60 * density + 0.5).toInt()
        // Inflates with this view as root, so the lookups below search its children; the non-null
        // casts throw if either id is absent.
        inflate(context, R.layout.layout_fotter_loadmore, this)
        progressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        messageView = findViewById<View>(R.id.tv_message) as TextView
        messageView.setTextColor(AppContext.getColor(R.color.white_90_p))
        setOnClickListener(this)
    }
}
