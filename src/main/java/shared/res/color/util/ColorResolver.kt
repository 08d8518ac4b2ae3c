package shared.res.color.util

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.common.CommonEnv

/** Reads a colour resource with the given context, or the application's when there is none. */
object ColorResolver {
    @JvmStatic
    fun getColor(context: Context?, @ColorRes resId: Int): Int =
        ContextCompat.getColor(context ?: CommonEnv.getContext(), resId)
}
