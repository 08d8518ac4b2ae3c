package app.core.lib.data.record

import app.common.StatisticsReporter

/** Reports of the receive pages. */
object ReceiveModulePageRecord {
    /** A sender's socket reached this phone [usedTime] ms after the page opened; [manual] for a hotspot the user opened. */
    @JvmStatic
    fun reportSocketConnect(usedTime: Long, manual: Boolean) {
        StatisticsReporter.reportReceivePage(
            "socket_connect",
            mutableMapOf("used_time" to usedTime.toString(), "c1" to if (manual) "manual_hotspot" else "hotspot")
        )
    }
}
