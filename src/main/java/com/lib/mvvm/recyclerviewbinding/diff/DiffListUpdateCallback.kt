/*
 * Passes each DiffUtil update straight to the matching adapter notify method and then calls the
 * optional OnUpdateListener, so one diff with several inserts, removals, moves or changes can call
 * onUpdate several times.
 */
package com.lib.mvvm.recyclerviewbinding.diff

import android.annotation.SuppressLint
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

/**
 * 描述: diff的更新
 **/
class DiffListUpdateCallback(
    private val mAdapter: RecyclerView.Adapter<*>,
    private val mCallback: OnUpdateListener?
) : ListUpdateCallback {

    /**
     * Called after each adapter notification, not once per diff; when the listener is null, only
     * the adapter is notified.
     */
    interface OnUpdateListener {
        /**
         * 更新数据
         */
        fun onUpdate()
    }

    override fun onInserted(position: Int, count: Int) {
        //添加数据
        mAdapter.notifyItemRangeInserted(position, count)
        if (mCallback != null) {
            mCallback.onUpdate()
        }
    }

    override fun onRemoved(position: Int, count: Int) {
        //移除数据
        mAdapter.notifyItemRangeRemoved(position, count)
        if (mCallback != null) {
            mCallback.onUpdate()
        }
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        //移动数据
        mAdapter.notifyItemMoved(fromPosition, toPosition)
        if (mCallback != null) {
            mCallback.onUpdate()
        }
    }

    /**
     * The payload is passed on as given, and it may be null.
     */
    @SuppressLint("UnknownNullness")
    override fun onChanged(position: Int, count: Int, payload: Any?) {
        //更新数据
        mAdapter.notifyItemRangeChanged(position, count, payload)
        if (mCallback != null) {
            mCallback.onUpdate()
        }
    }
}
