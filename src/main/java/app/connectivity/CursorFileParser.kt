/*
 * Turns rows of a MediaStore cursor into AudioFile, PhotoFile and VideoFile objects. Each reader
 * first looks up its column indexes by name, so a cursor that lacks any required column throws
 * before any row is read. The audio reader walks the cursor to its end. The photo and video
 * readers consume only the next row, so callers must place the cursor just before the row they
 * want. Missing paths, names and MIME types become empty strings, a blank path yields no object,
 * and a missing MIME type is guessed from the display name through mimeTypeOf.
 */
package app.connectivity

import android.database.Cursor
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.WorkerThread
import app.activation.state.Logger2
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import java.io.File

object CursorFileParser {

    /**
     * Reads every remaining row and skips rows whose path is blank. It returns null when no row is
     * left or every remaining row has a blank path, and it leaves the cursor after its last row.
     */
    @JvmStatic
    @WorkerThread
    fun audioFromCursor(cursor: Cursor): AudioFile? {
        var audioFile: AudioFile? = null
        val pathColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
        val nameColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
        val mimeTypeColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)
        val dateAddedColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)
        val dateModifiedColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)
        val sizeColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
        val artistColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
        val albumColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)
        // Below Android Q the duration column is not looked up, and this 0 is never read, because
        // the read below is skipped under the same check and duration becomes 0.
        val durationColumn: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION) else 0
        // Every row is read; the last one with a path is returned
        while (cursor.moveToNext()) {
            // A null path or name becomes an empty string, so the blank checks below handle null
            // and empty the same way.
            val filePath: String = cursor.getString(pathColumn) ?: ""
            var fileName: String = cursor.getString(nameColumn) ?: ""
            // The guess uses the display name as read, before the fallback to the path's file
            // name, so a row with no display name and no stored type ends with an empty MIME type.
            val mimeType: String = cursor.getString(mimeTypeColumn) ?: mimeTypeOf(fileName) ?: ""
            val dateAdded: Long = cursor.getLong(dateAddedColumn)
            val dateModified: Long = cursor.getLong(dateModifiedColumn)
            val size: Long = cursor.getLong(sizeColumn)
            val artist: String? = cursor.getString(artistColumn)
            val album: String? = cursor.getString(albumColumn)
            val duration: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getLong(durationColumn) else 0L
            // Logging comes before the blank-path check, so skipped rows are logged too.
            Logger2.logInfo("FileCursorHelper", "getAudioFile filePath:$filePath")
            if (filePath.isBlank()) continue
            // A fresh object replaces any earlier row's result, so no field carries over from a
            // previous row.
            audioFile = AudioFile(filePath)
            if (fileName.isBlank()) {
                fileName = File(filePath).name
            }
            audioFile.name = fileName
            audioFile.mimeType = mimeType
            // MediaStore keeps these dates in seconds, and multiplying by 1000 gives milliseconds:
            // a stored 12 becomes 12000.
            audioFile.createDate = dateAdded * 1000
            audioFile.modifyDate = dateModified * 1000
            audioFile.size = size
            audioFile.duration = duration
            audioFile.artist = artist
            audioFile.album = album
        }
        return audioFile
    }

    /**
     * Reads only the row after the current cursor position and advances the cursor by one row. It
     * returns null when no row follows or when that row's path is blank.
     */
    @JvmStatic
    @WorkerThread
    fun photoFromCursor(cursor: Cursor): PhotoFile? {
        val pathColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        val nameColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
        val mimeTypeColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
        val dateAddedColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
        val dateModifiedColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
        val sizeColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
        val widthColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
        val heightColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
        // Below Android Q the orientation column is not looked up, and orientation is then set to
        // 0.
        val orientationColumn: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION) else 0
        val photoFile: PhotoFile?
        if (cursor.moveToNext()) {
            val filePath: String = cursor.getString(pathColumn) ?: ""
            val fileName: String = cursor.getString(nameColumn) ?: ""
            val mimeType: String = cursor.getString(mimeTypeColumn) ?: mimeTypeOf(fileName) ?: ""
            val dateAdded: Long = cursor.getLong(dateAddedColumn)
            val dateModified: Long = cursor.getLong(dateModifiedColumn)
            val size: Long = cursor.getLong(sizeColumn)
            val getWidth: Int = cursor.getInt(widthColumn)
            val getHeight: Int = cursor.getInt(heightColumn)
            val orientation: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getInt(orientationColumn) else 0
            Logger2.logInfo("FileCursorHelper", "getPhotoFile filePath:$filePath")
            if (filePath.isNotBlank()) {
                photoFile = PhotoFile(filePath)
                // The name falls back to the last path segment, so "/a/b/c.jpg" with no display
                // name gives "c.jpg".
                photoFile.name = if (fileName.isBlank()) File(filePath).name else fileName
                photoFile.mimeType = mimeType
                photoFile.createDate = dateAdded * 1000L
                photoFile.modifyDate = dateModified * 1000L
                photoFile.size = size
                photoFile.orientation = orientation
                // The header is read only when both values are 0. A row with one dimension known
                // keeps both cursor values as they are.
                if (getWidth == 0 && getHeight == 0) {
                    // No size in the media store: read it from the image header
                    val decodeResult: Pair<Int, Int> = try {
                        val options = BitmapFactory.Options()
                        // With inJustDecodeBounds set, decodeFile fills only the dimensions into
                        // options and loads no pixels, so its return value is ignored.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(filePath, options)
                        options.outWidth to options.outHeight
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        // Any exception during decoding leaves both dimensions at 0.
                        0 to 0
                    }
                    photoFile.width = decodeResult.first
                    photoFile.height = decodeResult.second
                } else {
                    photoFile.width = getWidth
                    photoFile.height = getHeight
                }
            } else {
                photoFile = null
            }
        } else {
            photoFile = null
        }
        return photoFile
    }

    /**
     * Follows the same one-row rule as photoFromCursor. Width and height come straight from the
     * cursor with no header fallback, so a 0 stays 0, and duration is 0 below Android Q.
     */
    @JvmStatic
    @WorkerThread
    fun videoFromCursor(cursor: Cursor): VideoFile? {
        val pathColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        val nameColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
        val mimeTypeColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
        val dateAddedColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
        val dateModifiedColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)
        val sizeColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
        val widthColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)
        val heightColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)
        val durationColumn: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION) else 0
        val videoFile: VideoFile?
        if (cursor.moveToNext()) {
            val filePath: String = cursor.getString(pathColumn) ?: ""
            val fileName: String = cursor.getString(nameColumn) ?: ""
            val mimeType: String = cursor.getString(mimeTypeColumn) ?: mimeTypeOf(fileName) ?: ""
            val dateAdded: Long = cursor.getLong(dateAddedColumn)
            val dateModified: Long = cursor.getLong(dateModifiedColumn)
            val width: Int = cursor.getInt(widthColumn)
            val height: Int = cursor.getInt(heightColumn)
            val duration: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getLong(durationColumn) else 0
            val size: Long = cursor.getLong(sizeColumn)
            Logger2.logInfo("FileCursorHelper", "getVideoFile filePath:$filePath")
            if (filePath.isNotBlank()) {
                videoFile = VideoFile(filePath)
                videoFile.name = if (fileName.isBlank()) File(filePath).name else fileName
                videoFile.mimeType = mimeType
                videoFile.createDate = dateAdded * 1000L
                videoFile.modifyDate = dateModified * 1000L
                videoFile.width = width
                videoFile.height = height
                videoFile.size = size
                videoFile.duration = duration
            } else {
                videoFile = null
            }
        } else {
            videoFile = null
        }
        return videoFile
    }

    /**
     * Guesses a MIME type from the text after the last dot: "clip.final.mp4" gives the extension
     * "mp4". A name with no dot, or whose only dot is at index 0 such as ".hidden", gets an empty
     * extension.
     */
    @JvmStatic
    fun mimeTypeOf(fileName: String): String? {
        val mimeTypeMap = MimeTypeMap.getSingleton()
        val pointIndex = fileName.lastIndexOf('.')
        val fileExtension: String = if (pointIndex > 0) fileName.substring(pointIndex + 1) else ""
        val mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension)
        // An empty lookup result becomes null, so callers can fall through to their next default
        // with the elvis operator.
        return mimeType?.takeUnless { it.isEmpty() }
    }
}
