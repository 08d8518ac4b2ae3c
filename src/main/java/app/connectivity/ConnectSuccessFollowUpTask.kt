/*
 * Runs once a connection has succeeded. Only when a transfer is active and the helper holds a
 * callback does it report statistics and copy the helper's isFirstConnect flag into isCancelled.
 * It then calls the callback's onReady.
 */
package app.connectivity

import com.elvino.transfer.helper.ConnectTransferHelper
import app.transfer.TransferController
import app.common.StatisticsReporter

// 连接成功后的后续操作
class ConnectSuccessFollowUpTask(private val helper: ConnectTransferHelper) {
    
    fun execute() {
        if (TransferController.isTransferActive) {
            val cb = helper.callback
            if (cb != null) {
                // 统计连接成功
                val currentModel = ConnectTransferHelper.connectedModel
                // Only connections whose model type is manual_connect are counted here.
                if (currentModel != null && currentModel.connectType == "manual_connect") {
                    StatisticsReporter.reportSenderPage("manual_connect_transfer",null)
                }
                
                // The connect tasks set isFirstConnect to true for a manual hotspot and to false
                // for a normal Wi-Fi join. So only the manual path reports send_hotspot_suc.
                helper.isCancelled = helper.isFirstConnect
                if (helper.isCancelled) {
                    StatisticsReporter.reportEvent("transfer", mapOf("page_from" to "send_hotspot_suc"))
                }
                
                // This is reached whatever the statistics branches did, as long as the transfer
                // and the callback checks above passed.
                cb.onReady()
            }
        }
    }
}
