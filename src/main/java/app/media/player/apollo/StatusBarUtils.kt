/*
 * Makes the status bar see-through with a dimmable black overlay, measures the bar's height and
 * collapses the notification panel. setTranslucentStatusBar lets window content extend under the
 * status bar. It then adds one overlay view to the decor view, sized by getStatusBarHeight. Later
 * calls reuse that view and change only its opacity. collapseStatusBar reaches the status bar
 * service through reflection.
 */
package app.media.player.apollo

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.annotation.FloatRange

import com.elvino.transfer.feature.player.base.R

object StatusBarUtils {

    @JvmStatic
    fun setTranslucentStatusBar(window: Window, @FloatRange(from = 0.0, to = 1.0) alpha: Float) {
        // Clearing the translucent flag and drawing system bar backgrounds lets statusBarColor
        // take effect. The layout flags then let content lay out behind the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        val parent = window.decorView as ViewGroup
        // Looking the overlay up by id stops repeat calls from stacking several views.
        var translucentView: View? = parent.findViewById(R.id.translucent_view)
        if (translucentView == null) {
            translucentView = View(parent.context)
            translucentView.id = R.id.translucent_view
            val statusBarHeight = getStatusBarHeight(parent.context)
            // A width of -1 is MATCH_PARENT, and the height matches the status bar.
            val params = ViewGroup.LayoutParams(-1, statusBarHeight)
            parent.addView(translucentView, params)
        }
        // Color.red, green and blue of 0 are all 0, so the overlay is black at the given opacity.
        // For example, alpha 0.5 gives 127.
        translucentView.setBackgroundColor(
            Color.argb((alpha * 255).toInt(), Color.red(0), Color.green(0), Color.blue(0))
        )
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        var statusHeight = 0
        try {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // If the dimen is missing, the height stays 0.
            if (resourceId > 0) {
                statusHeight = context.resources.getDimensionPixelSize(resourceId)
            }
            val min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46f,
                    context.resources.displayMetrics)
            // An unusually tall status bar outside the natural rotation falls back to 25dp
            if (statusHeight > min) {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val rotation = wm.defaultDisplay.rotation
                if (rotation != Surface.ROTATION_0) {
                    statusHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        25f, context.resources.displayMetrics).toInt()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
        return statusHeight
    }

    @JvmStatic
    fun collapseStatusBar(context: Context) {
        try {
            // Calls the non-public collapsePanels method. A missing service or method only prints
            // a stack trace.
            val statusBarService = context.getSystemService("statusbar")!!
            val statusBarClazz = statusBarService.javaClass
            val collapseMethod = statusBarClazz.getMethod("collapsePanels")
            collapseMethod.invoke(statusBarService)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
