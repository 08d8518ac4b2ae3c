/*
 * Navigates the activity's nav controller along the home-to-home action; nothing happens when the
 * controller is null.
 */
package app.transfer.navigation3

import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivityNavigationObserver
import kotlinx.coroutines.CoroutineScope

 class NavigateHomeCoroutine(
    private val scope: CoroutineScope,
    private val observer: MainActivityNavigationObserver
) {
    suspend fun invokeSuspend() {
        observer.activity.navController?.navigate(R.id.action_home_to_home)
    }
}
