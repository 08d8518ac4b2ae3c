/*
 * Runs a translation through an ordered list of translators, starting at curIndex and asking the
 * optional handler after each attempt whether to stop or try the next one. curIndex is kept
 * between calls, so a jump to the Google entry also affects later calls.
 */
package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.iterface.IResultHandler
import com.elvino.transfer.feature.translate.translator.iterface.ITranslator
import com.elvino.transfer.feature.translate.translator.model.TranslateData
import com.elvino.transfer.feature.translate.translator.respo.ERROR_CODE_INTERNAL_LOGIC

class TranslateProcessChain(
    val chains: List<ITranslator>,
    var curIndex: Int,
    val handler: IResultHandler?
) {

    /**
     * Returns 0 when the list holds no GoogleTranslator.
     */
    private fun findGoogleIndex(): Int {
        chains.forEachIndexed { index, translator ->
            if (translator is GoogleTranslator) {
                return index
            }
        }
        return 0
    }

    suspend fun process(data: TranslateData): TransResult {
        if (curIndex in chains.indices && !chains[curIndex].isSupport(
                data.fromLanguage,
                data.toLanguage
            )
        ) { //当前api不支持，则从谷歌api开始
            curIndex = findGoogleIndex()
        }
        var result: TransResult? = null
        // Entries that do not support the language pair are skipped; with no handler, every
        // supported entry is tried and the last result wins.
        for (index in curIndex until chains.size) {
            val translator = chains[index]
            // This is the next entry in the list, even if that entry does not support the pair.
            val nextTranslator = if (index + 1 < chains.size) {
                chains[index + 1]
            } else
                null
            if (translator.isSupport(data.fromLanguage, data.toLanguage)) {
                translator.translate(data).also { transResult ->
                    result = transResult
                }.let {
                    if (handler != null) {
                        if (handler.isSuc(it)) {
                            return@process it  //这里直接返回,不用保存
                        }
                        if (!handler.shouldMoveNext(it, nextTranslator)) {
                            return@process it
                        }
                    }
                }
            }

        }

        // If no entry translated at all, a Google-channel result marked with the internal-logic
        // error code is returned.
        return result ?: TransResult(TransResult.CHANNEL_GOOGLE, data.fromLanguage, data.toLanguage)
            .apply {
                statusCode = ERROR_CODE_INTERNAL_LOGIC
            }
    }
}
