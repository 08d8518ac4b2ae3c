/*
 * Translates a list of strings through a Bing HTTP endpoint. handleTranslate splits the source
 * into batches capped by translateMaxCount characters. Each batch is posted as a JSON array
 * through fetchData, and the response is parsed into the shared result list. If any batch fails,
 * the whole run is cleared and repeated. isSupport must run first on the same instance, because it
 * sets the target language code that fetchData puts into the URL. Status code and error message on
 * the result always reflect the latest request.
 */
package com.elvino.transfer.feature.translate.translator.multi

import android.os.SystemClock
import app.common.util.delayCoroutine
import com.google.gson.Gson
import com.elvino.transfer.feature.translate.translator.CHANNEL_MULTI_BING
import com.elvino.transfer.feature.translate.translator.bingSupportMap
import com.elvino.transfer.feature.translate.translator.iterface.multi.IMultiTranslator
import com.elvino.transfer.feature.translate.translator.respo.REQUEST_EXCEPTION_CODE
import com.elvino.transfer.feature.translate.translator.respo.BingMulti
import com.elvino.transfer.feature.translate.translator.utils.TranslateModelUtils
import java.io.IOException

class BingMultiTranslator(private var translateMaxCount: Int = SINGLE_TRANSLATE_TEXT_LENGTH) : IMultiTranslator{
    companion object{
        const val TAG = "BingMultiTranslator"
        /**
         * Inside this class, the unqualified RETRY_COUNT in handleTranslate resolves to this value
         * of 2, not to the interface's 5.
         */
        const val RETRY_COUNT = 2
        const val BING_TRANS_URL = "https://www.bing.com/translator/api/translate?ref=edge&from=&"
        // 默认单批翻译的最大字符数
        const val SINGLE_TRANSLATE_TEXT_LENGTH = 9000
    }

    /**
     * Written only by a successful isSupport call; otherwise requests go out with "en".
     */
    private var mBingTargetLan: String = "en"

    private  fun defaultTranslate(data: MultiTransData): MultiTransResult {
        val result = MultiTransResult(getChannel(), data.fromLang, data.toLang)

        for(i in 1..IMultiTranslator.RETRY_COUNT){
            val strBing = fetchData(Gson().toJson(data.sourceData), result) ?: ""
            if(strBing.isNotEmpty()){
                parseData(strBing, result)
                break
            }
        }
        return result
    }

    /**
     * Returns the body text only for HTTP 200. Other codes store the message and close the body,
     * and an IOException stores REQUEST_EXCEPTION_CODE; in both cases the method returns null.
     * Other exception types propagate to the caller.
     */
    private fun fetchData( sourceStr: String, result: MultiTransResult): String? {
        var res: String? = null
        try {
            // The base URL already ends with "from=&", so the source language is left empty and
            // only "to" is filled in.
            val responseBing = BingMulti(BING_TRANS_URL + "to=${mBingTargetLan}", sourceStr)
            result.statusCode = responseBing.code()
            if (responseBing.code() == 200) {
                responseBing.body()?.let {
                    res = it.string()
                }
            } else {
                result.errorMsg = responseBing.message()
                responseBing.body()?.close()
            }
        }catch (e: IOException){
            result.statusCode = REQUEST_EXCEPTION_CODE
            result.errorMsg = e.message
        }

        return res
    }

    suspend fun handleTranslate(data: MultiTransData): MultiTransResult {
        val result = MultiTransResult(getChannel(), data.fromLang, data.toLang)
        val batchTranRecords =
            TranslateModelUtils.getNewTranslateList(data.sourceData, translateMaxCount)
        val batchSize = batchTranRecords.size


        // Example: with 3 batches where the second fails, count stays 1, which is not 3. The list
        // is cleared, the code waits 1 s, and all batches are sent again from the first. If both
        // rounds fail, the result holds an empty list along with the last status and error.
        for(i in 1..RETRY_COUNT){
            var count = 0
            for(item in batchTranRecords){
                val old = SystemClock.elapsedRealtime()
                val success = handleSingleTranslate(item.translateList, result)
                // One stat event is sent per batch attempt, failed ones included, carrying that
                // request's status code.
                statTranslate(getChannel(), SystemClock.elapsedRealtime() - old, data.fromLang,
                    data.toLang, item.charCount, result.statusCode, result.errorMsg)
                if(!success){
                    break
                }
                count ++
            }
            // An empty batch list gives 0 == 0, so the method returns at once with an empty
            // result.
            if(count == batchSize){
                break
            }

            // Batches that succeeded earlier already appended their texts; a retry re-adds
            // everything, so skipping this clear would duplicate them.
            result.result.clear()
            delayCoroutine(1000)
        }
        return result
    }

    /**
     * Sends one batch and reports success only when a non-empty body parses, so the caller can
     * stop that round early.
     */
    private fun handleSingleTranslate(list: List<String>, result: MultiTransResult): Boolean{
        var success = false
        val strBing = fetchData(Gson().toJson(list), result) ?: ""
        // Success means a non-empty body that parses; a parse error counts as a failure.
        if(strBing.isNotEmpty()){
            try {
                parseData(strBing, result)
                success = true
            } catch (e: Exception) {
            }
        }
        return success
    }


    override fun getChannel() = CHANNEL_MULTI_BING
    /**
     * Ignores the source language and looks up the target in bingSupportMap. A non-empty code is
     * stored in mBingTargetLan as a side effect, so calling this on a shared instance changes the
     * language of later translations.
     */
    override fun isSupport(source: String, target: String): Boolean {
        val code = bingSupportMap[target]
        return if(code.isNullOrEmpty()){
            false
        }else{
            mBingTargetLan = code
            true
        }
    }

    override fun parseData(data: String, result: MultiTransResult) {
        BingMultiParser().parse(data, result)
    }

    override suspend fun translate(data: MultiTransData) = handleTranslate(data)
}
