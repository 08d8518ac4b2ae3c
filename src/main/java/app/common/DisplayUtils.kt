/*
 * Collects small device and Activity helpers: vibration, physical screen size, an intent flag
 * test, referrer lookup, a braced-string test and navigation bar colouring. They share no state.
 * getScreenWidth reads through getScreenSize, which uses the application context from AppContext
 * rather than an Activity.
 */
package app.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object DisplayUtils {

    fun vibrate(context: Context, milliseconds: Long = 200L) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists only from API 26, so older devices use the duration-only call
        // with the same length.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val vibrationEffect = VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(vibrationEffect)
        } else {
            vibrator.vibrate(milliseconds)
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getScreenSize(): IntArray {
        try {
            val wm = AppContext.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point()

            // getRealSize includes system bars, so this is the full display. Any failure is logged
            // and yields [0, 0], which makes getScreenWidth return 0.
            wm.defaultDisplay.getRealSize(point)
            return intArrayOf(point.x, point.y)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return intArrayOf(0, 0)
    }

    fun getScreenWidth(): Int {
        return getScreenSize()[0]
    }

    fun hasTaskFlag(intent: Intent?): Boolean {
        // True only when the intent is non-null and the 0x100000 bit is set in its flags.
        return intent != null && intent.flags and 0x100000 != 0
    }

    fun getReferrer(activity: Activity): Uri? {
        var referrer: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val intent = activity.intent
            val callerReferrer = intent.getParcelableExtra<Uri>("android.intent.extra.REFERRER")
            val callerReferrerName = intent.getStringExtra("android.intent.extra.REFERRER_NAME")
            // Activity.getReferrer prefers these extras over the real caller, so they are removed
            // before reading it and put back afterwards. Below API 22 the result is always null.
            intent.removeExtra("android.intent.extra.REFERRER")
            intent.removeExtra("android.intent.extra.REFERRER_NAME")
            referrer = activity.referrer
            intent.putExtra("android.intent.extra.REFERRER", callerReferrer)
            intent.putExtra("android.intent.extra.REFERRER_NAME", callerReferrerName)
        }
        return referrer
    }

    fun isBracedString(str: String?): Boolean {
        // Null or blank strings are false and "{}" is true. Surrounding whitespace fails the
        // check, e.g. " {a} " returns false.
        return !str.isNullOrBlank() && str.startsWith("{") && str.endsWith("}")
    }

    fun setNavigationBarColor(activity: Activity, @ColorRes color: Int) {
        val window = activity.window
        //设置导航栏颜色
        window.navigationBarColor = ContextCompat.getColor(activity, color)
    }
}
