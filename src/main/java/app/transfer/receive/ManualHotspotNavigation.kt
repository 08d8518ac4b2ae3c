/*
 * Leaves the manual hotspot screen for the wait-connect screen by clearing the fragment's
 * isOpenHotspotSettings flag, reporting the hotspot_openmenu_ok event, and then navigating.
 */
package app.transfer.receive

import app.common.StatisticsReporter
import com.elvino.share.transfer.R
import com.elvino.transfer.receive.ManualCreateHotspotFragment
import kotlinx.coroutines.CoroutineScope

class ManualHotspotNavigation(
    private val scope: CoroutineScope,
    private val owner: ManualCreateHotspotFragment,
) {

    operator fun invoke() {
        val fragment = owner
        fragment.isOpenHotspotSettings = false
        StatisticsReporter.sendEvent("hotspot_openmenu_ok", "", "")
        fragment.navigate(R.id.action_manual_hotspot_to_wait_connect)
    }

}
