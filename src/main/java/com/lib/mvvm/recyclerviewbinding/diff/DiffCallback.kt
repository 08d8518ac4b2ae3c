/*
 * Turns DiffUtil's position-based callback into item comparisons: updateList copies both lists,
 * and the position overrides pass items from those copies to the two abstract methods that
 * subclasses implement.
 */
package com.lib.mvvm.recyclerviewbinding.diff

import androidx.recyclerview.widget.DiffUtil

/**
 * 描述: DIff对比抽象类
 **/
abstract class DiffCallback<T : Any> : DiffUtil.Callback() {
    private val mOldList: MutableList<T> = ArrayList<T>()
    private val mNewList: MutableList<T> = ArrayList<T>()

    /**
     * Copies the lists but not their items, so later edits to the caller's lists don't change the
     * diff; until this is called, both sizes are 0.
     */
    fun updateList(oldList: List<T>, newList: List<T>) {
        mOldList.clear()
        mOldList.addAll(oldList)
        mNewList.clear()
        mNewList.addAll(newList)
    }

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areItemsTheSame(mOldList.get(oldItemPosition), mNewList.get(newItemPosition))
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areContentsTheSame(mOldList.get(oldItemPosition), mNewList.get(newItemPosition))
    }

    abstract fun areItemsTheSame(oldItem: T, newItem: T): Boolean

    abstract fun areContentsTheSame(oldItem: T, newItem: T): Boolean
}
