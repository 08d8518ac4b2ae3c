package com.elvino.transfer.sender

import androidx.navigation.ActionOnlyNavDirections
import com.elvino.share.transfer.R
import app.connectivity2.ConnectivityHelper
import app.transfer.permission.PermissionCallback
import app.transfer.permission.PermissionResult
import app.common.StatisticsReporter

/**
 * Only the stop and settings results are acted on; every other result is ignored.
 */
class PermissionStateCallback(private val fragment: SenderScanFragment) : PermissionCallback {
    override fun onPermissionResult(permissionState: PermissionResult) {
        when(permissionState) {
            PermissionResult.RESULT_STOP -> {
                // 拒绝授权-OK
                StatisticsReporter.instance.reportSenderPage("camera_false_ok", null)
                fragment.navigate(ActionOnlyNavDirections(R.id.action_sender_scan_to_empty))
            }
            PermissionResult.RESULT_SETTING -> {
                // 永久拒绝授权, 去应用权限管理界面
                ConnectivityHelper.delegate.openAppDetailSettings(fragment.appDetailSettingLauncher)
            }
            else -> {

            }
        }
    }
}
