/*
 * Room converters that turn a map from string keys to string lists into JSON and back, building a
 * new Gson on each call.
 */
package com.elvino.transfer.feature.player.ui.model

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SubtitleTranslateConverter {

    companion object {
        @JvmStatic
        @TypeConverter
        fun converterTranslateLangMap(map: HashMap<String, @JvmSuppressWildcards List<String>>): String {
            return Gson().toJson(map)
        }

        @JvmStatic
        @TypeConverter
        fun getTranslateLangMap(json: String): HashMap<String, List<String>> {
            // An anonymous TypeToken subclass keeps the full generic type, which Gson needs in
            // order to rebuild string lists.
            val stringListMapType = object : TypeToken<HashMap<String, List<String>>>() {}.type
            return Gson().fromJson(json, stringListMapType)
        }
    }
}
