package app.transfer.record

import com.elvino.transfer.record.ReceiveRecordAllFragment
import e.k.a.e.d.l.t.b

internal class ClearAllSuspendLambda(private val listener: ReceiveRecordAllFragment.g, private val operation: String) {
    suspend fun execute() {
        listener.fragment.let {
            it.removeAllData()
            if (operation == "updateDbing") {
                it.receiveRecordViewModel.isUpdatDbing().value = false
                it.adapter?.notifyDataSetChanged()
            } else {
                it.adapter?.notifyDataSetChanged()
            }
            b.b("HideProgress").a("hide progress")
        }
    }
}
