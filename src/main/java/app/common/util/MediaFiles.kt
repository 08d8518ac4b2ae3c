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
                // the parts and the trailer make up the whole file; this layout has one version
                verifySucc = length + 16 == file.length()
                verFit = true
            }
        }
    } catch (e: java.io.IOException) {
        null
    }
}

/** True when a sniffed brand's tail carries the partner layout's "ENCR" mark (see loadMediaInfo). */
fun isEncryptedFlag(tail: String?): Boolean = tail?.contains("ENCR") == true

/** True for an encrypted partner download (see loadMediaInfo). */
fun isValidMediaFile(path: String?, context: android.content.Context?): Boolean = loadMediaInfo(path, context) != null

/** What loadMediaInfoWithThumbnail reads from an encrypted partner download. */
class EncryptedMediaInfo(@JvmField val count: Int) {
    @JvmField var width = 0
    @JvmField var height = 0
    @JvmField var rotation = 0
    @JvmField var duration = 0L
    @JvmField var mimeType: String? = null
    /** The cover frame as JPEG bytes. */
    @JvmField var index: ByteArray? = null
}

/**
 * Reads an encrypted partner download (see loadMediaInfo) through its decrypted video part: with
 * withDetail the size, rotation, duration and mime type, else the cover frame. Null for any other
 * file, or when the video part can't be read.
 */
fun loadMediaInfoWithThumbnail(path: String?, withDetail: Boolean, context: android.content.Context?): EncryptedMediaInfo? {
    val info = loadMediaInfo(path, context) ?: return null
    val reader = app.base.lib.util.crypt.io.DecryptReader(false)
    val retriever = android.media.MediaMetadataRetriever()
    return try {
        reader.open(path!!)
        retriever.setDataSource(object : android.media.MediaDataSource() {
            override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
                reader.close()
                reader.open(path)
                reader.skip(position)
                return reader.read(buffer, offset, size)
            }
            override fun getSize(): Long = info.videoLen
            override fun close() = reader.close()
        })
        EncryptedMediaInfo(info.trackCount).apply {
            if (withDetail) {
                fun key(k: Int) = retriever.extractMetadata(k)
                width = key(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
                height = key(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
                rotation = key(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull() ?: 0
                duration = key(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                mimeType = key(android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            } else {
                index = retriever.frameAtTime?.let { frame ->
                    java.io.ByteArrayOutputStream().also { frame.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
                }
            }
        }
    } catch (e: Exception) {
        null
    } finally {
        retriever.release()
        reader.close()
    }
}
