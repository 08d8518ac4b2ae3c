package app.common

import android.content.Context
import androidx.annotation.StringRes

/** The application context, for code that imports it at top level. */
val context: Context
    get() = AppContext.context

fun getString2(@StringRes resId: Int): String = AppContext.getString2(resId)

/** The string of this resource id (R.string.x.getString()). */
fun Int.getString(): String = AppContext.getString2(this)

fun Int.getFormattedString(vararg formatArgs: Any): String = AppContext.getFormattedString(this, *formatArgs)

/** The colour of this resource id (R.color.x.getColor()). */
fun Int.getColor(): Int = AppContext.getColor(this)
