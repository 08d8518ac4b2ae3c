/*
 * Runs, as a suspend call, the fragment steps that follow clearing records. It removes all data
 * from the fragment reached through the observer, redraws the list and sends a HideProgress event
 * through ViewClickHelper.
 */
package app.transfer.record

import com.elvino.transfer.record.ReceiveRecordAllFragment
import app.events.ViewClickHelper

internal class ClearAllSuspendLambda(private val listener: ReceiveRecordAllFragment.ClearAllObserver, private val operation: String) {
    suspend fun execute() {
        listener.fragment.let {
            it.removeAllData()
            // Only the "updateDbing" operation also sets the isUpdatingDb value to false. Both
            // paths redraw the whole list, and they skip the redraw when the adapter is null.
            if (operation == "updateDbing") {
                it.receiveRecordViewModel.isUpdatingDb().value = false
                it.adapter?.notifyDataSetChanged()
            } else {
                it.adapter?.notifyDataSetChanged()
            }
            ViewClickHelper.track("HideProgress").setMessage("hide progress")
        }
    }
}
