/*
 * Closes the wait-for-hotspot screen by popping the owner fragment's back stack, returning to the
 * previous destination.
 */
package app.transfer.receive

import androidx.navigation.fragment.findNavController
import com.elvino.transfer.receive.WaitHotspotConnectFragment
import kotlinx.coroutines.CoroutineScope

class WaitHotspotNavigation(
    val scope: CoroutineScope,
    private val owner: WaitHotspotConnectFragment
) {

    operator fun invoke() {
        owner.findNavController().popBackStack()
    }

}
