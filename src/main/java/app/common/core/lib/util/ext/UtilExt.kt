package app.common.core.lib.util.ext

import android.content.Context
import androidx.fragment.app.DialogFragment
import app.activation.state.Logger2
import app.stats.event.EventBuilder

fun dpToPx(context: Context?, dp: Float): Int =
    if (context == null) Logger2.dpToPx(dp) else Logger2.dpToPx(context, dp)

fun getScreenWidth(context: Context?): Int = Logger2.getScreenWidth(context ?: app.common.CommonEnv.getContext())

/** Shows the dialog on the fragment manager of the activity behind [context]. */
fun DialogFragment.showFragment(context: Context) = Logger2.showFragment(this, context)

fun logInfo(tag: String, msg: String?) = Logger2.logInfo(tag, msg)

fun logError(tag: String, msg: String?) = Logger2.error(tag, msg)

fun marker(action: String): EventBuilder = Logger2.marker(action)
