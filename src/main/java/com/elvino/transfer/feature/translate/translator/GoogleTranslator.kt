/*
 * Translates text by fetching a token, building a request URL that carries a value computed from
 * the source text and that token, downloading the response and handing it to the injected parser.
 * One TransResult is passed through fetchData and parseData, and it collects the status code and
 * message of each attempt. The caller therefore sees whatever the last attempt recorded.
 */
package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.iterface.IDataParser
import com.elvino.transfer.feature.translate.translator.iterface.ITranslator
import com.elvino.transfer.feature.translate.translator.js.JsUtils
import com.elvino.transfer.feature.translate.translator.model.TranslateData
import com.elvino.transfer.feature.translate.translator.respo.REQUEST_EXCEPTION_CODE
import com.elvino.transfer.feature.translate.translator.respo.doGetRequest
import java.io.IOException
import java.net.URLEncoder

/** The IDE inspection that the blocking network calls below are suppressed for. */
const val Suppress_BlockingMethodInNonBlockingContext = "BlockingMethodInNonBlockingContext"

class GoogleTranslator(private val hostUrl: String = GOOGLE_TRANSLATE_GLOBAL,
                       private val suffix: String = URL_SUFFIX,
                       private val parser: IDataParser)
    : ITranslator {

    companion object {
        const val TAG = "GoogleTranslator"

        const val GOOGLE_TRANSLATE_GLOBAL = "https://translate.google.com"
        const val GOOGLE_TRANSLATE_CN = "https://translate.google.cn"
        const val URL_SUFFIX = ""
    }

    @Suppress(Suppress_BlockingMethodInNonBlockingContext)
    override suspend fun translate(data: TranslateData): TransResult {
        var result: TransResult = TransResult(TransResult.CHANNEL_GOOGLE, data.fromLanguage, data.toLanguage)
        result.word = WordDict(data.source)
        // Up to five attempts are made. A missing token, a 403, or any other failure that leaves
        // the body empty moves on to the next attempt. A non-empty body is parsed and ends the
        // loop.
        for (index in 0..4) {
            val token = fetchToken()
            if (token.isNullOrEmpty()) {
                // statusCode keeps whatever the previous attempt set, or CHANNEL_CACHE (-1) on the
                // first attempt.
                result.result = "fetch token fail"
                continue
            }
            val url = generateUrl(data, token)
            // fetchData writes the status code and any error message straight into result, and the
            // 403 check below reads them from there.
            val json = fetchData(url, result = result)
            if (result.statusCode == 403) continue

            if ((!json.isNullOrEmpty())) {
                parseData(json, result)
                break
            }
        }
        return result
    }

    /**
     * Every language pair is accepted.
     */
    override fun isSupport(source: String, target: String): Boolean {
        return true
    }

    @Suppress(Suppress_BlockingMethodInNonBlockingContext)
    private fun fetchData(url: String, result: TransResult): String? {
        var json: String? = null
        try {
            val resp = doGetRequest(url)
            val httpCode = resp.code()
            result.statusCode = httpCode
            if (httpCode == 200) {
                json = resp.body()?.string()
            } else {
                result.result = resp.message()
                // Closes the unread body so the response is released.
                resp.body()?.close()
            }
        } catch (e: IOException) {
            result.statusCode = REQUEST_EXCEPTION_CODE
            result.result = e.message
        }
        return json
    }

    override val channel: Int
        get() = TransResult.CHANNEL_GOOGLE // = 1 // 1: google      2: 微软

    private fun generateUrl(data: TranslateData, token: String): String {
        // tk depends on both the source text and the token, so the URL has to be rebuilt for every
        // new token.
        val tk = JsUtils.funTK(data.source, token)
        val sb = StringBuilder(hostUrl + suffix)
        sb.append("")
        sb.append("$tk")
        sb.append("")
        // The source text is URL-encoded as UTF-8, so spaces and non-ASCII characters survive in
        // the URL.
        sb.append(URLEncoder.encode(data.source, "UTF-8"))
        sb.append("")
        sb.append(data.toLanguage)
        return sb.toString()
    }

    /**
     * The parser fills result in place, and nothing is returned.
     */
    override fun parseData(data: String, result: TransResult) {
        parser.parse(data, result)
    }


}
