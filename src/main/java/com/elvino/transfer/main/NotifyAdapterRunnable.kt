/*
 * Refreshes RecentFragment's shared adapter, if one exists, printing any exception instead of
 * letting it escape.
 */
package com.elvino.transfer.main

internal class NotifyAdapterRunnable : Runnable {

    companion object {
        val instance = NotifyAdapterRunnable()
    }

    override fun run() {
        try {
            RecentFragment.mAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
