/*
 * Runs an external command and reports whether it exited with status 0. The one PingTask times
 * each run with the shared pingStartTime and posts its label together with the outcome to
 * pingResult. pingThread starts when the object first loads, so pingHandler is ready before any
 * use.
 */
package app.connectivity

import android.os.Handler
import android.os.HandlerThread
import android.os.Process.THREAD_PRIORITY_BACKGROUND
import android.os.SystemClock
import app.activation.state.Logger2
import com.elvino.transfer.base.SafeMutableLiveData

object NetworkPingHelper {

    val pingResult = SafeMutableLiveData<Pair<String, Boolean>>()
    val pingThread = HandlerThread("app-handler-thread", THREAD_PRIORITY_BACKGROUND)
    val pingHandler: Handler
    val pingTask = PingTask()
    var pingStartTime: Long = 0
    var paused = false

    init {
        pingThread.start()
        pingHandler = Handler(pingThread.looper)
    }

    class PingTask : Runnable {
        var label = ""

        override fun run() {
            pingStartTime = SystemClock.elapsedRealtime()
            val runtime: Runtime = Runtime.getRuntime()
            // Usable when the external command exits with status 0
            val isNetPingUsable: Boolean = try {
                val ipProcess: Process = runtime.exec("")
                // waitFor blocks until the process ends, so run belongs on a background thread
                // such as pingThread.
                val exitValue: Int = ipProcess.waitFor()
                exitValue == 0
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            val usedTime: Long = SystemClock.elapsedRealtime() - pingStartTime
            // While paused the command still runs, but its result is neither logged nor posted.
            if (!paused) {
                Logger2.logInfo("HandlerThreadHelper",
                        "Ping www.google.com ,type:$label ,isNetPingUsable:$isNetPingUsable ,usedTime: $usedTime")
                pingResult.postValue(label to isNetPingUsable)
            }
        }
    }
}
