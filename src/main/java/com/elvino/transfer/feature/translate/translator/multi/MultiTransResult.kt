/*
 * Collects the translated strings of a batch, plus the latest HTTP status and error message, which
 * translators overwrite on each attempt.
 */
package com.elvino.transfer.feature.translate.translator.multi

import com.elvino.transfer.feature.translate.translator.respo.REQUEST_EXCEPTION_CODE

data class MultiTransResult(
    val channel: Int,
    val fromLang: String,
    val toLang: String
) {
    var costTime: Long = 0
    /**
     * Stays -1 until a request records a status.
     */
    var statusCode: Int = -1
    var errorMsg: String? = null
    var result: ArrayList<String> = arrayListOf()

    val isNetworkErr: Boolean
        get() = statusCode == REQUEST_EXCEPTION_CODE

    val isStatusCodeSuc: Boolean
        get() = statusCode == 200

    /**
     * Needs both a 200 status and at least one translated string, so a cleared partial result
     * reads as failed.
     */
    val isTranslateSuc: Boolean
        get() = (isStatusCodeSuc && result.isNotEmpty())
}
