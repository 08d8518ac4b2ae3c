package app.transfer.record

import com.elvino.transfer.record.ReceiveRecordAllFragment
import e.k.a.e.d.l.t.b

internal class SelectAllSuspendLambda(private val listener: ReceiveRecordAllFragment.j) {
    suspend fun execute() {
        listener.fragment.let {
            it.selectAllData()
            it.adapter?.notifyDataSetChanged()
            b.b("HideProgress").a("hide progress")
        }
    }
}
