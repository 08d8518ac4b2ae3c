/*
 * Sends user click and open events to StatisticsReporter. The click helpers forward a click name
 * and a page name, with either no extra parameters or a single item_type entry. The track pair
 * sends a named event with a string map through sendEvent instead of reportClick.
 */
package app.analytics

import androidx.collection.ArrayMap
import app.common.StatisticsReporter
import app.share.core.transfer.analytics.AnalyticsConfig
import com.elvino.transfer.model.BaseFile

object ClickTracker {

    @JvmStatic
    fun trackClick(clickName: String, pageName: String) {
        StatisticsReporter.reportClick(clickName, pageName, null)
    }

    @JvmStatic
    fun trackButtonClick(clickName: String, pageName: String) {
        StatisticsReporter.reportClick(clickName, pageName, null)
    }

    @JvmStatic
    fun trackTabClick(clickName: String, pageName: String) {
        StatisticsReporter.reportClick(clickName, pageName, null)
    }

    @JvmStatic
    fun trackFileRecordOpen(bean: BaseFile, pageName: String) {
        // item_type holds the file's fileType rendered with toString, so its text follows that
        // type's own toString.
        StatisticsReporter.reportClick(
            "file_manager_receive_record_open",
            pageName,
            ArrayMap<String, String>().apply { put("item_type", bean.fileType.toString()) }
        )
    }

    /** The user opened a received file of [type] (0 image, 1 video, 2 audio, 3 apk, 4 other). */
    fun track(type: Int) {
        // orderid is read from AnalyticsConfig when the event is built, so each event carries the
        // order id current at the moment the file is opened.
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
