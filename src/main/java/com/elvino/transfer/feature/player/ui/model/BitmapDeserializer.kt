/*
 * Turns a Bitmap into a JSON string for Gson and back again. serialize compresses the image to PNG
 * and Base64-encodes the bytes, and deserialize Base64-decodes the string and lets BitmapFactory
 * rebuild the image.
 */
package com.elvino.transfer.feature.player.ui.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.io.ByteArrayOutputStream
import java.lang.reflect.Type

class BitmapDeserializer: JsonDeserializer<Bitmap>, JsonSerializer<Bitmap> {

    override fun deserialize(element: JsonElement, type: Type?, context: JsonDeserializationContext?): Bitmap {
        // Decoding with Base64.DEFAULT accepts the line breaks that encodeToString inserts with
        // the same flag.
        val bytes = Base64.decode(element.asString, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    override fun serialize(bitmap: Bitmap?, type: Type?, context: JsonSerializationContext?): JsonElement {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        return JsonPrimitive(Base64.encodeToString(bytes, Base64.DEFAULT))
    }
}
