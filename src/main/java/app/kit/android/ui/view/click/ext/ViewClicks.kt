package app.kit.android.ui.view.click.ext

import android.view.View
import app.events.ViewClickHelper

/** A click listener that ignores repeated taps within ViewClickHelper.CLICK_INTERVAL. */
fun View.onClick(action: (View) -> Unit) = ViewClickHelper.setOnClick(this, action)
