package e.a.a.recent.listener

import com.elvino.transfer.other.CategoryOther01Fragment as RecentKFragment
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM

class RecentKListEmptyCallback(host: RecentKFragment) : BaseRecentFragmentVM.LoadCallback {
    val host: RecentKFragment
    override fun onComplete() {
        host.checkListEmpty()
    }

    init {
        this.host = host
    }
}
