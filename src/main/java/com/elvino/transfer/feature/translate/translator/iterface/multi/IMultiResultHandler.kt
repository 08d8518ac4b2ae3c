/*
 * Batch counterpart of the single-result handler: it judges whether a MultiTransResult succeeded
 * and whether to switch to another IMultiTranslator.
 */
package com.elvino.transfer.feature.translate.translator.iterface.multi

import com.elvino.transfer.feature.translate.translator.multi.MultiTransResult

interface IMultiResultHandler {
    /**
     * 成功
     */
    fun isSuc(result: MultiTransResult): Boolean
    /**
     * 是否移到下一个
     */
    fun shouldMoveNext(result: MultiTransResult, translator: IMultiTranslator?): Boolean
}
