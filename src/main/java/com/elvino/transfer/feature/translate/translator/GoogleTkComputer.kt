/*
 * Obtains a token by downloading the translate page and cutting a substring out of its source,
 * caching it in sToken so a later failed fetch still returns the last good value. fetchToken sends
 * one analytics event before the request and one after it with the HTTP code and token, and
 * loopToken hands out entries of a fixed key list in turn.
 */
package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.js.RegularUtil
import com.elvino.transfer.feature.translate.translator.respo.doGetRequest
import app.base.common.stats.event.api.newEvent
import java.util.Locale

var SUB_START: Int = 5
var SUB_END_OFFSET: Int = 2
var KEY_TKK = ""
var KEY_TKK_MATCHER = ""
private var sToken: String? = null
var RETRY_CODE = 403
private var tokenKeyIndex = 0
var cur_token_key_list = listOf("","","")

fun fetchToken(): String? {
    var reportedToken: String
    var httpCode: Int = -1
    try {
        newEvent("google_subtitle_translate").put("act", "fetch_token").send()
        var resp = doGetRequest(getGoogleUrl())
        httpCode = resp.code()
        if (httpCode == 200) {
            resp.body()?.string()?.let {
                // sToken is replaced only on a 200 response, and a null from findToken clears it.
                sToken = findToken(it)
            }
        } else {
            resp.body()?.close()
        }
    }catch (e: Exception) {}
    finally {
        // httpCode stays -1 when the request throws before a response arrives, and the result is
        // reported as empty when no token is cached.
        reportedToken = sToken ?: ""
        newEvent("google_subtitle_translate")
            .put("act", "fetch_token_result")
            .put("reason", "$httpCode")
            .put("result", reportedToken)
            .send()
    }
    return sToken
}

fun findToken(sourceCode: String): String? {
    var token: String? = null
    if (sourceCode.indexOf(KEY_TKK) > -1) {
        val function = RegularUtil.findMatchString(sourceCode, KEY_TKK_MATCHER)
        if (function != null) {
            // Drops SUB_START characters at the front and SUB_END_OFFSET at the end: with the
            // defaults a 20-character match keeps indices 5 to 17. A match shorter than 7
            // characters throws, and fetchToken catches that.
            token = function.substring(SUB_START, function.length - SUB_END_OFFSET)
        }
    }
    return token
}

fun getGoogleUrl(): String {
    var url = "https://translate.google.com"
    val country = Locale.getDefault().country
    // With no country code in the default locale, the .com host is kept.
    if (!country.isNullOrEmpty()) {
        val language = country.uppercase(Locale.US)
        if (language.contains("")) {
            url = "https://translate.google.cn"
        }
    }
    return url
}

fun loopToken(): String? {
    return if (cur_token_key_list.isNotEmpty()) {
        // Round-robin over the list: with three entries, successive calls return indices 0, 1, 2,
        // 0 and so on.
        cur_token_key_list[tokenKeyIndex % (cur_token_key_list.size)].also {
            tokenKeyIndex += 1
        }
    } else null
}
