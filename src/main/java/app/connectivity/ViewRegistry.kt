package app.connectivity

import android.view.View

/**
 * Process-wide lists kept for the app's lifetime; callers add and remove entries themselves.
 */
object ViewRegistry {
    val sharedViews: MutableList<View> = mutableListOf()
    var pending = false
    /** Set once the picker pages are inflated ahead of their first show. */
    var isPreloaded = false
    val pendingViews: MutableList<View> = mutableListOf()
    val cachedViews: MutableList<View> = mutableListOf()
    val hiddenViews: MutableList<View> = mutableListOf()
    val preloadedViews: MutableList<View> = mutableListOf()
}
