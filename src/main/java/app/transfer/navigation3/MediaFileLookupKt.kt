/*
 * Looks up the media record that matches a transfer file. Each function builds a folder from the
 * file's name with its own numeric code, keeps only entries whose path equals the file's path, and
 * returns the first match cast to its media type, or null if nothing matches.
 */
package app.transfer.navigation3

import app.apk.MediaReader
import app.common.AppContext
import app.transfer.file.TransferFile2
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile

fun TransferFile2.findAudioFile(): AudioFile? {

    val files = MediaReader(AppContext.context)
        .buildFolder(3, name())
        .files()
        .filter { file -> path() == file.path }
    if (files.isNotEmpty()) {
        // The cast throws if the first match is not an AudioFile; the same holds for the photo and
        // video casts below.
        return files[0] as AudioFile
    }

    return null
}

fun TransferFile2.findPhotoFile(): PhotoFile? {

    val files = MediaReader(AppContext.context)
        .buildFolder(2, name())
        .files()
        .filter { file -> path() == file.path }
    if (files.isNotEmpty()) {
        return files[0] as PhotoFile
    }

    return null
}

fun TransferFile2.findVideoFile(): VideoFile? {

    val files = MediaReader(AppContext.context)
        .buildFolder(1, name())
        .files()
        .filter { file -> path() == file.path }
    if (files.isNotEmpty()) {
        return files[0] as VideoFile
    }

    return null
}
