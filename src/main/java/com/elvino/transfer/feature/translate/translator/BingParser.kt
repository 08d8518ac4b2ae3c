package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.iterface.IDataParser

import org.json.JSONArray
import org.json.JSONObject

class BingParser : IDataParser {
    override fun parse(data: String, result: TransResult) {
        try {
            val mJSONArray = JSONArray(data)
            val jsonObject = mJSONArray[0] as JSONObject
            val mJSONArray1 = jsonObject.getJSONArray("translations")
            val object1 = mJSONArray1[0] as JSONObject
            // The text is stored before detectedLanguage is read, so a body without it still
            // yields the translation but keeps the previous sourceLan.
            result.result = object1.getString("text")
            val mJSONObject = jsonObject.getJSONObject("detectedLanguage")
            result.sourceLan = mJSONObject.getString("language")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
