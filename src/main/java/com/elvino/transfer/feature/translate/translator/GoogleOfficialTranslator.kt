/*
 * Translates through a keyed call made by googleOfficial and parses the reply with the injected
 * parser. It accepts every language pair and attaches a WordDict of the source text to each
 * result. It returns that result unfilled when the key is empty. Requests repeat up to five times
 * until a non-empty body arrives, and fetchData records status and error text on the result.
 */
package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.iterface.IDataParser
import com.elvino.transfer.feature.translate.translator.iterface.ITranslator
import com.elvino.transfer.feature.translate.translator.model.TranslateData
import com.elvino.transfer.feature.translate.translator.respo.REQUEST_EXCEPTION_CODE
import com.elvino.transfer.feature.translate.translator.respo.googleOfficial

import java.io.IOException

class GoogleOfficialTranslator(val mKey: String, val mParser: IDataParser) : ITranslator {
    override fun parseData(data: String, result: TransResult) {
        mParser.parse(data,result)
    }

    override val channel: Int
        get() = TransResult.CHANNEL_GOOGLE_OFFICIAL

    /**
     * Status 200 yields the body text. Another code stores the status message and closes the body,
     * and an IOException stores REQUEST_EXCEPTION_CODE with its message; both of these paths
     * return null.
     */
    private fun fetchData(source: String, target: String, result: TransResult): String? {
        return try {
            val response = googleOfficial(GOOGLE_OFFICIAL_URL,mKey,source,target)

            val code = response.code()
            result.statusCode = code
            if (code == 200) {
                if (null != response.body()) return response.body()?.string()
            } else {
                result.result =  response.message()
                response.body()?.close()
            }
            null
        } catch (e: IOException) {
            result.statusCode = REQUEST_EXCEPTION_CODE
            result.result = e.message
            null
        }
    }


    override fun isSupport(source: String, target: String): Boolean {
        return true
    }

    override suspend fun translate(data: TranslateData): TransResult {
        val result = TransResult(channel, data.fromLanguage, data.toLanguage)
        val wordDict = WordDict(data.source)
        // The WordDict is set before the key check, so even the early return carries it.
        result.word = (wordDict)
        if (mKey.isEmpty()) return result
        for (i in 1..5) {
            val response = fetchData(
                data.source, data.toLanguage,result
            )
            if (response != null && response.isNotEmpty()) {
                parseData(response,result)
                break
            }
        }
        return result
    }

    companion object {
        const val TAG = "GoogleOfficialTranslator"
        const val GOOGLE_OFFICIAL_URL  = "https://translation.googleapis.com/language/translate/v2"
    }
}
