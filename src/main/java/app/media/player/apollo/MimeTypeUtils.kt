package app.media.player.apollo

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * Format and MIME type of a media file, told by its file extension.
 */
object MimeTypeUtils {

    /** The lowercased extension, e.g. "mp4" for "/a/Clip.MP4"; "" when there is none. */
    @JvmStatic
    fun getFormat(path: String?): String {
        val name = path?.substringAfterLast('/') ?: return ""
        return if (name.contains('.')) name.substringAfterLast('.').lowercase(Locale.ENGLISH) else ""
    }

    /** The MIME type of the extension; any type when it is unknown. */
    @JvmStatic
    fun getMimeType(path: String?): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFormat(path)) ?: "*/*"
}
