/*
 * Lets Room store a SiteInfo as JSON in one text column, and passes null through unchanged in both
 * directions.
 */
package com.elvino.transfer.feature.player.ui.model

import android.graphics.Bitmap

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.lang.reflect.Modifier

class SiteInfoConverter {
    val gson: Gson = GsonBuilder()
        .excludeFieldsWithModifiers(Modifier.STATIC)
        .registerTypeAdapter(Bitmap::class.java, BitmapDeserializer())
        .create()

    @TypeConverter
    fun fromSiteInfo(siteInfo: SiteInfo?): String? {
        return siteInfo?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun toSiteInfo(siteInfoString: String?): SiteInfo? {
        return siteInfoString?.let { gson.fromJson(it, SiteInfo::class.java) }
    }
}
