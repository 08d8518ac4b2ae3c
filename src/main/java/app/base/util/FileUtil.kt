package app.base.util

import android.util.Log
import java.io.File

/**
 * The last segment of a path, e.g. "movie.mp4" for "/sdcard/Movies/movie.mp4".
 */
fun getFileName(path: String): String = path.substringAfterLast('/')

/**
 * A file that exists on disk and is not a folder.
 */
fun isValidFile(file: File): Boolean = file.isFile

fun logError(tag: String, message: String) {
    Log.e(tag, message)
}
