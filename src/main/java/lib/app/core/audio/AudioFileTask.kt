package lib.app.core.audio

import com.elvino.transfer.model.AudioFile

/**
 * Reads an audio file's embedded cover and saves it as the file's thumbnail.
 */
class AudioFileTask(private val audioFile: AudioFile) : Runnable {

    override fun run() {
        if (audioFile.thumbnail is String) return
        val cover = AudioCoverReader.readCover(audioFile) ?: return
        BitmapSaveTask(audioFile, cover).run()
    }
}
