/*
 * Treats two items as the same entry whenever their runtime classes match, and as unchanged only
 * when equals is true.
 */
package com.lib.mvvm.recyclerviewbinding.diff

/**
 * 描述: DiffCallback的默认实现
 **/
class DefaultDiffCallback<T : Any> : DiffCallback<T>() {

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem::class.java == newItem::class.java
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem == newItem
    }
}
