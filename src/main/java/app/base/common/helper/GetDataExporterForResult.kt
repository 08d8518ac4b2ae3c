package app.base.common.helper

import android.os.Handler
import android.os.Looper
import app.common.StatisticsReporter

/**
 * Reports the network type that the app starts on, once per start of the splash.
 */
object GetDataExporterForResult {
    @Volatile
    var isStopped = false

    val handler = Handler(Looper.getMainLooper())

    val reportTask = ReportTask()

    class ReportTask : Runnable {
        var networkType = ""

        override fun run() {
            if (isStopped) return
            isStopped = true
            StatisticsReporter.sendEvent("splash_page", mapOf("act" to "network_type", "c1" to networkType))
        }
    }
}
