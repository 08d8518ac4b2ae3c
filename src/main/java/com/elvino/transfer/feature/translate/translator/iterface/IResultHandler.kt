/*
 * Contract that decides whether a TransResult counts as a success and whether to move on to
 * another ITranslator.
 */
package com.elvino.transfer.feature.translate.translator.iterface

import com.elvino.transfer.feature.translate.translator.TransResult

interface IResultHandler {
    /**
     * 成功
     */
    fun isSuc(result: TransResult): Boolean
    /**
     * 是否移到下一个
     */
    fun shouldMoveNext(result: TransResult, translator: ITranslator?): Boolean
}
