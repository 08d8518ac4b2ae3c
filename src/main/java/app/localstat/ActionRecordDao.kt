/*
 * Reads one ActionRecord by its action key and writes records back.
 */
package app.localstat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ActionRecordDao {
    /**
     * Returns null when no row has this action; insert below uses REPLACE, so writing an existing
     * key overwrites that row.
     */
    @Query("SELECT * FROM ActionRecord WHERE `action` = :action")
    fun queryByAction(action: String): ActionRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: ActionRecord)
}
