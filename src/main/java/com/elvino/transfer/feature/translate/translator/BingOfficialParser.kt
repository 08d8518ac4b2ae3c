/*
 * Reads a JSON array reply, takes the first element's first translation text and its detected
 * language code, and writes both into the TransResult. Both fields are assigned only after every
 * lookup has succeeded, so a malformed reply leaves the result unchanged and the exception is only
 * printed.
 */
package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.iterface.IDataParser

import org.json.JSONArray
import org.json.JSONObject

class BingOfficialParser : IDataParser {
    override fun parse(data: String, result: TransResult) {
        try {
            val array = JSONArray(data)
            val jsonObject = array[0] as JSONObject
            val translations = jsonObject.getJSONArray("translations")
            val translation = translations[0] as JSONObject
            val translatedText = translation.getString("text")
            val detectedSourceLan = jsonObject.getJSONObject("detectedLanguage")
            val detectedSourceLanguage = detectedSourceLan.getString("language")
            result.result = translatedText
            result.sourceLan = detectedSourceLanguage
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
