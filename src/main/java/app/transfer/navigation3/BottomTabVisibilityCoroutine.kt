/*
 * Sets the visibility of the activity's bottom navigation view, found by id, from a flag fixed at
 * construction; invokeSuspend does the work without suspending.
 */
package app.transfer.navigation3

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.elvino.transfer.R
import com.elvino.transfer.main.MainActivityTabVisibilityObserver
import kotlinx.coroutines.CoroutineScope

 class BottomTabVisibilityCoroutine(
    private val scope: CoroutineScope,
    private val observer: MainActivityTabVisibilityObserver,
    private val isVisible: Boolean
) {
    suspend fun invokeSuspend() {
        // the tab bar is hidden when the flag is true
        observer.activity.findViewById<BottomNavigationView>(R.id.bottomTabBv).apply {
            // GONE also removes the bar from the layout, not only from view.
            visibility = if (isVisible) View.GONE else View.VISIBLE
        }
    }
}
