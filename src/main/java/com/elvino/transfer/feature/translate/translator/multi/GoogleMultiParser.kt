/*
 * Parses a nested JSON array response. Element 0 is a list of entries, and each entry's [0][0][0]
 * string holds one translated text. That text has its <i>…</i> segments removed and HTML decoded,
 * and is then appended to the result in entry order. Any parse error is printed and rethrown.
 */
package com.elvino.transfer.feature.translate.translator.multi

import android.text.Html
import com.elvino.transfer.feature.translate.translator.iterface.multi.IMultiParser
import org.json.JSONArray

class GoogleMultiParser: IMultiParser {
    override fun parse(data: String, result: MultiTransResult) {
        try {
            val elements = mutableListOf<String>()
            var subMeans: String?
            var jsonArray: JSONArray?
            val firstJsonArray = JSONArray(data).get(0) as JSONArray
            val length = firstJsonArray.length()
            for (index in 0 until length) {
                jsonArray = firstJsonArray[index] as JSONArray
                // Each entry is expected to look like [[["text", …], …], …]; any other shape makes
                // a cast throw.
                subMeans = ((((jsonArray[0] as JSONArray)[0] as JSONArray)[0]) as String)
                // 去掉 <i>...</i> 部分后拼接剩余文本
                val text = subMeans.split("<i>(.*?)</i>".toRegex()).joinToString(separator = "")
                elements.add(
                    Html.fromHtml(text).toString()
                )
            }
            result.result.addAll(elements)

        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
}
