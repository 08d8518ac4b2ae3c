/*
 * Builds a new list of audio MIME type strings on every call, holding one entry.
 */
package com.elvino.transfer.model.mimetype

class AudioMimeType {

    companion object {
        fun getAudioMimeType(): List<String> {
            return ArrayList<String>().apply {
                add("")
            }
        }

    }

}
