/*
 * Contract for appending the translations found in a raw response to a MultiTransResult.
 */
package com.elvino.transfer.feature.translate.translator.iterface.multi

import com.elvino.transfer.feature.translate.translator.multi.MultiTransResult

interface IMultiParser {
    fun parse(sourceStr: String, result: MultiTransResult)
}
