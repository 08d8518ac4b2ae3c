/*
 * Shows toasts and a retry dialog from any thread by posting the work to ThreadUtils.mainHandler.
 * All toast methods share one object-wide record of the last message and show time. Each
 * ToastRunnable reads and updates that record when it runs, so rapid repeats of the same text are
 * dropped.
 */
package app.media.player.apollo

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import androidx.annotation.StringRes

import app.common.CommonEnv
import app.common.util.ThreadUtils

@SuppressLint("StaticFieldLeak")
object ToastUtils {
    /**
     * Toasts use the application context captured when the object first loads, not a caller's
     * context.
     */
    @JvmField
    val appContext: Context = CommonEnv.AppContext

    @JvmField
    var lastMessage: String? = null
    @JvmField
    var currentTime = 0L
    @JvmField
    var lastShowTime = 0L

    @JvmStatic
    @JvmOverloads
    fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        ThreadUtils.mainHandler.post(ToastRunnable(text, duration))
    }

    @JvmStatic
    fun showLongToast(string: String) {
        ThreadUtils.mainHandler.post(ToastRunnable(string, Toast.LENGTH_LONG))
    }

    @JvmStatic
    fun showResToast(@StringRes resId: Int) {
        // The string is resolved on the caller's thread and then shown with the short duration.
        val string = appContext.resources.getString(resId)
        showToast(string)
    }

    /**
     * A message that offers one action (retry): a small dialog with the message and a Retry
     * button that runs the action; dismissing it runs nothing.
     */
    @JvmStatic
    fun showWithAction(context: Context, @StringRes resId: Int, action: () -> Any?) {
        // The dialog is built on the handler's thread with the caller's context, not appContext.
        ThreadUtils.mainHandler.post {
            androidx.appcompat.app.AlertDialog.Builder(context)
                .setMessage(resId)
                .setPositiveButton(com.elvino.share.transfer.R.string.retry) { _, _ -> action() }
                .show()
        }
    }

    private class ToastRunnable(
        private val message: String,
        private val duration: Int
    ) : Runnable {

        // Within 2 seconds of the last toast, only a different message is shown
        override fun run() {
            currentTime = System.currentTimeMillis()
            // For example: "A" shows at 0 ms. "A" again at 1500 ms is dropped. "B" at 1800 ms
            // shows and moves lastShowTime to 1800. "B" again at 3000 ms is dropped, since only
            // 1200 ms have passed.
            if (currentTime - lastShowTime > 2000) {
                Toast.makeText(appContext, message, duration).show()
                lastMessage = message
                lastShowTime = System.currentTimeMillis()
            } else {
                // If lastMessage is null or empty, nothing is shown inside the two-second window.
                if (!TextUtils.isEmpty(lastMessage) && message != lastMessage) {
                    lastMessage = message
                    Toast.makeText(appContext, message, duration).show()
                    lastShowTime = currentTime
                }
            }
        }

    }
}
