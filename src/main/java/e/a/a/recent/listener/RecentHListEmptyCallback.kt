package e.a.a.recent.listener

import com.elvino.transfer.other.CategoryOther01Fragment as RecentHFragment
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM

class RecentHListEmptyCallback(host: RecentHFragment) : BaseRecentFragmentVM.LoadCallback {
    val host: RecentHFragment
    override fun onComplete() {
        host.checkListEmpty()
    }

    init {
        this.host = host
    }
}
