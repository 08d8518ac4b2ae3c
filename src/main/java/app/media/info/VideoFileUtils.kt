/*
 * Small shared helpers for video handling: fresh UUID ids, the app's media-data SharedPreferences,
 * a size-and-existence test for files, and a check of a file name against a fixed list of video
 * extensions.
 */
package app.media.info

import android.content.SharedPreferences
import app.common.CommonEnv
import app.log.watch.SharedPreferencesUtils
import java.io.File
import java.util.UUID

object VideoFileUtils {
    /**
     * Reading this before any assignment throws UninitializedPropertyAccessException.
     */
    lateinit var cachedPaths: List<String>

    private val VIDEO_EXTENSIONS: Array<String> = arrayOf(
        ".mp4",
        ".3gp",
        ".webm",
        ".avi",
        ".mov",
        ".flv",
        ".mkv",
        ".mpg",
        ".m4v",
        ".mpeg",
        ".vob",
        ".wmv"
    )

    fun randomId(): String {
        return UUID.randomUUID().toString()
    }

    fun getPreferences(): SharedPreferences =
        SharedPreferencesUtils.getSharedPreferences(CommonEnv.AppContext, "ghoul_media_data")

    // Missing files and files of at most 10 KB are treated as invalid
    fun isInvalidFile(file: File): Boolean {
        return !file.exists() || file.length() <= (10 * 1024)
    }

    fun hasVideoExtension(videoName: String): Boolean {
        // An empty name returns false without scanning the list.
        if (!videoName.isEmpty()) {
            var i = 0
            val len = VIDEO_EXTENSIONS.size
            while (i < len) {
                // endsWith is case-sensitive here, so "CLIP.MP4" does not match ".mp4".
                if (videoName.endsWith(VIDEO_EXTENSIONS[i])) {
                    return true
                }
                i++
            }
        }
        return false
    }
}
