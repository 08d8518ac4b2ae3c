/*
 * Room data access for the translate_language_model table, reading one row by languageCode or all
 * rows newest first by timestamp.
 */
package app.player.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elvino.transfer.feature.player.ui.model.LanguageModel

@Dao
interface LanguageDao {
    @Query("SELECT * FROM translate_language_model WHERE languageCode = :languageCode")
    suspend fun findLanguageByCode(languageCode: String): LanguageModel?;
    /**
     * On a key conflict the existing row is replaced, and the returned Long is the inserted row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLanguage(language: LanguageModel): Long


    @Query("SELECT * FROM translate_language_model ORDER BY timestamp DESC")
    suspend fun getAllLanguages(): List<LanguageModel>
}
