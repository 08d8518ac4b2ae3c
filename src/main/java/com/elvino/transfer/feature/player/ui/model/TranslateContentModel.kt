/*
 * Room row in translate_content_model, keyed by id. It stores translateLangMap as a single JSON
 * column through SubtitleTranslateConverter, along with a timestamp.
 */
package com.elvino.transfer.feature.player.ui.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity(tableName = "translate_content_model")
@TypeConverters(SubtitleTranslateConverter::class)
data class TranslateContentModel(
    @PrimaryKey var id: String = "",
    var translateLangMap: HashMap<String, @JvmSuppressWildcards List<String>> = HashMap(),
    var timestamp: Long = 0
)
