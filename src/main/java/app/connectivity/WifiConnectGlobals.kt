/*
 * Holds process-wide state for WifiConnectHelper: the Android 10 connected flag, the error code
 * that DelayedCheckTask hands to onConnectFail, and a main-thread Handler for posting such tasks.
 */
package app.connectivity

import android.os.Build
import android.os.Handler
import android.os.Looper
import wifi.core.error.connection.ConnectionErrorCode

object WifiConnectGlobals {

    @JvmStatic
    var isAndroidQConnected = false

    @JvmStatic
    var lastError: ConnectionErrorCode = ConnectionErrorCode.ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION

    val mainHandler = Handler(Looper.getMainLooper())

    // Son hata koduyla bağlantı başarısızlığını bildirir
    val clearTask = DelayedCheckTask()

    /**
     * True only on API 29 or higher with the flag set; onConnectFail then skips its status report.
     */
    val isQAndConnected get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isAndroidQConnected

    class DelayedCheckTask : Runnable {
        override fun run() {
            val helper = WifiConnectHelper.getInstance()
            helper.onConnectFail(lastError)
        }
    }
}
