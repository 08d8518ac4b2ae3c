/*
 * Reads data.translations[0] from a JSON object reply and copies translatedText and
 * detectedSourceLanguage into the TransResult. Both are assigned only after both reads succeed;
 * any exception is printed and the result is left as it was.
 */
package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.iterface.IDataParser

import org.json.JSONObject

class GoogleOfficialParser :IDataParser{
    override fun parse(data: String, result: TransResult) {
        try {
            val jsonObject = JSONObject(data)
            val data = jsonObject.getJSONObject("data")
            val translations = data.getJSONArray("translations")
            val translation = translations[0] as JSONObject
            val translatedText = translation.getString("translatedText")
            val detectedSourceLanguage = translation.getString("detectedSourceLanguage")
            result.result = translatedText
            result.sourceLan =(detectedSourceLanguage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
