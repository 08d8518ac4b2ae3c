package app.core.base.transfer.tracking

import app.common.StatisticsReporter
import app.share.core.transfer.analytics.AnalyticsConfig

/** Stats events of the transfer pages. */
object ClickTracker {

    /** The user opened a received file of [type] (0 image, 1 video, 2 audio, 3 apk, 4 other). */
    fun track(type: Int) {
        track(
            "transfer_open_file", mutableMapOf(
                "type" to type.toString(),
                "orderid" to AnalyticsConfig.orderId
            )
        )
    }

    fun track(action: String, params: Map<String, String>) {
        StatisticsReporter.sendEvent(action, params)
    }
}
