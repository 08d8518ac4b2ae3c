package e.a.a.recent.listener

import com.elvino.transfer.other.CategoryOther01Fragment as RecentIFragment
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM

class RecentIListEmptyCallback(host: RecentIFragment) : BaseRecentFragmentVM.LoadCallback {
    val host: RecentIFragment
    override fun onComplete() {
        host.checkListEmpty()
    }

    init {
        this.host = host
    }
}
