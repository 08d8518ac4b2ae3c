package app.connectivity

import app.common.StatisticsReporter
import app.share.core.transfer.analytics.AnalyticsConfig

/**
 * Reports the start of a send session. A rematch or "continue send" keeps the session going
 * (inactive), so only a sender started after the transfer page was left (active) is counted.
 */
object SenderTracker {

    @Volatile
    private var active = true

    val instance: SenderTracker
        get() = this

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun track() {
        if (active) {
            StatisticsReporter.sendEvent("sender_session_start", linkedMapOf("orderid" to AnalyticsConfig.orderId))
        }
    }
}
