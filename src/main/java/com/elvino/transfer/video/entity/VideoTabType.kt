/*
 * Names the two video tabs; each constant carries a lowercase string key.
 */
package com.elvino.transfer.video.entity

enum class VideoTabType(val type: String) {

    VIDEO_TYPE("video"), ALBUM_TYPE("album"),

}
