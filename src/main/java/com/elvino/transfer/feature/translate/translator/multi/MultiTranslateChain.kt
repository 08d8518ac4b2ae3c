/*
 * Sends a translation request through an ordered list of translators and returns the first
 * acceptable result, or an internal-logic error result when no translator produced one. process
 * uses lineProcess, which scans the whole list from the start. originProcess starts at curIndex
 * instead. If the translator there does not support the language pair, it resets curIndex to the
 * GoogleMultiTranslator's position, or 0 when there is none, and asks resultHandler whether to
 * stop or move on.
 */
package com.elvino.transfer.feature.translate.translator.multi

import com.elvino.transfer.feature.translate.translator.iterface.multi.IMultiResultHandler
import com.elvino.transfer.feature.translate.translator.iterface.multi.IMultiTranslator
import com.elvino.transfer.feature.translate.translator.respo.ERROR_CODE_INTERNAL_LOGIC

class MultiTranslateChain(
    val translatorList: List<IMultiTranslator>,
    var curIndex: Int,
    val resultHandler: IMultiResultHandler
) {
    private fun findGoogleIndex(): Int {
        val index = translatorList.indexOfFirst { it is GoogleMultiTranslator }
        return if (index >= 0) index else 0
    }

    /**
     * Builds a failure result with ERROR_CODE_INTERNAL_LOGIC, returned only when no translator
     * gave back a result object.
     */
    private fun getError(data: MultiTransData): MultiTransResult {
        return MultiTransResult(1, data.fromLang, data.toLang).also {
            it.statusCode = ERROR_CODE_INTERNAL_LOGIC
        }
    }

    suspend fun lineProcess(data: MultiTransData): MultiTransResult {
        var lastResult: MultiTransResult? = null
        for (translator in translatorList) {
            if (translator.isSupport(data.fromLang, data.toLang)) {
                lastResult = translator.translate(data)
                // A null or empty result keeps the search going. If nothing succeeds, the last
                // supported translator's result is returned.
                if (lastResult?.result?.isNotEmpty() == true) {
                    break
                }
            }
        }
        return lastResult ?: getError(data)
    }

    suspend fun originProcess(data: MultiTransData): MultiTransResult {
        if (curIndex in translatorList.indices) {
            if (!translatorList[curIndex].isSupport(data.fromLang, data.toLang)) {
                curIndex = findGoogleIndex()
            }
        }
        var result: MultiTransResult? = null
        for (index in curIndex until translatorList.size) {
            val translator = translatorList[index]
            val nextTranslator = translatorList.getOrNull(index + 1)
            if (translator.isSupport(data.fromLang, data.toLang)) {
                result = translator.translate(data)
                if (resultHandler.isSuc(result)) {
                    return result
                } else if (!resultHandler.shouldMoveNext(result, nextTranslator)) {
                    return result
                }
            }
        }
        return result ?: getError(data)
    }

    suspend fun process(data: MultiTransData): MultiTransResult {
        return lineProcess(data)
    }

}
