/*
 * Sends the "camera_false_ok" sender-page event only while PermissionGroups.isCameraGranted()
 * returns true, and otherwise run() does nothing.
 */
package app.sender.nav

import app.common.StatisticsReporter
import app.connectivity.PermissionGroups
import kotlinx.coroutines.CoroutineScope

class CameraFalseOkJob(
    private val scope: CoroutineScope,
) {
    fun run() {
        if (PermissionGroups.isCameraGranted()) {
            StatisticsReporter.reportSenderPage("camera_false_ok", null)
        }
    }
}
