/*
 * Turns a shared Uri into a BaseFile, and turns a Uri into a filesystem path string.
 * getFileFromUri first finds a MIME type: from the ContentResolver for content Uris, or from the
 * path's file name for other schemes. It then runs an image, audio, video or APK branch, each of
 * which queries MediaStore columns and parses the cursor. A null type or any other type falls back
 * to getPFileFromUri, which reads only the data path and modification time. getRealPath works on
 * the Uri's string form and falls back to that string whenever it cannot resolve a path. Every
 * cursor is closed by use, and a null cursor yields null.
 */
package app.permission.file

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.WorkerThread
import app.activation.state.Logger2
import app.common.AppContext
import app.common.PackageHelper
import app.connectivity.CursorFileParser
import app.player.subtitle.getPathFromUri
import app.transfer.file.LocalFile
import com.elvino.transfer.model.BaseFile
import java.io.File

object ShareFileUriHelper {
    /**
     * Runs ContentResolver queries synchronously, so call it off the main thread. It returns null
     * when a query gives no cursor or no file can be built.
     */
    @WorkerThread
    fun getFileFromUri(uri: Uri): BaseFile? {
        val context = AppContext.getContext()
        val mimeType: String?
        val type: String?
        if (uri.scheme == "content") {
            // getType returns null for a Uri the provider does not know, which sends the request
            // to the getPFileFromUri fallback.
            val uriType = context.contentResolver.getType(uri)
            // This file extension for the MIME type only appears in the log line below.
            mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(uriType)
            type = uriType
            Logger2.log("ShareFileUriHelper", "type:$type ,mimeType:$mimeType")
        } else {
            val uriPath = File(uri.path ?: "").toString()
            // For non-content schemes the MIME type comes from CursorFileParser.mimeTypeOf on the
            // last path segment, not from any provider.
            mimeType = MimeTypeMap.getFileExtensionFromUrl(uriPath)
            type = CursorFileParser.mimeTypeOf(File(uriPath).name)
            Logger2.log("ShareFileUriHelper", "uriPath:$uriPath ,mimeType:$mimeType ,type:$type")
        }
        return if (type == null) {
            getPFileFromUri(context, uri)
        } else {
            // Matching is by substring, in order. For example, "video/mp4" fails the image and
            // audio tests and takes the video branch.
            when {
                //图片
                type.contains("image") -> {
                    val cursor = context.contentResolver.query(
                        uri, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            arrayOf(
                                MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                MediaStore.Images.ImageColumns.MIME_TYPE,
                                MediaStore.Images.ImageColumns.DATE_ADDED,
                                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                                MediaStore.Images.ImageColumns.SIZE,
                                MediaStore.Images.ImageColumns.WIDTH,
                                MediaStore.Images.ImageColumns.HEIGHT,
                                MediaStore.Images.ImageColumns.ORIENTATION
                            )
                        } else {
                            arrayOf(
                                MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                MediaStore.Images.ImageColumns.MIME_TYPE,
                                MediaStore.Images.ImageColumns.DATE_ADDED,
                                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                                MediaStore.Images.ImageColumns.SIZE,
                                MediaStore.Images.ImageColumns.WIDTH,
                                MediaStore.Images.ImageColumns.HEIGHT,
                            )
                        },
                        null,
                        null,
                        null
                    ) ?: return null

                    var result: BaseFile? = null
                    // use closes the cursor even if the parser throws. The parsed file is kept in
                    // an outer var because the value of the use block is discarded.
                    cursor.use {
                        Logger2.log("ShareFileUriHelper", "getPhotoFile count:${cursor.count}")
                        result = CursorFileParser.photoFromCursor(cursor)
                    }

                    result
                }
                //音频
                type.contains("audio") -> {
                    val cursor = context.contentResolver.query(
                        uri,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // From Q on, DURATION is added to the projection; otherwise the audio
                            // columns match.
                            arrayOf(
                                MediaStore.Audio.AudioColumns.DATA,
                                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                                MediaStore.Audio.AudioColumns.MIME_TYPE,
                                MediaStore.Audio.AudioColumns.DATE_ADDED,
                                MediaStore.Audio.AudioColumns.DATE_MODIFIED,
                                MediaStore.Audio.AudioColumns.SIZE,
                                MediaStore.Audio.AudioColumns.DURATION,
                                MediaStore.Audio.AudioColumns.ARTIST,
                                MediaStore.Audio.AudioColumns.ALBUM
                            )
                        } else {
                            arrayOf(
                                MediaStore.Audio.AudioColumns.DATA,
                                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                                MediaStore.Audio.AudioColumns.MIME_TYPE,
                                MediaStore.Audio.AudioColumns.DATE_ADDED,
                                MediaStore.Audio.AudioColumns.DATE_MODIFIED,
                                MediaStore.Audio.AudioColumns.SIZE,
                                MediaStore.Audio.AudioColumns.ARTIST,
                                MediaStore.Audio.AudioColumns.ALBUM
                            )
                        },
                        null, null, null
                    ) ?: return null

                    var result: BaseFile? = null
                    cursor.use {
                        Logger2.log("ShareFileUriHelper", "getAudioFile count:${cursor.count}")
                        result = CursorFileParser.audioFromCursor(cursor)
                    }
                    result
                }
                //视频
                type.contains("video") -> {
                    val cursor = context.contentResolver.query(
                        uri,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // From Q on, DURATION is added; older versions get the same columns
                            // without it.
                            arrayOf(
                                MediaStore.Video.VideoColumns.DATA,
                                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                                MediaStore.Video.VideoColumns.MIME_TYPE,
                                MediaStore.Video.VideoColumns.DATE_ADDED,
                                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                                MediaStore.Video.VideoColumns.SIZE,
                                MediaStore.Video.VideoColumns.WIDTH,
                                MediaStore.Video.VideoColumns.HEIGHT,
                                MediaStore.Video.VideoColumns.DURATION
                            )
                        } else {
                            arrayOf(
                                MediaStore.Video.VideoColumns.DATA,
                                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                                MediaStore.Video.VideoColumns.MIME_TYPE,
                                MediaStore.Video.VideoColumns.DATE_ADDED,
                                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                                MediaStore.Video.VideoColumns.SIZE,
                                MediaStore.Video.VideoColumns.WIDTH,
                                MediaStore.Video.VideoColumns.HEIGHT,
                            )
                        },
                        null, null, null
                    ) ?: return null

                    var result: BaseFile? = null
                    cursor.use {
                        Logger2.log("ShareFileUriHelper", "getVideoFile count:${cursor.count}")
                        result = CursorFileParser.videoFromCursor(cursor)
                    }
                    result
                }
                //应用.apk
                type.contains("application/vnd.android.package-archive") -> {
                    // Only the DATA path is read here; PackageHelper.getApkFile then builds the
                    // file from that path.
                    val cursor = context.contentResolver.query(
                        uri,
                        arrayOf(MediaStore.Files.FileColumns.DATA),
                        null,
                        null,
                        null
                    ) ?: return null

                    var result: BaseFile? = null
                    cursor.use {
                        Logger2.log("ShareFileUriHelper", "getApkFile count:${cursor.count}")
                        // getColumnIndexOrThrow throws IllegalArgumentException when the provider
                        // has no DATA column, and that exception leaves getFileFromUri uncaught.
                        val columnDateModify =
                            it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                        // Only the first row is used. A null or blank path leaves result null.
                        if (it.moveToNext()) {
                            val filePath = it.getString(columnDateModify) ?: ""
                            Logger2.log("FileCursorHelper", "getApkFile filePath:$filePath")
                            if (filePath.isNotBlank()) {
                                val apkFile = PackageHelper.getApkFile(filePath, null)
                                val file = File(filePath)
                                val fileName = file.name ?: ""
                                // The name is replaced with the last path segment; for example,
                                // /storage/x/game.apk gives game.apk.
                                apkFile.name = fileName
                                result = apkFile
                            }
                        }
                    }
                    result
                }
                //其他
                else -> {
                    getPFileFromUri(context, uri)
                }
            }
        }
    }

    /**
     * 获取真实路径
     */
    fun getRealPath(mUri: Uri?): String {
        // Never returns null: a null Uri gives an empty string, and any exception below falls back
        // to the Uri's string form.
        var realPath = ""
        if (mUri != null) {
            var uriPath = mUri.toString()
            try {
                // Branches are chosen by substring anywhere in the string, so the content test
                // runs first. A content Uri whose string also holds "file" still lands here.
                if (uriPath.contains("content")) {
                    val context = AppContext.getContext()
                    // getPathFromUri is tried only from N on. A null or blank result leaves
                    // uriPath as the Uri string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val path = getPathFromUri(context, Uri.parse(uriPath))
                        if (!path.isNullOrBlank()) {
                            uriPath = path
                        }
                    }
                    //仍为content时从数据库查询路径
                    if (uriPath.contains("content")) {
                        val cursor = context.contentResolver.query(
                            mUri, arrayOf(MediaStore.Images.ImageColumns.DATA),
                            null, null, null
                        )
                        if (cursor != null) {
                            realPath = cursor.use {
                                // An empty cursor or a missing DATA column yields uriPath;
                                // otherwise the first row's DATA value is returned.
                                if (it.moveToFirst()) {
                                    val columnIndex = it.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                                    if (columnIndex > -1) {
                                        it.getString(columnIndex)
                                    } else {
                                        uriPath
                                    }
                                } else {
                                    uriPath
                                }
                            }
                            return realPath
                        }
                    }
                    // Reached when a path was resolved or the query returned no cursor; whatever
                    // uriPath holds is returned.
                    return uriPath
                } else if (uriPath.contains("file")) {
                    realPath = uriPath.replace("file://", "")
                    try {
                        realPath = Uri.decode(realPath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (uriPath.contains("/mnt/sdcard")) {
                    // canonicalPath resolves symbolic links and . or .. segments. Its IOException
                    // is caught below.
                    realPath = File(uriPath).canonicalPath
                } else {
                    realPath = uriPath
                }
            } catch (e: Exception) {
                // On any failure the raw Uri string is returned instead of a partial result.
                realPath = uriPath
                e.printStackTrace()
            }
        }

        return realPath
    }

    /**
     * Fallback for Uris with no MIME type or with a type that has no branch of its own. It builds
     * a LocalFile from the first row's path, or returns null when there is no cursor, no row or a
     * blank path. getColumnIndexOrThrow throws if either column is missing.
     */
    @WorkerThread
    fun getPFileFromUri(context: Context, uri: Uri): LocalFile? {
        val cursor = context.contentResolver.query(
            uri,
            arrayOf(
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_MODIFIED
            ),
            null,
            null,
            null
        ) ?: return null

        var result: LocalFile? = null
        cursor.use {
            Logger2.log("ShareFileUriHelper", "getPFile count:${cursor.count}")
            val columnDateData = it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
            val columnDateModify =
                it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)

            if (it.moveToNext()) {
                val filePath = it.getString(columnDateData) ?: ""
                val fileLastModify = it.getLong(columnDateModify)
                Logger2.log("FileCursorHelper", "getPFile filePath:$filePath")
                if (filePath.isNotBlank()) {
                    result = LocalFile(null, filePath).apply {
                        length = fileLastModify * 1000
                    }
                }
            }
        }
        return result
    }
}
