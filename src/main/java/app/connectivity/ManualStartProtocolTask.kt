/*
 * Runs the protocol start for a manual hotspot connection. It fills the shared user-profile view
 * model with ids, a username and an avatar code chosen from the device brand, and marks it as the
 * sender. It then connects to helper.hotspotIp with the manual flag set. The numeric result picks
 * among arming the timeout, disconnecting, or reporting a state change.
 */
package app.connectivity

import android.os.Build
import com.elvino.transfer.helper.ConnectTransferHelper
import app.transfer.TransferController
import app.transfer.stats.TransferStats
import app.common.util.ApplicationUtils

// 开启手动连接后的协议流程
class ManualStartProtocolTask(private val helper: ConnectTransferHelper) {
    suspend fun execute() {
        helper.userProfileViewModel.fromSid = ApplicationUtils.getSid()
        helper.userProfileViewModel.fromDid = ApplicationUtils.getDid()
        helper.userProfileViewModel.username = helper.username
        
        // The brand is compared without regard to case. For example, "HUAWEI" gives 66, "samsung"
        // gives 70, and any unlisted brand gives 65.
        val chipName: String = Build.BRAND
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
        val initState = TransferController.startProtocol(helper.userProfileViewModel, true, 
            taskFactory = { TransferController.connectServer(helper.hotspotIp, true) }
        )

        // Results other than 0, 1 and 2 do nothing.
        when (initState) {
            0 -> {
                // This flag is later copied into isCancelled by the follow-up task, which marks
                // the manual path.
                helper.isFirstConnect = true
                TransferStats.onConnectSuccess(true, true)
                // The pending timeout is removed before it is posted again, so only one
                // timeoutTask is waiting. It fires after 20000 ms.
                helper.handler.removeCallbacks(helper.timeoutTask)
                helper.handler.postDelayed(helper.timeoutTask, 20000)
            }
            
            1 -> {
                helper.connectRepository.disconnect()
                TransferStats.onConnectFail(true, true)
                helper.listener?.onConnectTimeout()
            }
        }

        // Inside this branch initState is 2, so the listener always receives false.
        if (initState == 2) {
            helper.listener?.onWifiStateChanged(initState == 0)
        }
    }
}
