package app.common

import android.content.Context
import androidx.annotation.StringRes

/** The application context, for code that imports it at top level. */
val context: Context
    get() = AppContext.context

fun getString2(@StringRes resId: Int): String = AppContext.getString2(resId)
