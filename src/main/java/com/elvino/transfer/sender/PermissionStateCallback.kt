/*
 * Handles the camera permission result on the scan screen. A plain refusal is reported and leads
 * to the empty destination. A permanent refusal opens the app's system settings through the
 * fragment's launcher, and the fragment rechecks permissions when the user comes back. A null
 * result or any other result is ignored.
 */
package com.elvino.transfer.sender

import androidx.navigation.ActionOnlyNavDirections
import com.elvino.share.transfer.R
import app.connectivity2.ConnectivityHelper
import app.transfer.permission.PermissionCallback
import app.transfer.permission.PermissionResult
import app.common.StatisticsReporter

class PermissionStateCallback(private val fragment: SenderScanFragment) : PermissionCallback {
    override fun onResult(permissionState: PermissionResult?) {
        when(permissionState) {
            PermissionResult.FAIL_PERMISSION -> {
                // 拒绝授权-OK
                StatisticsReporter.instance.reportSenderPage("camera_false_ok", null)
                fragment.navigate(ActionOnlyNavDirections(R.id.action_sender_scan_to_empty))
            }
            PermissionResult.FAIL_PERMISSION_FINAL -> {
                // 永久拒绝授权, 去应用权限管理界面
                ConnectivityHelper.openAppDetailSettings(fragment.appDetailSettingLauncher)
            }
            else -> {

            }
        }
    }
}
