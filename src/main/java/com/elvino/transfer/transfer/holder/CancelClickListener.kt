/*
 * Handles a click on one row's cancel icon. It logs a transfer_cancel_single analytics event, then
 * asks the task manager to cancel just that transfer object.
 */
package com.elvino.transfer.transfer.holder

import android.view.View
import app.transfer.TransferController
import app.share.core.transfer.analytics.AnalyticsConfig
import app.common.StatisticsReporter
import com.elvino.transfer.protocol.TransferObject

class CancelClickListener(val transferObject: TransferObject) : View.OnClickListener {
    override fun onClick(v: View?) {
        val map = LinkedHashMap<String, String>()
        map.put("act", "transfer_cancel_single")
        map.put("orderid", AnalyticsConfig.orderId)
        map.put("source_path", AnalyticsConfig.sourcePath.toString())
        StatisticsReporter.sendEvent("act_click", map)
        // The single object goes in a one-item list because TaskManager.cancel takes a list.
        TransferController.TaskManager.cancel(listOf(transferObject), true)
    }
}
