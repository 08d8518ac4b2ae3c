/*
 * Contract for one translation channel: it reports whether a language pair is supported, parses a
 * raw response into a TransResult, and translates a TranslateData as a suspend call.
 */
package com.elvino.transfer.feature.translate.translator.iterface

import com.elvino.transfer.feature.translate.translator.TransResult
import com.elvino.transfer.feature.translate.translator.model.TranslateData

interface ITranslator {
    companion object{
        const val RETRY_COUNT = 5
    }

    val channel: Int
    fun isSupport(sourceLan: String, targetLan: String): Boolean
    fun parseData(sourceStr: String, result: TransResult)

    suspend fun translate(data: TranslateData): TransResult
}
