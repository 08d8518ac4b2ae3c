/*
 * Holds one translation outcome: channel, languages, looked-up word, text or error message, and
 * status code, which the translators fill in step by step.
 */
package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.respo.REQUEST_EXCEPTION_CODE

data class TransResult(
        val channel: Int, //1: google      2: 微软
        var sourceLan: String,
        val targetLan: String) {
    /**
     * These members are declared in the body rather than the primary constructor, so equals,
     * hashCode and toString ignore them.
     */
    var word: WordDict? = null
    var result: String? = null
    /**
     * Starts at CHANNEL_CACHE (-1), so a result no request has touched counts neither as a success
     * nor as a network error.
     */
    var statusCode: Int = CHANNEL_CACHE

    constructor(channel: Int, sourceLan: String, targetLan: String, statusCode: Int, result: String?
    ) : this(channel, sourceLan, targetLan) {
        this.statusCode = statusCode
        this.result = result
    }

    companion object {
        const val CHANNEL_GOOGLE = 1
        const val CHANNEL_BING = 2
        const val CHANNEL_GOOGLE_OFFICIAL = 3
        const val CHANNEL_BING_OFFICIAL = 4
        const val CHANNEL_CACHE = -1
    }

    val isNetworkErr: Boolean get() = (statusCode == REQUEST_EXCEPTION_CODE)
    val isStatusCodeSuc: Boolean get() = (statusCode == 200)
    /**
     * Success needs both a 200 status and non-empty text, so a 200 with an empty body still counts
     * as failed.
     */
    val isTranslateSuc: Boolean get() = (isStatusCodeSuc && !result.isNullOrEmpty())
    fun isWord(): Boolean = word?.mWordDef?.isNotEmpty() == true
}
