package app.base.lib.util.crypt.io

import app.common.util.loadMediaInfo
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Reads a media file for the loopback stream server (DecryptingInputStream). An encrypted partner
 * download (layout from loadMediaInfo) gives its video part, or in pure audio mode its audio
 * part; any other file (info == null) is served as it is stored.
 */
class DecryptReader(@JvmField val pureAudio: Boolean) {

    /** Lengths of an encrypted file's parts: the video (raw) stream and the audio stream. */
    class Info(@JvmField val rawLength: Long, @JvmField val encryptedLength: Long)

    @JvmField
    var info: Info? = null

    @JvmField
    var file: File? = null

    private var input: RandomAccessFile? = null
    private var position = 0L
    private var start = 0L

    @Throws(FileNotFoundException::class)
    fun open(path: String) {
        file = File(path)
        input = RandomAccessFile(path, "r")
        position = 0
        loadMediaInfo(path, null)?.let {
            info = Info(it.videoLen, it.audioLen)
            start = if (pureAudio) it.videoLen + it.encryptLen else 0
        }
    }

    private fun length(): Long = info?.let { if (pureAudio) it.encryptedLength else it.rawLength } ?: (file?.length() ?: 0)

    /** Bytes left from the current position. */
    fun available(): Long = maxOf(0, length() - position)

    /** Returns -1 at the end of the stream. */
    @Throws(IOException::class)
    fun read(buffer: ByteArray, offset: Int, count: Int): Int {
        val input = input ?: return -1
        if (available() == 0L) return -1
        input.seek(start + position)
        val read = input.read(buffer, offset, minOf(count.toLong(), available()).toInt())
        if (read > 0) position += read
        return read
    }

    /** Moves to the given position of the part, at most to its end. */
    fun seek(to: Long) {
        position = to.coerceIn(0, length())
    }

    /** Moves forward by at most the bytes left; returns how far it moved. */
    fun skip(count: Long): Long {
        val skipped = maxOf(0, minOf(count, available()))
        position += skipped
        return skipped
    }

    @Throws(IOException::class)
    fun close() {
        input?.close()
        input = null
    }
}
