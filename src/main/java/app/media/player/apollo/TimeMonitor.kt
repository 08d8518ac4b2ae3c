/*
 * Records a start time for a named monitor and writes messages at a fixed log level through
 * Logger2. The started flag makes start run only once per instance, and it keeps any startTime
 * already set.
 */
package app.media.player.apollo

import android.util.Log
import app.activation.state.Logger2

open class TimeMonitor(monitorId: String, logLevel: Int) {

    /**
     * The tag is built from the constructor's id, so later changes to monitorId do not change it.
     */
    @JvmField
    val tag: String = "TimeMonitor $monitorId"
    @JvmField
    var monitorId: String = monitorId

    @JvmField
    val logLevel: Int = logLevel
    @JvmField
    var startTime: Long = 0
    @JvmField
    val timestamps = HashMap<String, Long>()
    @JvmField
    var started = false
    open fun start() {
        if (started) {
            return
        }
        started = true
        log("TimeMonitor start,id: $monitorId")
        if (timestamps.size > 0) {
            timestamps.clear()
        }
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
    }

    fun log(content: String) {
        // Levels outside 1 to 5 write nothing.
        when (logLevel) {
            // Level 1 goes straight to the configured printer
            1 -> {
                val printer = Logger2.logger
                if (printer == null) {
                    Log.e("PLog", "PLog not init " + content)
                } else {
                    printer.write(1, tag, content, null)
                }
            }
            2 -> Logger2.debug(tag, content)
            3 -> Logger2.info(tag, content)
            4 -> Logger2.warn(tag, content)
            5 -> Logger2.error(tag, content)
        }
    }
}
