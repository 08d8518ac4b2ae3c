/*
 * Pulls the translated text and the detected language out of a JSON array reply into the
 * TransResult, printing and swallowing any parse exception.
 */
package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.iterface.IDataParser

import org.json.JSONArray
import org.json.JSONObject

class BingParser : IDataParser {
    override fun parse(data: String, result: TransResult) {
        try {
            val array = JSONArray(data)
            val jsonObject = array[0] as JSONObject
            val translations = jsonObject.getJSONArray("translations")
            val translation = translations[0] as JSONObject
            // The text is stored before detectedLanguage is read, so a reply without that object
            // still yields a translation while sourceLan keeps its earlier value.
            result.result = translation.getString("text")
            val detectedLanguage = jsonObject.getJSONObject("detectedLanguage")
            result.sourceLan = detectedLanguage.getString("language")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
