/*
 * Load callback that triggers the host CategoryOther01Fragment's empty-list check each time a load
 * reports it has completed.
 */
package e.a.a.recent.listener

import com.elvino.transfer.other.CategoryOther01Fragment
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM

class Other01VideoListEmptyCallback(host: CategoryOther01Fragment) : BaseRecentFragmentVM.LoadCallback {
    val host: CategoryOther01Fragment
    override fun onComplete() {
        host.checkListEmpty()
    }

    init {
        this.host = host
    }
}
