/*
 * Selects every record in the fragment reached through the observer, redraws the whole list when
 * an adapter exists, and then sends a HideProgress event through ViewClickHelper.
 */
package app.transfer.record

import com.elvino.transfer.record.ReceiveRecordAllFragment
import app.events.ViewClickHelper

internal class SelectAllSuspendLambda(private val listener: ReceiveRecordAllFragment.SelectAllObserver) {
    suspend fun execute() {
        listener.fragment.let {
            it.selectAllData()
            it.adapter?.notifyDataSetChanged()
            ViewClickHelper.track("HideProgress").setMessage("hide progress")
        }
    }
}
