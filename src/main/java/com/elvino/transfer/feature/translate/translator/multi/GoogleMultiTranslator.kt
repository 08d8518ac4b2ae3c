/*
 * Translates a batch of strings through the Google multi-text endpoint. handleTranslate splits the
 * source list into chunks with TranslateModelUtils, and sends each chunk through
 * handleSingleTranslate. That method picks a token, builds the URL with a tk value from
 * JsUtils.funTK, posts the texts as repeated q form fields and hands a 200 body to
 * GoogleMultiParser. All steps write into one shared MultiTransResult, and later steps read its
 * statusCode to decide whether to try another key. defaultTranslate is a simpler path that sends
 * the whole list in one request with a freshly fetched token.
 */
package com.elvino.transfer.feature.translate.translator.multi

import android.os.SystemClock
import com.elvino.transfer.feature.translate.translator.CHANNEL_MULTI_GOOGLE
import com.elvino.transfer.feature.translate.translator.cur_token_key_list
import com.elvino.transfer.feature.translate.translator.fetchToken
import com.elvino.transfer.feature.translate.translator.loopToken
import com.elvino.transfer.feature.translate.translator.iterface.multi.IMultiTranslator
import com.elvino.transfer.feature.translate.translator.js.JsUtils
import com.elvino.transfer.feature.translate.translator.respo.REQUEST_EXCEPTION_CODE
import com.elvino.transfer.feature.translate.translator.respo.googleMulti
import com.elvino.transfer.feature.translate.translator.utils.TranslateModelUtils
import kotlinx.coroutines.delay
import okhttp3.FormBody
import java.io.IOException

/**
 * translateMaxCount is passed to the chunking helper as the per-chunk limit, and defaults to
 * SINGLE_TRANSLATE_TEXT_LENGTH.
 */
class GoogleMultiTranslator(var translateMaxCount: Int = SINGLE_TRANSLATE_TEXT_LENGTH) : IMultiTranslator {

    companion object {
        const val TAG = "GoogleMultiTranslator"
        const val GOOGLE_MULTI_BASE_URL = "https://translate.googleapis.com"
        /**
         * Attempts per chunk in handleTranslate and total attempts in defaultTranslate; with 2, a
         * failed chunk gets one retry after a one-second pause.
         */
        const val RETRY_COUNT = 2
        const val URL_SUFFIX =
            "/translate_a/t?anno=3&client=wt_lib&format=html&v=1&key&logld=vTE_20200210_00&sl=auto&hl=zh-CN&sp=nmt&tc=2&sr=1&mode=1"

        const val SINGLE_TRANSLATE_TEXT_LENGTH = 9000
    }

    override fun getChannel(): Int {
        return CHANNEL_MULTI_GOOGLE
    }

    /**
     * Every language pair is accepted without checking source or target.
     */
    override fun isSupport(source: String, target: String): Boolean {
        return true
    }

    override suspend fun translate(data: MultiTransData): MultiTransResult {
        return handleTranslate(data)
    }

    /**
     * Chunks are tried in order, and a chunk that fails both attempts does not stop the later
     * ones. Unless every chunk succeeds, the accumulated translations are cleared, so callers get
     * all or none. Example: 3 chunks with 2 successes return an empty result list, while
     * statusCode and errorMsg keep the values from the last attempt.
     */
    suspend fun handleTranslate(data: MultiTransData): MultiTransResult {
        val result = MultiTransResult(getChannel(), data.fromLang, data.toLang)
        val translateList = TranslateModelUtils.getNewTranslateList(data.sourceData, translateMaxCount)
        val translateSize = translateList.size
        var successItemCount = 0
        translateList.forEach {
            for (i in 1..RETRY_COUNT) {
                if (handleSingleTranslate(it.charCount, it.translateList, data.toLang, result)) {
                    successItemCount++
                    break
                } else {
                    // The coroutine suspends here even after the final failed attempt.
                    delay(1000)
                }
            }
        }
        if (successItemCount != translateSize) {
            result.result.clear()
        }
        return result
    }

