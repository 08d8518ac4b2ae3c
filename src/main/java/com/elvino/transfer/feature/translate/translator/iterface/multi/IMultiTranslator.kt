/*
 * Contract for a channel that translates a list of strings in one call. It has the same support
 * check, parse and suspend translate steps as the single form, plus a default statTranslate that
 * reports each translation attempt as an analytics event.
 */
package com.elvino.transfer.feature.translate.translator.iterface.multi

import app.activation.state.Logger2
import com.elvino.transfer.feature.translate.translator.multi.MultiTransData
import com.elvino.transfer.feature.translate.translator.multi.MultiTransResult

interface IMultiTranslator {
    companion object{
        const val RETRY_COUNT = 5
    }

    fun getChannel(): Int
    fun isSupport(sourceLan: String, targetLan: String): Boolean
    fun parseData(sourceStr: String, result: MultiTransResult)

    suspend fun translate(data: MultiTransData): MultiTransResult


    fun statTranslate(channel: Int, costTime:Long, fromLang: String,
                      toLang: String, count: Int, status: Int, msg: String?,  result: String? = null){
        // Sends one translate_act event. A null msg is sent as an empty string, and costTime goes
        // out as wait_time and status as item_status, all as text.
        Logger2.startEvent("translate_act")
            .put("item_type", channel.toString())
            .put("item_status", status.toString())
            .put("msg",msg ?: "")
            .put("wait_time", "$costTime")
            .put("count", count.toString())
            .put("result", result)
            .send()
    }
}
