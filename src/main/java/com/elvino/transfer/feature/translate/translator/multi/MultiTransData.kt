/*
 * Input for one batch translation: language pair and the texts to translate.
 */
package com.elvino.transfer.feature.translate.translator.multi

data class MultiTransData(
    val fromLang: String,
    val toLang: String,
    val sourceData: MutableList<String>,
    var fromPkgName: String
)
