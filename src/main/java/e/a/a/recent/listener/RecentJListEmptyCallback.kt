package e.a.a.recent.listener

import com.elvino.transfer.other.CategoryOther01Fragment as RecentJFragment
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM

class RecentJListEmptyCallback(host: RecentJFragment) : BaseRecentFragmentVM.LoadCallback {
    val host: RecentJFragment
    override fun onComplete() {
        host.checkListEmpty()
    }

    init {
        this.host = host
    }
}
