package ext.ui.res.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** Colours and drawables of the app's resources, read through the given context. */
object ResourceUtils {
    @JvmStatic
    fun getColor(context: Context?, id: Int): Int = ContextCompat.getColor(context!!, id)

    @JvmStatic
    fun getDrawable(context: Context?, id: Int): Drawable? = ContextCompat.getDrawable(context!!, id)
}
