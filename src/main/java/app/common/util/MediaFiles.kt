package app.common.util

/**
 * The layout of an encrypted partner download, or null for any other file. Such a file ends
 * with a 16-byte trailer: "ENCR", then the video, encrypted-header and audio lengths as
 * big-endian ints (the container of the partner downloader, as the player reads it).
 */
fun loadMediaInfo(path: String?, context: android.content.Context?): media.encrypt.EncryptInfo? {
    val file = java.io.File(path ?: return null)
    if (!file.isFile || file.length() < 16) return null
    return try {
        java.io.RandomAccessFile(file, "r").use { raf ->
            raf.seek(file.length() - 16)
            val magic = ByteArray(4).also { raf.readFully(it) }
            if (String(magic, Charsets.US_ASCII) != "ENCR") return null
            media.encrypt.EncryptInfo().apply {
                videoLen = raf.readInt().toLong()
                encryptLen = raf.readInt().toLong()
                audioLen = raf.readInt().toLong()
                length = videoLen + encryptLen + audioLen
                trackCount = if (audioLen > 0) 2 else 1
            }
        }
    } catch (e: java.io.IOException) {
        null
    }
}

/** True for an encrypted partner download (see loadMediaInfo). */
fun isValidMediaFile(path: String?, context: android.content.Context?): Boolean = loadMediaInfo(path, context) != null
