package app.media.player.apollo

import android.content.res.Resources

/** dp to px with the system display density, for views and drawables built in code. */
object DimenUtils {

    const val STATE_CHECKED = android.R.attr.state_checked

    @JvmStatic
    fun dp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Int): Float = dpToPx(dp.toFloat())

    @JvmStatic
    fun dpToPx(dp: Int): Float = dpToPx(dp.toFloat())

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
