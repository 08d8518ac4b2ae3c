package app.transfer.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.elvino.transfer.protocol.TransferObject

@Dao
interface TransferObjectDao {

    @Insert
    fun insert(t: TransferObject): Long

    @Update
    fun update(t: TransferObject)

    @Query("SELECT * FROM transferobject WHERE fromSid = :lfromSid AND toSid = :ltoSid AND fromPath = :fromPath AND displayName = :displayName order by timestamp desc, currentSize desc")
    fun queryByRoute(lfromSid: String?, ltoSid: String?, fromPath: String?, displayName: String?): List<TransferObject>

    @Query("SELECT * FROM transferobject where toSid = :ltoSid AND state = :state order by timestamp desc")
    fun queryByToSidAndState(ltoSid: String?, state: Int): List<TransferObject>

    @Query("DELETE FROM transferobject where id IN (:ids)")
    fun deleteByIds(ids: List<Long>)
}
