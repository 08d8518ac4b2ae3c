package lib.app.core.audio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import app.common.FileOpener
import com.elvino.transfer.model.AudioFile
import java.io.File

/**
 * Reads the cover picture embedded in an audio file, and opens an audio file in the app the
 * system picks for it.
 */
object AudioCoverReader {

    /** The embedded cover, or null when the file has none or can't be read. */
    @JvmStatic
    fun readCover(audioFile: AudioFile?): Bitmap? {
        val path = audioFile?.path ?: return null
        if (!File(path).isFile) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            val picture = retriever.embeddedPicture ?: return null
            BitmapFactory.decodeByteArray(picture, 0, picture.size)
        } catch (e: Exception) {
            null
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }

    @JvmStatic
    fun openAudioFile(path: String, context: Context) {
        FileOpener.openFile(context, File(path))
    }
}
