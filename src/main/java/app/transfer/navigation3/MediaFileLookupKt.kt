package app.transfer.navigation3

import app.apk.MediaReader
import app.common.AppContext
import app.transfer.file.TransferFile2
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile

fun findAudioFile(iFile: TransferFile2): AudioFile? {

    val files = MediaReader(AppContext.context)
        .buildFolder(3, iFile.name())
        .files()
        .filter { file -> iFile.path() == file.path }
    if (files.isNotEmpty()) {
        return files[0] as AudioFile
    }

    return null
}

fun findPhotoFile(iFile: TransferFile2): PhotoFile? {

    val files = MediaReader(AppContext.context)
        .buildFolder(2, iFile.name())
        .files()
        .filter { file -> iFile.path() == file.path }
    if (files.isNotEmpty()) {
        return files[0] as PhotoFile
    }

    return null
}

fun findVideoFile(iFile: TransferFile2): VideoFile? {

    val files = MediaReader(AppContext.context)
        .buildFolder(1, iFile.name())
        .files()
        .filter { file -> iFile.path() == file.path }
    if (files.isNotEmpty()) {
        return files[0] as VideoFile
    }

    return null
}
