/*
 * Reports "click_fail_manual" and then opens the manual-connect screen with the fragment's
 * wifiName and wifiPwd.
 */
package app.sender.nav

import app.common.StatisticsReporter
import kotlinx.coroutines.CoroutineScope

class ManualConnectClickJob(
    private val scope: CoroutineScope,
    private val owner: SenderConnectFragmentHolder,
) {
    fun run() {
        StatisticsReporter.reportSenderPage("click_fail_manual", null)
        // Both values are read when run() is called, so they match what the fragment holds at that
        // moment.
        owner.fragment.navigate(to = SenderConnectToManualConnectAction(owner.fragment.wifiName, owner.fragment.wifiPwd))
    }
}
