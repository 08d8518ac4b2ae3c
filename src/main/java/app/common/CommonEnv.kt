package app.common

import android.content.Context

/**
 * The application context and the debug flag, set by MainApplication when it starts. The other
 * names (appContext, AppContext, getContext(), debug) read the same two values.
 */
object CommonEnv {
    @get:JvmName("requireContext")
    lateinit var context: Context

    var isDebug: Boolean = false

    @JvmStatic
    val appContext: Context
        get() = context

    @JvmStatic
    val AppContext: Context
        @JvmName("AppContext") get() = context

    @JvmStatic
    val debug: Boolean
        get() = isDebug

    @JvmStatic
    fun getContext(): Context = context
}
