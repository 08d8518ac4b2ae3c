/*
 * Runs the protocol start after joining a scanned or chosen Wi-Fi network. It fills the same
 * profile fields as the manual path and connects to the model's serverIp with the manual flag off.
 * On success it stores the model, reports timing statistics for app_connect joins, clears
 * isFirstConnect, drops the Wi-Fi receiver and re-arms the 20 s timeout. On failure it disconnects
 * and notifies the listener of a timeout.
 */
package app.connectivity

import android.os.Build
import android.os.SystemClock
import app.activation.state.Logger2
import app.common.AppContext
import app.common.StatisticsReporter
import app.common.util.ApplicationUtils
import app.connect.ConnectStateManager
import app.transfer.TransferController
import app.transfer.stats.TransferStats
import com.elvino.transfer.helper.ConnectTransferHelper
import com.elvino.transfer.model.WifiConnectModel
import com.elvino.transfer.sender.viewmodel.SenderViewModel

// 连接成功，开始协议流程
class WifiConnectSuccessTask(
    private val helper: ConnectTransferHelper,
    private val wifiModel: WifiConnectModel
) {
   suspend fun execute() {
        Logger2.d("ConnectTransferHelper", "GlobalScope.async ${wifiModel.wifiName}")
        
        // 协议开始
        ConnectStateManager.updateWifiStatus(name = "", message = "exe sender start protocol...")
        
        helper.userProfileViewModel.fromSid = ApplicationUtils.getSid()
        helper.userProfileViewModel.fromDid = ApplicationUtils.getDid()
        helper.userProfileViewModel.username = helper.username
        
        val chipName: String = Build.BRAND
        // The brand-to-avatar table is the same as in the manual path: for example, "vivo" gives
        // 69 and any unlisted brand gives 65.
        helper.userProfileViewModel.avatarType = if (chipName.equals("Huawei", ignoreCase = true)) {
            66
        } else if (chipName.equals("Xiaomi", ignoreCase = true)) {
            67
        } else if (chipName.equals("OPPO", ignoreCase = true)) {
            68
        } else if (chipName.equals("vivo", ignoreCase = true)) {
            69
        } else if (chipName.equals("samsung", ignoreCase = true)) {
            70
        } else {
            65
        }
        
        helper.userProfileViewModel.setSender(true)
        
        // 0: 成功, 1: 失败, 2: 状态变化
        val initState = TransferController.startProtocol(helper.userProfileViewModel, false, 
            taskFactory = { TransferController.connectServer(wifiModel.serverIp, true) }
        )

        // Results other than 0, 1 and 2 are ignored.
        when (initState) {
            0 -> {
                helper.senderViewModel.wifiConnectModel = wifiModel
                // Only app_connect joins produce the success statistics below.
                if (wifiModel.connectType == "app_connect") {
                    // An empty device layout wins over earlier failures. For example, with the
                    // layout hidden and connectFailCount 2, the value is wifi_connect_fail; with
                    // no failures, it is main_sender.
                    val from = if (helper.senderViewModel.isShowNotDeviceLayout()) "scan_empty" else if (helper.connectRepository.connectFailCount > 0) "wifi_connect_fail" else "main_sender"
                    when (helper.senderViewModel.connectType) {
                        "TYPE_CONNECT_DEVICE_ICON" -> {
                            // This is measured from the device click, not from the sender start
                            // used by the QR branch.
                            val time = SystemClock.elapsedRealtime() - helper.senderViewModel.clickDeviceTime
                            StatisticsReporter.reportSenderPage("click_connect_success", linkedMapOf("used_time" to time.toString()))
                        }
                        "TYPE_CONNECT_SCAN_QR_CODE" -> {
                            val time = SystemClock.elapsedRealtime() - SenderViewModel.startTime
                            val map = linkedMapOf("used_time" to time.toString(), "page_from" to from)
                            // The failure count is attached only when at least one attempt failed.
                            if (helper.connectRepository.connectFailCount > 0) {
                                map["c1"] = helper.connectRepository.connectFailCount.toString()
                            }
                            StatisticsReporter.reportSenderPage("scan_connect_success", map)
                        }
                    }
                    
                    // Any connect type other than the two listed sends an empty c1.
                    val c1 = when (helper.senderViewModel.connectType) {
                        "TYPE_CONNECT_DEVICE_ICON" -> "bluetooth"
                        "TYPE_CONNECT_SCAN_QR_CODE" -> "qrcode"
                        else -> ""
                    }
                    val use = SystemClock.elapsedRealtime() - SenderViewModel.startTime
                    StatisticsReporter.reportSenderPage("sender_connected_suc", linkedMapOf("used_time" to use.toString(), "c1" to c1))
                }
                // Setting this to false makes the follow-up task leave isCancelled false, so it
                // skips the hotspot event.
                helper.isFirstConnect = false
                helper.wifiReceiver?.let { 
                    // The field is cleared right after unregistering, so a later success cannot
                    // unregister the same receiver twice. A second unregisterReceiver call would
                    // throw.
                    AppContext.getContext().unregisterReceiver(it)
                    helper.wifiReceiver = null
                }
                TransferStats.onConnectSuccess(true, false)
                // The old timeout is cancelled before a single new one is posted for 20000 ms.
                helper.handler.removeCallbacks(helper.timeoutTask)
                helper.handler.postDelayed(helper.timeoutTask, 20000)
            }
            
            1 -> {
                helper.connectRepository.disconnect()
                TransferStats.onConnectFail(true, false)
                helper.listener?.onConnectTimeout()
            }
        }

        // initState is 2 here, so onWifiStateChanged always receives false.
        if (initState == 2) {
            helper.listener?.onWifiStateChanged(initState == 0)
        }
    }
}
