/*
 * Room data access for translate_content_model: insert-or-replace, lookup and delete by id, a row
 * count, and trimming of the oldest rows by timestamp.
 */
package app.player.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elvino.transfer.feature.player.ui.model.TranslateContentModel

@Dao
interface TranslateContentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContent(translateContent: TranslateContentModel): Long

    @Query("SELECT * FROM translate_content_model WHERE id = :id")
    suspend fun findContentById(id: String): TranslateContentModel?

    @Query("SELECT COUNT(*) FROM translate_content_model")
    suspend fun countContents(): Int

    @Query("DELETE FROM translate_content_model WHERE id = :id")
    suspend fun deleteContentById(id: String)

    /**
     * Removes every row whose timestamp is among the deleteCount smallest, so ties on one of those
     * timestamps can remove more rows than deleteCount.
     */
    @Query("DELETE FROM translate_content_model WHERE timestamp IN (SELECT timestamp FROM translate_content_model ORDER BY timestamp ASC LIMIT :deleteCount)")
    suspend fun deleteOldestContents(deleteCount: String)
}
