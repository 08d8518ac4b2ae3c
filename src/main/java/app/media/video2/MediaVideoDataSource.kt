/*
 * Reads video rows from MediaStore and registers new video files with it. loadVideos picks one
 * content URI per external volume, queryVideos filters each by modification time, and readVideos
 * turns cursor rows into MediaVideoData, dropping rows whose file is missing or too small.
 * insertAndScan inserts a path into the volume matched by getUriForPath, then asks the scanner to
 * index it. Once scanning completes, it re-reads the row through readVideos and passes it to the
 * callback.
 */
package app.media.video2

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import app.activation.state.Logger2
import app.common.CommonEnv
import app.media.info.VideoFileUtils
import java.io.File

class MediaVideoDataSource {
    private val cachedPaths = mutableListOf<String>()

    /**
     * On Q and later, each external volume is queried separately and the results are appended.
     * Each block is newest-first, but the combined list is not sorted across volumes.
     */
    fun loadVideos(limitTime: Long?, before: Boolean = false): List<MediaVideoData> {
        Logger2.info("xmedia", "start loadMediaData  limitTime = $limitTime")
        val list = mutableListOf<MediaVideoData>()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val uri = getVideoContentUri()
            list.addAll(queryVideos(uri = uri, before = before, limitTime = limitTime))
        } else {
            MediaStore.getExternalVolumeNames(CommonEnv.AppContext).forEach {
                val uri = MediaStore.Video.Media.getContentUri(it)
                list.addAll(queryVideos(uri = uri, before = before, limitTime = limitTime))
            }
        }
        Logger2.info("xmedia", "MediaVideoDataSource loadData cursor.count = ${list.size}")
        return list
    }

    /**
     * DATE_MODIFIED holds seconds, so limitTime is compared as seconds. For example, limitTime
     * 1000 with before false keeps rows modified after second 1000. A null limitTime becomes "0",
     * so with before false every row with a positive date passes.
     */
    fun queryVideos(
        uri: Uri, before: Boolean, limitTime: Long?
    ): List<MediaVideoData> {
        val list = mutableListOf<MediaVideoData>()
        var cur: Cursor? = null
        try {
            cur = CommonEnv.AppContext.applicationContext.contentResolver
                .query(
                    uri,
                    null,
                    if (before) "${MediaStore.Video.Media.DATE_MODIFIED} < ?" else "${MediaStore.Video.Media.DATE_MODIFIED} > ?",
                    arrayOf((if (limitTime != null) limitTime else 0L).toString()),
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC"
                )
            cur?.let {
                list.addAll(readVideos(it))
            }
        } catch (e: Exception) {
            Logger2.error("xmedia", "MediaStoreVideoSource loadMediaData error", e)
            return emptyList()
        } finally {
            cur?.close()
        }
        return list
    }

    fun insertAndScan(path: String, onInserted: ((MediaVideoData) -> Unit)?) {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Video.Media.DATA, path)
        val resolver: ContentResolver = CommonEnv.AppContext.contentResolver
        val uri: Uri?
        try {
            // Only IllegalArgumentException is caught. In that case the method logs and returns
            // without broadcasting or scanning, and other exceptions propagate to the caller.
            uri = resolver.insert(getUriForPath(path), contentValues)
        } catch (e: IllegalArgumentException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val volumeNames = MediaStore.getExternalVolumeNames(CommonEnv.AppContext)
                Logger2.error(
                    "xmedia",
                    "$volumeNames = $volumeNames  parseVideoExternalUri = ${getUriForPath(path)}",
                    e
                )
            } else {
                Logger2.error("xmedia", "parseVideoExternalUri = ${getUriForPath(path)}", e)
            }
            return
        }
        CommonEnv.AppContext.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                uri
            )
        )
        MediaScannerConnection.scanFile(
            CommonEnv.AppContext,
            arrayOf(path),
            null
        ) { _, uri ->
            var cur: Cursor? = null
            val list = try {
                cur = CommonEnv.AppContext.applicationContext.contentResolver
                    .query(uri, null, null, null, null)
                // The row passes through readVideos, so a file of 10 KB or less, or one with an
                // empty path, yields an empty list.
                if (cur == null) emptyList() else readVideos(cur)
            } catch (e: Exception) {
                Logger2.errorMessage("xmedia", "MediaStoreVideoSource loadMediaData error")
                emptyList()
            } finally {
                cur?.close()
            }
            var result: MediaVideoData? = null
            // Only the first row is used, and onInserted is not called when no row survives
            // filtering.
            if (list.isNotEmpty()) {
                result = list[0]
                onInserted?.invoke(result)
            }
            Logger2.info("xmedia", "notifyMediaAdd sucess result  Info  = $result")
        }
    }

    fun readVideos(cursor: Cursor): List<MediaVideoData> {
        val list = mutableListOf<MediaVideoData>()
        // moveToNext starts from the cursor's current position, which for a fresh cursor means the
        // first row.
        while (cursor.moveToNext()) {
            val path = cursor.getString(
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            )
            // Rows with an empty path or a missing or tiny file are skipped before any other
            // column is read.
            if (TextUtils.isEmpty(path)) {
                continue
            }
            val file = File(path)
            if (VideoFileUtils.isInvalidFile(file)) {
                continue
            }
            // getColumnIndexOrThrow throws if a column is absent. The queries pass a null
            // projection, so every column is returned.
            var index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val mediaId = (cursor.getInt(index)).toString();

            index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)
            val resolution = cursor.getString(index);

            index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
            var fileSize = cursor.getLong(index)

            index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            var duration = cursor.getLong(index)

            index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)
            // Converts seconds to milliseconds: 1700 becomes 1700000.
            var dateModify = cursor.getLong(index) * 1000

            index = cursor.getColumnIndexOrThrow(
                MediaStore.Video.Media.MIME_TYPE
            )
            val mimeType = cursor.getString(index)

            index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)
            val width = cursor.getInt(index)
            index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)
            val height = cursor.getInt(index)

            list.add(
                MediaVideoData(
                    path = path,
                    mediaId = mediaId,
                    resolution = resolution,
                    size = fileSize,
                    duration = duration,
                    dateModify = dateModify,
                    mimeType = mimeType,
                    width = width,
                    height = height
                )
            )
        }
        return list
    }

    fun getVideoContentUri(): Uri {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else {
            return MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        }
    }

    // Picks the content URI of the volume whose name appears in the path
    fun getUriForPath(path: String): Uri {
        // Matching uses "/name/" as a substring. For example, a path under
        // "/storage/1234-5678/Movies" picks volume "1234-5678", while a primary-storage path such
        // as "/storage/emulated/0/..." contains no volume name and falls back to VOLUME_EXTERNAL.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val volumeNames = MediaStore.getExternalVolumeNames(CommonEnv.AppContext)
            volumeNames.forEach {
                if (path.contains(File.separator + it + File.separator)) {
                    return MediaStore.Video.Media.getContentUri(it)
                }
            }
            getVideoContentUri()
        } else {
            getVideoContentUri()
        }
    }

    /**
     * dateModify is in milliseconds, and path is never empty because readVideos skips such rows.
     */
    data class MediaVideoData(
        val path: String,
        val mediaId: String?,
        val resolution: String?,
        val size: Long,
        val duration: Long,
        val dateModify: Long,
        val mimeType: String?,
        val width: Int,
        val height: Int,
    )

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
