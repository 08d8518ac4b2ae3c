/*
 * Room row in translate_language_model, keyed by languageCode, with two display names and a
 * timestamp, all defaulted.
 */
package com.elvino.transfer.feature.player.ui.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "translate_language_model")
data class LanguageModel(
    @PrimaryKey var languageCode: String = "",
    var languageName: String = "",
    var languageLocalName: String = "",
    var timestamp: Long = 0
)