    /**
     * 返回 true 表示翻译成功；获取token失败或请求失败返回 false
     */
    private fun handleSingleTranslate(
        charCount: Int,
        textList: MutableList<String>,
        toLang: String?,
        result: MultiTransResult
    ): Boolean {
        // keyIndex runs from 0 to length. Indices below the cached key count use loopToken, and
        // the last pass uses fetchToken, so a chunk makes at most length+1 requests. With 2 cached
        // keys the order is loop, loop, fetch.
        var keyIndex = 0
        val length = cur_token_key_list.size
        // 依次尝试已缓存的 key，用尽后再获取新 token
        while (keyIndex <= length) {
            val beginTime = SystemClock.elapsedRealtime()
            val token: String? = if (keyIndex < cur_token_key_list.size) {
                loopToken()
            } else {
                fetchToken()
            }
            if (token.isNullOrBlank()) {
                result.errorMsg = "fetch token fail"
                return false
            }
            val url = generateUrl(textList, toLang, token)
            val data = fetchData(url, result, textList) ?: ""
            statTranslate(getChannel(), SystemClock.elapsedRealtime() - beginTime, result.fromLang, result.toLang, charCount, result.statusCode,
                result.errorMsg, token)
            // A non-empty body counts as success only if parsing throws nothing; a parse failure
            // returns false without trying another key.
            if (data.isNotEmpty()) {
                return try {
                    parseData(data, result)
                    true
                } catch (e: Exception) {
                    false
                }
            }
            // Only a status in 400..499 moves on to the next key, and only until the fetched-token
            // pass; any other failure ends this attempt.
            if (result.statusCode in 400..499) {
                if (keyIndex != length) {
                    keyIndex++
                    continue
                }
            }
            return false
        }
        return false
    }

    /**
     * Sends the whole source list in one request without chunking. Each attempt fetches a new
     * token, and a missing token or a 403 skips to the next attempt. Unlike handleSingleTranslate,
     * this path lets an exception from parseData reach the caller.
     */
    suspend fun defaultTranslate(data: MultiTransData): MultiTransResult {
        val result = MultiTransResult(getChannel(), data.fromLang, data.toLang)
        for (i in 1..RETRY_COUNT) {
            val token = fetchToken()
            if (token.isNullOrEmpty()) {
                result.errorMsg = "fetch token fail"
                continue
            }
            val url = generateUrl(data.sourceData, data.toLang, token)
            val encryptData = fetchData(url, result, data.sourceData)
            if (result.statusCode == 403) {
                continue
            }
            if (!encryptData.isNullOrEmpty()) {
                parseData(encryptData, result)
                return result
            }
        }
        return result
    }

    /**
     * tk is computed over all texts joined with no separator, while the texts themselves travel in
     * the form body that fetchData builds.
     */
    private fun generateUrl(textList: MutableList<String>, toLang: String?, token: String): String {
        var query = ""
        textList.forEach {
            query += it
        }
        val v = JsUtils.funTK(query, token)
        query = v.trim()
        return "${GOOGLE_MULTI_BASE_URL}${URL_SUFFIX}&tk=${query}&tl=${toLang}"
    }

    /**
     * Every response records its HTTP status in result, and only a 200 returns the body. Other
     * statuses store the message, close the body and return null. An IOException is not rethrown;
     * it sets REQUEST_EXCEPTION_CODE and its message.
     */
    private fun fetchData(
        url: String, result: MultiTransResult, textList: MutableList<String>
    ): String? {
        try {
            val formBuilder = FormBody.Builder()
            textList.forEach {
                formBuilder.add("q", it)
            }
            val response = googleMulti(url, formBuilder.build())
            val statusCode = response.code()
            result.statusCode = statusCode
            if (statusCode == 200) {
                return response.body()?.string()
            }
            result.errorMsg = response.message()
            response.body()?.close()
        } catch (e: IOException) {
            result.statusCode = REQUEST_EXCEPTION_CODE
            result.errorMsg = e.message
        }
        return null
    }


    override fun parseData(data: String, result: MultiTransResult) {
        GoogleMultiParser().parse(data, result)
    }
}
