/*
 * Handles results for single translations: a success clears a shared error counter, and
 * shouldMoveNext answers false for every result, so the chain returns the first supported
 * translator's result.
 */
package com.elvino.transfer.feature.translate.translator.handler

import com.elvino.transfer.feature.translate.translator.TransResult
import com.elvino.transfer.feature.translate.translator.iterface.IResultHandler
import com.elvino.transfer.feature.translate.translator.iterface.ITranslator

class TranslateResultHandler : IResultHandler {

    companion object {
        const val TAG = "TranslatorHandler"
        /**
         * Shared by all instances; here only isSuc writes it, resetting it to 0.
         */
        private var sErrorCount = 0
        const val MAX_ERR_COUNT = 8
    }

    override fun isSuc(result: TransResult): Boolean {
        if (result.isStatusCodeSuc) {
            sErrorCount = 0
            return true
        }
        return false
    }

    override fun shouldMoveNext(result: TransResult, translator: ITranslator?): Boolean {

        if (result.isStatusCodeSuc) return false

        return false
    }

    private fun sendErrMsg() {
        //TODO 发送错误报告
    }

    private fun saveCurChannel(channel: Int) {
        //TODO 保存当前channel

    }
}
