/*
 * Reads a JSON object whose "items" array holds objects with a "text" field, and appends those
 * texts to the result list in array order.
 */
package com.elvino.transfer.feature.translate.translator.multi

import com.elvino.transfer.feature.translate.translator.iterface.multi.IMultiParser
import org.json.JSONObject

class BingMultiParser : IMultiParser {
    override fun parse(data: String, result: MultiTransResult) {
        try {
            var item: JSONObject?
            val elements = mutableListOf<String>()
            // A missing key or a wrong element type throws; the exception is printed and then
            // rethrown, so the caller treats the batch as failed.
            val jsonArray = JSONObject(data).getJSONArray("items")
            val length = jsonArray.length()
            for (index in 0 until length) {
                item = jsonArray[index] as JSONObject
                elements.add(item.getString("text"))
            }
            // Texts are appended only after the whole array has parsed, so a failure partway
            // through leaves the result list untouched.
            result.result.addAll(elements)
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
}
