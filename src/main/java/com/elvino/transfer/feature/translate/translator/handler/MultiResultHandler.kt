/*
 * Decides after each failed multi-translation whether the chain should switch to the next
 * translator. It uses an error counter that the companion object shares across all instances, and
 * a success resets that counter.
 */
package com.elvino.transfer.feature.translate.translator.handler

import com.elvino.transfer.feature.translate.translator.iterface.multi.IMultiResultHandler
import com.elvino.transfer.feature.translate.translator.iterface.multi.IMultiTranslator
import com.elvino.transfer.feature.translate.translator.multi.MultiTransResult
import com.elvino.transfer.feature.translate.translator.respo.isIrrevisibleError

class MultiResultHandler : IMultiResultHandler {

    companion object {
        const val TAG = "TranslatorHandler"
        private var sErrorCount = 0
        const val MAX_ERR_COUNT = 8
    }

    override fun isSuc(result: MultiTransResult): Boolean {
        if (result.isStatusCodeSuc) {
            sErrorCount = 0
            return true
        }
        return false
    }

    override fun shouldMoveNext(result: MultiTransResult, translator: IMultiTranslator?): Boolean {

        if (result.isStatusCodeSuc) return false

        // Recoverable errors stay on the current translator until eight non-network failures pile
        // up; irreversible errors or a full counter move on only when a next translator exists.
        if ((!isIrrevisibleError(result.statusCode) && sErrorCount < MAX_ERR_COUNT) || translator == null) {
            // At the end of the chain with a full counter, the report hook runs and counting
            // restarts.
            if (sErrorCount >= MAX_ERR_COUNT && translator == null) {
                sendErrMsg()
                sErrorCount = 0
                return false
            } else {
                // Network errors are not counted. At count 7, a non-network error makes 8; the
                // next such failure with a following translator resets the count and returns true.
                if (!result.isNetworkErr)
                    sErrorCount++
            }
            return false
        } else {
            sErrorCount = 0
            saveCurChannel(translator.getChannel())
            return true
        }
    }

    private fun sendErrMsg() {
        //TODO 发送错误报告
    }

    private fun saveCurChannel(channel: Int) {
        //TODO 保存当前channel

    }
}
