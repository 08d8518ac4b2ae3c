package app.common

import androidx.annotation.StringRes

/**
 * Resource text for code that has no context at hand.
 */
object Static {
    @JvmStatic
    fun getStringById(@StringRes resId: Int): String = AppContext.getString(resId)
}
