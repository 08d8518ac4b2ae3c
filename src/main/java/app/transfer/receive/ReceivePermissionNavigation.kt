/*
 * Sends the receive screen to the permission screen with type TYPE_RECEIVE and state
 * STATE_PERMISSION_ERROR, navigating through the fragment held by the owning observer.
 */
package app.transfer.receive

import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.receive.ReceiveFragment
import kotlinx.coroutines.CoroutineScope

class ReceivePermissionNavigation(
    private val scope: CoroutineScope,
    private val owner: ReceiveFragment.InitLiveDataObserver,
) {

    operator fun invoke() {
        val fragment: BaseFragment = owner.fragment
        fragment.navigate(
            ReceiveToPermissionDirections("TYPE_RECEIVE", "STATE_PERMISSION_ERROR")
        )
    }

}
