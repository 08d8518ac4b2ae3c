/*
 * Maps a fixed index to one click action on the sender scan screen, so one class can serve every
 * button wired in the fragment's initListener. Both help entries send two statistics events before
 * they navigate: one is a page event, the other carries the page name and the view that was
 * clicked (as c1). Retry and camera permission clicks go back into the fragment's own methods. An
 * index outside 0 to 5 does nothing.
 */
package com.elvino.transfer.sender

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.collection.ArrayMap
import com.elvino.share.transfer.R
import app.sender.nav.SenderScanToInstallHelpAction
import app.sender.nav.SenderScanToInviteInstallAction
import app.common.AppContext
import app.common.StatisticsReporter

class SenderClickHandler(private val index: Int, private val fragment: SenderScanFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        when(index) {
            0 -> {
                fragment.showExitDialog()
            }
            1 -> {
                StatisticsReporter.instance.reportSenderPage("click_menu_help", null)
                var map = ArrayMap<String, String>()
                map["page"] = fragment.pageName()
                map["c1"] = "menuIv"
                StatisticsReporter.instance.sendEvent("enter_help_page", map)
                fragment.navigate(SenderScanToInstallHelpAction(true, "sender"))
            }
            2 -> {
                fragment.navigate(SenderScanToInviteInstallAction("sender"))
            }
            3 -> {
                StatisticsReporter.instance.reportSenderPage("click_help", null)
                var map = ArrayMap<String, String>()
                map["page"] = fragment.pageName()
                map["c1"] = "scanStatusHelpCl"
                StatisticsReporter.instance.sendEvent("enter_help_page", map)
                fragment.navigate(SenderScanToInstallHelpAction(true, "sender"))
            }
            4 -> {
                val retryTv = fragment.requireView().findViewById<AppCompatTextView>(R.id.scanStatusRetryTv)
                // Retry acts only while the status button shows the retry text that
                // resetScanNotDeviceFoundLayout sets, compared after trimming spaces; otherwise
                // the click is ignored.
                val isRetry = retryTv.text.trim() == AppContext.getString(R.string.retry)
                if (isRetry) {
                    fragment.senderViewModel.setHandleModel("MODEL_DEFAULT")
                    StatisticsReporter.instance.reportSenderPage("click_retry_scan", null)
                    fragment.senderViewModel.setPageStatus("STATUS_DEFAULT")
                    // Hiding the not-found layout also resets the scan layout and restarts the
                    // Bluetooth scan after a short delay.
                    fragment.isShowNotDeviceLayout(false)
                }
            }
            5 -> {
                // When request returns true, the camera prompt area is refreshed at once; any
                // other outcome is handled later by onPermissionStateCallback.
                if (fragment.cameraPermissionHelper.request(fragment.onPermissionStateCallback)) {
                    fragment.handleNeedCameraPermission()
                }
            }
        }

    }
}
