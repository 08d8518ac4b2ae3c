package app.view

import android.view.View
import app.events.ViewClickHelper

/** A click listener that drops a second click within the interval. */
fun View.setDebouncedClick(interval: Long = ViewClickHelper.CLICK_INTERVAL, action: (View) -> Unit) =
    ViewClickHelper.setThrottledClick(this, interval, action)
