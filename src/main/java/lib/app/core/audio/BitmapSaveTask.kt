package lib.app.core.audio

import android.graphics.Bitmap
import app.common.AppContext
import com.elvino.transfer.model.AudioFile
import java.io.File
import java.io.FileOutputStream

/**
 * Saves an audio file's cover into the cache folder and records the saved file's path as the
 * file's thumbnail, so lists load it from there next time.
 */
class BitmapSaveTask(private val audioFile: AudioFile, private val bitmap: Bitmap) : Runnable {

    override fun run() {
        val dir = File(AppContext.getContext().cacheDir, "audio_cover")
        if (!dir.exists() && !dir.mkdirs()) return
        val file = File(dir, Integer.toHexString(audioFile.path.hashCode()) + ".jpg")
        try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            audioFile.thumbnail = file.absolutePath
        } catch (e: Exception) {
            file.delete()
        }
    }
}
