package e.a.a.recent.listener

import com.elvino.transfer.recent.ui.RecentKFragment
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
