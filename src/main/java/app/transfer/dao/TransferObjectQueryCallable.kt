package app.transfer.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import com.elvino.transfer.protocol.TransferObject
import java.util.concurrent.Callable

/**
 * Runs a transferobject query for a LiveData that Room refreshes when the table changes, and
 * reads each row into a TransferObject.
 */
class TransferObjectQueryCallable(
    private val dao: TransferObjectDaoImpl,
    private val query: RoomSQLiteQuery
) : Callable<List<TransferObject>?> {

    override fun call(): List<TransferObject> {
        val cursor = query(dao.db, query, false, null)
        try {
            fun col(name: String) = getColumnIndexOrThrow(cursor, name)
            val result = ArrayList<TransferObject>(cursor.count)
            while (cursor.moveToNext()) {
                val item = TransferObject(
                    cursor.getString(col("fromSid")), cursor.getString(col("fromDid")),
                    cursor.getString(col("toSid")), cursor.getString(col("toDid")),
                    cursor.getString(col("fromPath")), cursor.getString(col("toPath")),
                    cursor.getString(col("displayName")), cursor.getInt(col("type")),
                    cursor.getLong(col("fileSize")), cursor.getLong(col("currentSize")),
                    cursor.getInt(col("state")), cursor.getLong(col("timestamp")),
                    cursor.getString(col("objectJson")), cursor.getInt(col("errType")),
                    cursor.getString(col("errMsg"))
                )
                item.id = cursor.getLong(col("id"))
                item.receiverId = cursor.getLong(col("receiverId"))
                item.finishTime = cursor.getLong(col("finishTime"))
                result.add(item)
            }
            return result
        } finally {
            cursor.close()
        }
    }

    protected fun finalize() {
        query.release()
    }
}
