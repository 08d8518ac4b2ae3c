package app.common.util

import app.player.config.PlayerVideoInfo
import com.elvino.transfer.model.VideoFile

/** A list holding only this item. */
fun <T> T.singletonList(): List<T> = listOf(this)

/** The player's description of a local video file. */
fun VideoFile.convertVideoFile(): PlayerVideoInfo = PlayerVideoInfo().also {
    it.path = path
    it.title = name
    it.size = size
    it.width = width
    it.height = height
    it.durationTime = duration
}
