package e.a.a.media

import com.elvino.transfer.model.MediaFile

/**
 * Holder for a list of media files.
 */
class MediaFileListHolder(dataList: List<MediaFile>) {
    val mediaFiles: List<MediaFile> = dataList
}
