/*
 * Reports "click_fail_empty_manual" and then moves the held fragment along an action that takes no
 * arguments.
 */
package app.sender.nav

import androidx.navigation.ActionOnlyNavDirections
import app.common.StatisticsReporter
import kotlinx.coroutines.CoroutineScope

class EmptyConnectClickJob(
    private val scope: CoroutineScope,
    private val owner: SenderConnectFragmentHolder,
) {
    fun run() {
        StatisticsReporter.reportSenderPage("click_fail_empty_manual", null)
        // ActionOnlyNavDirections carries only the action id and supplies an empty argument
        // Bundle.
        owner.fragment.navigate(ActionOnlyNavDirections(com.elvino.share.transfer.R.id.action_sender_connect_to_one_link))
    }
}
