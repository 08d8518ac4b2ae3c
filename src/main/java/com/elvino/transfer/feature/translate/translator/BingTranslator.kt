/*
 * Posts the source text as a form to a translation endpoint and hands the reply to the injected
 * parser. isSupport must run first, because it resolves the target through bingSupportMap into
 * mBingTargetLan; without that, translate returns the empty result. Each request is tried up to
 * five times until a non-empty body arrives, and fetchData records the status code and error text
 * on the shared TransResult.
 */
package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.iterface.IDataParser
import com.elvino.transfer.feature.translate.translator.iterface.ITranslator
import com.elvino.transfer.feature.translate.translator.model.TranslateData
import com.elvino.transfer.feature.translate.translator.respo.REQUEST_EXCEPTION_CODE
import com.elvino.transfer.feature.translate.translator.respo.doPostRequest

import okhttp3.FormBody

import java.io.IOException

class BingTranslator(val url: String = BING_TRANS_URL,val mParser: IDataParser) : ITranslator {
    // Bing language code of the target, resolved in isSupport
    lateinit var mBingTargetLan: String
    override val channel: Int
        get() = TransResult.CHANNEL_BING

    /**
     * 网络请求
     * @return 请求结果
     */
    private fun fetchData(formBody: FormBody, result: TransResult): String? {
        // Only HTTP 200 returns the body. Any other code stores the status message in
        // result.result, and an IOException stores REQUEST_EXCEPTION_CODE with its message; both
        // of these paths return null.
        try {
            val response = doPostRequest(url, formBody)

            val code = response.code()
            result.statusCode = code
            if (code == 200) {
                if (null != response.body()) return response.body()?.string()
            } else {
                result.result =  response.message()
                response.close()
            }
        } catch (e: IOException) {
            result.statusCode = REQUEST_EXCEPTION_CODE
            result.result = e.message
        }
        return null
    }

    override fun parseData(data: String, result: TransResult) {
        mParser.parse(data,result)
    }

    override suspend fun translate(data: TranslateData): TransResult {
        val result = TransResult(channel, data.fromLanguage, data.toLanguage)
        if (!this::mBingTargetLan.isInitialized) return result
        // Attempts stop at the first non-empty body. If all five fail, result keeps the status and
        // message from the last attempt.
        for (i in 1..5) {
            val builder = FormBody.Builder()
            builder.add("text", data.source)
            builder.add("to", mBingTargetLan)
            builder.add("fromLang", "auto-detect")
            val formBody = builder.build()
            val response = fetchData(formBody,result)?:""
            if (response.isNotEmpty()) {
                parseData(response, result = result)
                break
            }
        }
        return result
    }

    override fun isSupport(source: String, target: String): Boolean {
        val lan = bingSupportMap[target]
        if (lan.isNullOrEmpty()) return false
        // This is overwritten by every accepted target, so translate uses the most recently
        // accepted one. A rejected target leaves the previous value in place.
        mBingTargetLan = lan
        return true
    }

    companion object {
        const val TAG = "BingTranslator"
        const val BING_TRANS_URL = "https://cn.bing.com/ttranslatev3"
    }
}
