/*
 * Sets and reads shared settings: the token-key matching parameters, a retry code and the current
 * token key list.
 */
package com.elvino.transfer.feature.translate.translator

object TranslatorSetting {

    fun fetchGoogleTokenKeySetting(
        tkk: String,
        tkkMatcher: String,
        subStart: Int,
        subEndOffSet: Int
    ) {
        // Empty strings and negative numbers are ignored and the earlier value is kept; for
        // example, subStart = -1 leaves SUB_START unchanged.
        if (tkk.isNotEmpty()) KEY_TKK = tkk
        if (tkkMatcher.isNotEmpty()) KEY_TKK_MATCHER = tkkMatcher
        if (subStart >= 0) SUB_START = subStart
        if (subEndOffSet >= 0) SUB_END_OFFSET = subEndOffSet
    }

    fun curRetryCode() = RETRY_CODE

    fun retryCode(code: Int) {
        RETRY_CODE = code
    }

    fun curTokenKeyList(): List<String> = cur_token_key_list

    fun updateGoogleTokenKey(tokenKeyList: List<String>) {
        cur_token_key_list = tokenKeyList
    }


}
