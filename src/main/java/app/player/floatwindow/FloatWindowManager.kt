/*
 * Holds process-wide float-window state: one default config and a tag-keyed map of windows, both
 * null until assigned.
 */
package app.player.floatwindow

import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import app.player.floatwindow.base.FloatWindow
import app.player.floatwindow.base.FloatWindowListener
import com.elvino.transfer.feature.player.ui.floatwindow.interfaces.BaseFloatControllerView

object FloatWindowManager {
    /**
     * The config keeps a Context, so this singleton field triggers the static-leak lint,
     * suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    var defaultConfig: FloatWindowConfig? = null

    /** The registered float windows by tag; null until the first one registers. */
    var configs: MutableMap<String, FloatWindow>? = null

    /**
     * By default a window is WRAP_CONTENT in both directions, placed top-start with zero offsets,
     * padding and margin, and animates over 300 ms. Its tag is the key used in configs.
     */
    class FloatWindowConfig(var mApplicationContext: Context) {
        var width: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        var gravity: Int = Gravity.TOP or Gravity.START
        var offsetX: Int = 0
        var offsetY: Int = 0
        var paddingX: Int = 0
        var paddingY: Int = 0
        var marginX: Int = 0
        var durationMs: Long = 300L
        var interpolator: TimeInterpolator? = null
        var animator: FloatWindowListener? = null
        var onPositionChanged: ((gravity: Int, x: Int, y: Int, width: Int) -> Unit)? = null
        var controllerView: BaseFloatControllerView? = null
        var maxWidth: Int = 0
        var maxHeight: Int = 0
        var tag: String = "default_float_window_tag"
    }
}
