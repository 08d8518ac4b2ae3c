/*
 * Reads and seeks a file on removable storage through a storage-access-framework file descriptor
 * instead of a java.io path. open resolves the file to a DocumentFile and must succeed before seek
 * or read. All instances share one lock, so seeks and reads across them are serialised, and
 * position mirrors the descriptor's offset. A failed read closes, reopens and repositions the
 * descriptor, then retries once.
 */
package app.storage.saf

import android.content.Context
import android.os.Build
import android.os.ParcelFileDescriptor
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import androidx.annotation.RequiresApi
import java.io.Closeable
import java.io.File
import java.io.FileDescriptor
import java.io.IOException

/**
 * RandomAccessFile for Android 5.0+
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class DocumentFileRandomAccess(private val context: Context, private val file: File, private val mode: String) : Closeable {
    private var fileDescriptor: FileDescriptor? = null
    private var parcelFd: ParcelFileDescriptor? = null
    /**
     * Tracked offset: read adds the bytes returned, seek sets it, and open resets it to 0.
     */
    var position: Long = 0

    private var size: Long = 0

    /**
     * @return the file successfully opened?
     */
    fun open(): Boolean {
        // Because isDirectory is false, a missing leaf is created as a file and missing parents as
        // directories during this lookup.
        val leaf = ExternalStorageHelper.getDocumentFile(file, context, false)
            ?: ExternalStorageHelper.getDocumentFile(file, context, false)

        if (leaf == null) {
            logD("RandomAccessDocumentFileApi21", "DocumentsUtils getDocumentFile return null, file:${file.absolutePath}")
            return false
        }

        // mode goes straight to openFileDescriptor, for example "r" or "rw".
        val pfd = context.contentResolver.openFileDescriptor(leaf.uri, mode)
        size = leaf.length()
        position = 0
        fileDescriptor = pfd!!.fileDescriptor
        parcelFd = pfd

        return true
    }

    override fun close() {
        if (parcelFd != null) closeDescriptor(false)
    }

    fun seek(pos: Long) {
        if (fileDescriptor == null) throw IOException("not open!!!")

        synchronized(LOCK) {
            try {
                // SEEK_SET makes pos an absolute offset from the start of the file.
                Os.lseek(fileDescriptor, pos, OsConstants.SEEK_SET)
            } catch (e: ErrnoException) {
                throw IOException(e.message, e)
            }

            this.position = pos
        }
    }

    fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (fileDescriptor == null) throw IOException("not open!!!")

        var count = 0
        // The monitor is reentrant, so the nested seek in the recovery path does not deadlock.
        synchronized(LOCK) {
            try {
                count = Os.read(fileDescriptor, buffer, offset, length)
            } catch (e: Exception) {
                when (e) {
                    is ErrnoException, is IOException -> {
                        // the first fd failed; reopen the file.
                        val lastPosition = position
                        // open resets position to 0, so the old offset is saved first and restored
                        // by seek. For example, after reading 4096 bytes the new descriptor is
                        // moved back to 4096.
                        closeDescriptor(true)
                        open()

                        // seek the position with new fd.
                        if (lastPosition > 0) {
                            seek(lastPosition)
                        }

                        //retry call read again.
                        try {
                            // Only one retry is made; a second ErrnoException surfaces as
                            // IOException.
                            count = Os.read(fileDescriptor, buffer, offset, length)
                        } catch (e: ErrnoException) {
                            throw IOException(e)
                        }

                    }
                    else -> throw e
                }
            }
        }

        // Example: position 100 and a 50-byte read give 150.
        position += count.toLong()

        return count
    }

    /**
     * The fields are cleared in finally, so even a failed close leaves the instance closed.
     * ignoreErrors is true only on read's recovery path.
     */
    private fun closeDescriptor(ignoreErrors: Boolean) {
        if (fileDescriptor != null) {
            try {
                parcelFd!!.close()
            } catch (e: Exception) {
                if (!ignoreErrors) {
                    when (e) {
                        is ErrnoException -> throw IOException(e)
                        else -> throw e
                    }
                }

                // ignore close error.
            } finally {
                fileDescriptor = null
                parcelFd = null
            }
        } else if (!ignoreErrors) {
            throw IOException("not open!!!")
        }
    }

    companion object {
        private val LOCK = Any()
    }
}
