package app.transfer.permission

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * Tells file kinds apart by name, extension or MIME type. A "type" passed to the checks may be
 * an extension ("jpg") or a MIME type ("image/jpeg"); both are understood.
 */
object FileTypeChecker {

    object FileTypes {
        private val IMAGE = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")
        private val VIDEO = setOf("mp4", "3gp", "mkv", "webm", "avi", "mov", "flv", "wmv", "m4v", "ts", "mpg", "mpeg", "rmvb", "asf")
        private val AUDIO = setOf("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "opus", "mid", "wma")
        private val WORD = setOf("doc", "docx", "dot", "dotx", "wps")
        private val EXCEL = setOf("xls", "xlsx", "xlt", "xltx", "csv")
        private val PPT = setOf("ppt", "pptx", "pot", "potx", "pps")
        private val TEXT = setOf("txt", "log", "text")
        const val APK_MIME = "application/vnd.android.package-archive"

        /** The lower-case extension of a path or name, without the dot; "" when it has none. */
        @JvmStatic
        fun getExtension(path: String?): String {
            if (path.isNullOrEmpty()) return ""
            val name = path.substringAfterLast('/')
            val dot = name.lastIndexOf('.')
            return if (dot < 0) "" else name.substring(dot + 1).lowercase(Locale.ROOT)
        }

        /** The MIME type of a path from its extension; "" when unknown. */
        @JvmStatic
        fun getMimeType(path: String?): String {
            val ext = getExtension(path)
            if (ext.isEmpty()) return ""
            if (ext == "apk") return APK_MIME
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: ""
        }

        @JvmStatic
        fun getType(path: String?): String = getMimeType(path)

        @JvmStatic
        fun mimeTypeOf(name: String?): String = getMimeType(name)

        @JvmStatic
        fun normalize(path: String?): String = getExtension(path)

        private fun matches(type: String?, mimePrefix: String, extensions: Set<String>): Boolean {
            if (type.isNullOrEmpty()) return false
            val t = type.lowercase(Locale.ROOT)
            return if (t.contains('/')) t.startsWith(mimePrefix) else extensions.contains(t)
        }

        private fun isOneOf(type: String?, extensions: Set<String>): Boolean {
            if (type.isNullOrEmpty()) return false
            val t = type.lowercase(Locale.ROOT)
            val ext = if (t.contains('/')) MimeTypeMap.getSingleton().getExtensionFromMimeType(t) ?: "" else t
            return extensions.contains(ext)
        }

        @JvmStatic fun isImage(type: String?) = matches(type, "image/", IMAGE)
        @JvmStatic fun isVideo(type: String?) = matches(type, "video/", VIDEO)
        @JvmStatic fun isMovie(type: String?) = isVideo(type)
        @JvmStatic fun isAudio(type: String?) = matches(type, "audio/", AUDIO)
        @JvmStatic fun isApk(type: String?) = type.equals("apk", true) || type.equals(APK_MIME, true)
        @JvmStatic fun isText(type: String?) = type.equals("text/plain", true) || isOneOf(type, TEXT)
        @JvmStatic fun isWord(type: String?) = isOneOf(type, WORD)
        @JvmStatic fun isExcel(type: String?) = isOneOf(type, EXCEL)
        @JvmStatic fun isPpt(type: String?) = isOneOf(type, PPT)
        @JvmStatic fun isPdf(type: String?) = type.equals("pdf", true) || type.equals("application/pdf", true)
        @JvmStatic fun isDocument(type: String?) = isText(type) || isWord(type) || isExcel(type) || isPpt(type) || isPdf(type)

        @JvmStatic fun isImageType(mimeType: String?) = mimeType?.startsWith("image/") == true
        @JvmStatic fun isVideoType(mimeType: String?) = mimeType?.startsWith("video/") == true
        @JvmStatic fun isAudioType(mimeType: String?) = mimeType?.startsWith("audio/") == true
        @JvmStatic fun isApkType(mimeType: String?) = mimeType == APK_MIME

        /** An image, video or audio extension. */
        @JvmStatic
        fun isMediaFile(extension: String?) = isImage(extension) || isVideo(extension) || isAudio(extension)

        /** A document extension: Word, Excel, PowerPoint, PDF or plain text. */
        @JvmStatic
        fun isDocumentFile(extension: String?) =
            isWord(extension) || isExcel(extension) || isPpt(extension) || isPdf(extension) || isText(extension)
    }

    /** Document checks on a file's recorded MIME type (LocalFile.extra). */
    object checker {
        @JvmStatic fun isWordFile(mimeType: String?) = FileTypes.isWord(mimeType)
        @JvmStatic fun isPptFile(mimeType: String?) = FileTypes.isPpt(mimeType)
        @JvmStatic fun isExcelFile(mimeType: String?) = FileTypes.isExcel(mimeType)
        @JvmStatic fun isPdfFile(mimeType: String?) = FileTypes.isPdf(mimeType)
        @JvmStatic fun isTxtFile(mimeType: String?) = FileTypes.isText(mimeType)
    }

    /** The MIME type of a path, the form the other checks here take. */
    @JvmStatic
    fun getFileType(path: String?): String = FileTypes.getMimeType(path)

    @JvmStatic
    fun getMimeType(path: String?): String = FileTypes.getMimeType(path)

    /** What a LocalFile keeps in extra: its MIME type. */
    @JvmStatic
    fun getFileExtra(path: String?): String = FileTypes.getMimeType(path)

    @JvmStatic
    fun isImageType(type: String?) = FileTypes.isImageType(type)

    @JvmStatic
    fun isAudio(type: String?) = FileTypes.isAudioType(type)

    /** A video the player can take. */
    @JvmStatic
    fun isSupportedType(type: String?) = FileTypes.isVideoType(type)
}
