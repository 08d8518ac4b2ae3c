/*
 * A mutable record of a subtitle language, with its ISO 639 code and availability flags.
 */
package com.elvino.transfer.feature.subtitle.language

data class SubLanguage(
    var idSubLanguage: String,
    var iso639:String,
    var languageName: String,
    var uploadEnabled: Boolean,
    var webEnabled: Boolean
)
