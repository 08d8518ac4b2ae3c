package app.transfer.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import java.util.concurrent.Callable

/**
 * Runs a `SELECT sum(...)` over transferobject for a LiveData that Room refreshes when the table
 * changes: the total, or null when no row matches.
 */
open class SendReceiveSizeQuery(
    private val dao: TransferObjectDaoImpl,
    private val query: RoomSQLiteQuery
) : Callable<Long?> {

    override fun call(): Long? {
        val cursor = query(dao.db, query, false, null)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
        }
    }

    protected fun finalize() {
        query.release()
    }
}
