/*
 * Two image tab modes, photo and album, each with a string key.
 */
package com.elvino.transfer.image.entity

enum class ImageTabType(val type: String?) {
    PHOTO_TYPE("photo"),
    ALBUM_TYPE("album");
}
