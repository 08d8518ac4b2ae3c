/*
 * Reports a long click on a receive record item as a click on the receive_record page.
 */
package app.analytics

import app.common.StatisticsReporter

object ReceiveRecordTracker {

    @JvmStatic
    fun trackReceiveRecordLongClick() {
        StatisticsReporter.reportClick("receive_record_item_long_click", "receive_record", null)
    }
}
