/*
 * A long-click listener for the bottom tabs that consumes the press. One shared instance exists
 * for each of the home, recent and mine tabs.
 */
package com.elvino.transfer.main

import android.view.View

/**
 * 长按底部 tab 时拦截事件
 */
class TabLongClickListener(
    private val index: Int
) : View.OnLongClickListener {

    companion object {
        val homeLongClick = TabLongClickListener(0)

        val recentLongClick = TabLongClickListener(1)

        val mineLongClick = TabLongClickListener(2)
    }

    override fun onLongClick(v: View?): Boolean {
        when (index) {

            // Returning true marks the long click as handled, so the tab does nothing further with
            // it.
            0, 1, 2 -> {
            }

            else -> throw NullPointerException()
        }

        return true
    }
}
