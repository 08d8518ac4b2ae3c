/*
 * Load callback that asks the host CategoryWhatsAppFragment to check whether its list is empty
 * whenever a load completes.
 */
package e.a.a.recent.listener

import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.whatsapp.ui.CategoryWhatsAppFragment

class WhatsAppListEmptyCallback(host: CategoryWhatsAppFragment) : BaseRecentFragmentVM.LoadCallback {
    val host: CategoryWhatsAppFragment
    override fun onComplete() {
        host.checkListEmpty()
    }

    init {
        this.host = host
    }
}
