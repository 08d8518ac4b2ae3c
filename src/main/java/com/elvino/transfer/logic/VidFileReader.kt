/*
 * Builds lists of FileGroup objects, each holding the files of one type modified on one day, and
 * routes deep links to the matching page. getVmFileList first asks VdmFileRepository for a
 * listing. When that throws, returns null or starts with an entry whose label is empty, it falls
 * back to getVmFileGroupList, which queries MediaStore with a selection built by
 * getFilesSelection. Both paths classify each entry with getFileType, wrap it in a PhotoFile,
 * VideoFile, AudioFile, ApkFile or LocalFile, and bucket it under a day-and-type key. gotoVidPage
 * reads a deep link and either pops back or navigates.
 */
package com.elvino.transfer.logic

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import lib.app.core.audio.AudioFileTask
import lib.app.core.audio.ThreadPoolHolder
import app.activation.state.Logger2
import app.common.util.DateFormatter
import app.transfer.permission.FileTypeChecker.FileTypes
import app.apk.FileSearcher
import app.apk.VidManager
import app.common.ExternalStorage
import app.deeplink.DeepLinkParser
import app.transfer.file.LocalFile
import app.vdm.cache.VdmException
import app.vdm.cache.VdmFile
import app.vdm.cache.VdmFileRepository
import app.vdm.cache.VdmFileWithMeta
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Apart from fileReader it keeps no state between calls: every list is built per call and handed
 * to the caller, while audio work goes to the executor held in ThreadPoolHolder.
 */
class VidFileReader : ViewModel() {

    @JvmField
    var fileReader: FileSearcher? = FileSearcher()

    /**
     * Maps a MIME type to the code stored as FileGroup.fileType, testing image, video, audio and
     * APK in that order so the first match wins; anything unmatched, document types included,
     * becomes 4.
     */
    private fun getFileType(mimeType: String): Int {
        // 0 image, 1 video, 2 audio, 3 apk, 4 other

        return if (FileTypes.isImage(mimeType)) {
            0
        } else if (FileTypes.isVideo(mimeType)) {
            1
        } else if (FileTypes.isAudio(mimeType)) {
            2
        } else if (FileTypes.isApk(mimeType)) {
            3
        } else {
            4
        }
    }

    // mediaType: -1 all, 0 image, 1 video, 2 audio, 3 apk
    private fun getFilesSelection(mediaType: Int = -1): Pair<StringBuilder, Array<String>> {
        val selection = StringBuilder()
        val args = emptyArray<String>()
        // Arrays have a fixed size, so every + below builds a new array and selArgs is reassigned
        // each time.
        var selArgs = args

        // All-types mode ORs the media prefixes, the APK MIME type, the five custom extensions
        // matched on _data, the document MIME lists and five more extensions; getVmFileGroupList
        // later wraps the whole chain in parentheses so its own AND applies to every branch.
        if (mediaType == -1) {
            selection.append("(mime_type LIKE ? AND media_type != 0)")
            selArgs = selArgs + "image/%"
            selection.append(" OR (mime_type LIKE ? AND media_type != 0)")
            selArgs = selArgs + "video/%"
            selection.append(" OR (mime_type LIKE ? AND media_type != 0)")
            selArgs = selArgs + "audio/%"
            selection.append(" OR mime_type = ?")
            selArgs = selArgs + "application/vnd.android.package-archive"
            selection.append(" OR _data LIKE ?")
            selArgs = selArgs + "%.jyp"
            selection.append(" OR _data LIKE ?")
            selArgs = selArgs + "%.ys2"
            selection.append(" OR _data LIKE ?")
            selArgs = selArgs + "%.ysp"
            selection.append(" OR _data LIKE ?")
            selArgs = selArgs + "%.ys3"
            selection.append(" OR _data LIKE ?")
            selArgs = selArgs + "%.ys4"
            val excelMime = fileReader?.getExcelMimeTypes()
            if (excelMime != null) {
                // One placeholder per MIME string; the strings themselves are appended just below,
                // so count and order stay equal.
                for (index in excelMime.indices) {
                    selection.append(" OR mime_type = ?")
                }
            }
            if (excelMime != null) {
                selArgs = selArgs + excelMime
            }

            val wordMime = fileReader?.getWordMimeTypes()
            if (wordMime != null) {
                for (index in wordMime.indices) {
                    selection.append(" OR mime_type = ?")
                }
            }
            if (wordMime != null) {
                selArgs = selArgs + wordMime
            }

            val pptMime = fileReader?.getPowerPointMimeTypes()
            if (pptMime != null) {
                for (index in pptMime.indices) {
                    selection.append(" OR mime_type = ?")
                }
            }
            if (pptMime != null) {
                selArgs = selArgs + pptMime
            }

            val pdfMime = fileReader?.getPdfMimeTypes()
            if (pdfMime != null) {
                for (index in pdfMime.indices) {
                    selection.append(" OR mime_type = ?")
                }
            }
            if (pdfMime != null) {
                selArgs = selArgs + pdfMime
            }

            // text/plain is only added when fileReader is set, in line with the other document
            // clauses.
            val txtMime = if (fileReader != null) arrayOf("text/plain") else null
            if (txtMime != null) {
                for (index in txtMime.indices) {
                    selection.append(" OR mime_type = ?")
                }
            }
            if (txtMime != null) {
                selArgs = selArgs + txtMime
            }

            // These five arguments are added before their placeholders, but both go to the end of
            // their lists, so positions still line up.
            selArgs = selArgs + arrayOf("%.wps", "%.mobi", "%.umd", "%.ebk", "%.chm")
            for (i in 0 until 5) {
                selection.append(" OR ")
                selection.append("_data LIKE ?")
            }
        } else if (mediaType == 0) {
            selection.append("mime_type LIKE ? AND media_type != 0")
            selArgs = selArgs + "image/%"
        } else if (mediaType == 2) {
            selection.append("mime_type LIKE ? AND media_type != 0")
            selArgs = selArgs + "audio/%"
            selection.append(" OR _data LIKE ?")
            selArgs = selArgs + "%.jyp"
            selection.append(" OR _data LIKE ?")
            selArgs = selArgs + "%.ys2"
        } else if (mediaType == 1) {
            selection.append("mime_type LIKE ? AND media_type != 0")
            selArgs = selArgs + "video/%"
            selection.append(" OR _data LIKE ?")
            selArgs = selArgs + "%.ysp"
            selection.append(" OR _data LIKE ?")
            selArgs = selArgs + "%.ys3"
            selection.append(" OR _data LIKE ?")
            selArgs = selArgs + "%.ys4"
        } else if (mediaType == 3) {
            selection.append("mime_type = ?")
            selArgs = selArgs + "application/vnd.android.package-archive"
        }
        return Pair(selection, selArgs)
    }

    /**
     * Swaps the first occurrence of .jyp for .mp3, or of .ys2 for .m4a, when the name ends with
     * it, e.g. song.jyp becomes song.mp3; other names and empty ones come back unchanged. Only the
     * display name changes, the path the file object is built from keeps the original extension.
     */
    private fun replaceMusicName(name: String): String {
        if (name.isNullOrEmpty()) {
            return name
        }
        if (name.endsWith(".jyp")) {
            val index = name.indexOf(".jyp")
            return name.substring(0, index) + ".mp3"
        } else if (name.endsWith(".ys2")) {
            val index = name.indexOf(".ys2")
            return name.substring(0, index) + ".m4a"
        }
        return name
    }

    /**
     * Same scheme for video: .ysp becomes .mp4, .ys3 becomes .3gp and .ys4 becomes .webm, e.g.
     * clip.ys4 gives clip.webm; other names come back unchanged.
     */
    private fun replaceVideoName(name: String): String {
        if (name.isNullOrEmpty()) {
            return name
        }
        if (name.endsWith(".ysp")) {
            val index = name.indexOf(".ysp")
            return name.substring(0, index) + ".mp4"
        } else if (name.endsWith(".ys3")) {
            val index = name.indexOf(".ys3")
            return name.substring(0, index) + ".3gp"
        } else if (name.endsWith(".ys4")) {
            val index = name.indexOf(".ys4")
            return name.substring(0, index) + ".webm"
        }
        return name
    }

    /**
     * Scans MediaStore.Files for matching files and returns them bucketed by day and type, in the
     * order the buckets are first met. When filePath is given, results are limited to paths
     * starting with it. Otherwise they are limited to the directory named by Logger2.decode(VM) on
     * the primary volume and, if present, the second volume.
     */
    fun getVmFileGroupList(
        context: Context,
        filePath: String = "",
        startTime: Long = 0,
        simpleDirWithScan: Boolean = true,
        deep: Int = 800,
        hiddenMode: Int = 0,
        mediaType: Int = -1
    ): List<FileGroup> {
        val start = System.currentTimeMillis()
        // Starts from the legacy external storage root; that is replaced by the first listed
        // volume when ExternalStorage reports several.
        var defaultPath = Environment.getExternalStorageDirectory().absolutePath
        var sdCardPath = ""
        if (ExternalStorage.hasMultipleExternalDirs(context)) {
            val volumes = ExternalStorage.getExternalStorageDirs(context)
            // Index 0 is taken as the primary volume and index 1 as the SD card path; volumes
            // beyond the second are not searched.
            if (volumes.size > 1) {
                defaultPath = volumes[0].absolutePath
                sdCardPath = volumes[1].absolutePath
            } else if (volumes.isNotEmpty()) {
                defaultPath = volumes[0].absolutePath
            }
        } else {
            defaultPath = Environment.getExternalStorageDirectory().absolutePath
        }

        val fileGroups = ArrayList<FileGroup>()
        val groupMap = HashMap<String, FileGroup>()

        val selectionAndArgs = getFilesSelection(mediaType)
        val selection = selectionAndArgs.first
        var selArgs = selectionAndArgs.second
        // The clause is wrapped in parentheses before the path filter is added, otherwise AND
        // would bind only to its last OR branch. Example: filePath /sdcard/Movies yields the
        // argument /sdcard/Movies%, a prefix match.
        if (filePath.isNotEmpty()) {
            selection.insert(0, "(")
            selection.append(") AND _data LIKE ?")
            selArgs = selArgs + "$filePath%"
        } else {
            // Both _data and the volume path are lowercased before LIKE, while customDir is
            // appended exactly as Logger2.decode returns it; e.g. volume /storage/emulated/0 with
            // customDir X gives /storage/emulated/0/X%.
            val customDir = Logger2.decode(VM)
            if (!defaultPath.isNullOrEmpty() && !sdCardPath.isNullOrEmpty()) {
                selection.insert(0, "(")
                selection.append(") AND (lower(_data) LIKE ? OR ")
                selection.append("lower(_data) LIKE ?)")
                selArgs = selArgs + "${defaultPath.lowercase(Locale.getDefault())}/$customDir%"
                selArgs = selArgs + "${sdCardPath.lowercase(Locale.getDefault())}/$customDir%"
            } else {
                selection.insert(0, "(")
                selection.append(") AND lower(_data) LIKE ?")
                selArgs = selArgs + "${defaultPath.lowercase(Locale.getDefault())}/$customDir%"
            }
        }

        // Newest modification first, so groups are created, and returned, newest day first without
        // a later sort.
        val sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
        val uri = MediaStore.Files.getContentUri("external")

        var cursor: Cursor? = null
        try {
            // A null projection returns every column, which lets the loop look up image, video and
            // audio columns by name on the same cursor.
            cursor = context.contentResolver.query(
                uri,
                null,
                selection.toString(),
                selArgs,
                sortOrder
            )
            if (cursor != null) {
                // These indexes are resolved once before the loop; the type-specific columns
                // further down are looked up per row.
                val fileIDCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)

                val mimeColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
                val modifyColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
                val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
                val nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
                while (cursor.moveToNext()) {
                    val path = cursor.getString(dataColumn)
                    // MediaStore rows can outlive or point at folders rather than files, so each
                    // path is checked on disk before anything else.
                    if (File(path).isDirectory) {
                        continue
                    }
                    if (!File(path).exists()) {
                        continue
                    }

                    var mimeType = cursor.getString(mimeColumn)
                    // A missing MIME type is guessed from the custom extensions, e.g. movie.ys3
                    // gets video/3gpp; rows still without one are dropped just below.
                    mimeType = when {
                        mimeType == null -> {
                            if (path.endsWith(".ysp") || path.endsWith(
                                    ".ys4"
                                )
                            ) {
                                "video/mp4"
                            } else if (path.endsWith(".ys3")) {
                                "video/3gpp"
                            } else if (path.endsWith(".jyp")) {
                                "audio/mpeg"
                            } else if (path.endsWith(".ys2")) {
                                "audio/m4a"
                            } else {
                                mimeType
                            }
                        }
                        else -> {
                            mimeType
                        }
                    }
                    if (mimeType == null) {
                        continue
                    }

                    var name = cursor.getString(nameColumn)
                    // For custom extensions with no display name, the name is cut from the path
                    // after the last slash, e.g. /a/b/clip.ysp gives clip.ysp, which
                    // replaceVideoName later turns into clip.mp4. Other files keep whatever the
                    // column held.
                    if (name == null && (path.endsWith(".ysp") || path.endsWith(".ys3") ||
                                path.endsWith(".ys4") || path.endsWith(".jyp") ||
                                path.endsWith(".ys2"))
                    ) {
                        val index = path.lastIndexOf("/") + 1
                        name = path.substring(index)
                    }

                    // Only cache files inside app data folders are skipped
                    if (!(path.contains("/Android/data/") && path.contains("/cache/"))) {
                        // MediaStore stores DATE_ADDED and DATE_MODIFIED in seconds; multiplying
                        // by 1000 gives milliseconds for DateFormatter and the file objects, e.g.
                        // 1700000000 becomes 1700000000000.
                        val createDate = cursor.getLong(dateColumn) * 1000
                        val size = cursor.getLong(sizeColumn)
                        val modifyDate = cursor.getLong(modifyColumn) * 1000

                        // fold is a var because the video and audio branches overwrite it, so a
                        // file matched only by its extension is grouped with videos or audios
                        // rather than under its MIME code.
                        var fold = getFileType(mimeType)
                        var obj: BaseFile? = null

                        // Branch order matters: an image MIME type wins over a custom video or
                        // audio extension, and the extension tests are only reached when the
                        // earlier codes do not match.
                        when {
                            fold == 0 -> {
                                obj = PhotoFile(path).apply {
                                    this.name = name
                                    this.mimeType = mimeType
                                    this.createDate = createDate
                                    this.modifyDate = modifyDate
                                    this.size = size
                                    val width =
                                        cursor.getInt(
                                            cursor.getColumnIndexOrThrow(
                                                MediaStore.Images.Media.WIDTH
                                            )
                                        )
                                    val height =
                                        cursor.getInt(
                                            cursor.getColumnIndexOrThrow(
                                                MediaStore.Images.Media.HEIGHT
                                            )
                                        )
                                    // A zero in either dimension leaves the PhotoFile's own width
                                    // and height untouched.
                                    if (!(width == 0 || height == 0)) {
                                        this.width = width
                                        this.height = height
                                    }
                                }
                            }
                            fold == 1 || path.endsWith(".ysp") || path.endsWith(".ys3") ||
                                    path.endsWith(".ys4") -> {
                                obj = VideoFile(path).apply {
                                    this.name = replaceVideoName(name)
                                    this.mimeType = mimeType
                                    this.createDate = createDate
                                    this.modifyDate = modifyDate
                                    this.width =
                                        cursor.getInt(
                                            cursor.getColumnIndexOrThrow(
                                                MediaStore.Video.VideoColumns.WIDTH
                                            )
                                        )
                                    this.height =
                                        cursor.getInt(
                                            cursor.getColumnIndexOrThrow(
                                                MediaStore.Video.VideoColumns.HEIGHT
                                            )
                                        )
                                    this.size = size
                                    // getColumnIndexOrThrow throws IllegalArgumentException when
                                    // the column is absent; -1 marks that case, and the field then
                                    // falls back to 0 or null. The same pattern repeats for each
                                    // optional column below.
                                    val durationColumn = try {
                                        cursor.getColumnIndexOrThrow(
                                            MediaStore.Video.VideoColumns.DURATION
                                        )
                                    } catch (e: IllegalArgumentException) {
                                        -1
                                    }
                                    this.duration = if (durationColumn != -1) {
                                        cursor.getLong(durationColumn)
                                    } else {
                                        0L
                                    }
                                    val resolutionColumn = try {
                                        cursor.getColumnIndexOrThrow(
                                            MediaStore.Video.VideoColumns.RESOLUTION
                                        )
                                    } catch (e: IllegalArgumentException) {
                                        -1
                                    }
                                    this.resolution = if (resolutionColumn != -1) {
                                        cursor.getString(resolutionColumn)
                                    } else {
                                        null
                                    }
                                    val artistColumn = try {
                                        cursor.getColumnIndexOrThrow(
                                            MediaStore.Video.VideoColumns.ARTIST
                                        )
                                    } catch (e: IllegalArgumentException) {
                                        -1
                                    }
                                    this.artist = if (artistColumn != -1) {
                                        cursor.getString(artistColumn)
                                    } else {
                                        null
                                    }
                                    val albumColumn = try {
                                        cursor.getColumnIndexOrThrow(
                                            MediaStore.Video.VideoColumns.ALBUM
                                        )
                                    } catch (e: IllegalArgumentException) {
                                        -1
                                    }
                                    this.album = if (albumColumn != -1) {
                                        cursor.getString(albumColumn)
                                    } else {
                                        null
                                    }
                                }
                                // Forces the video code so a .ysp, .ys3 or .ys4 file whose MIME
                                // type mapped elsewhere still lands in a video group.
                                fold = 1
                            }
                            fold == 2 || path.endsWith(".jyp") || path.endsWith(".ys2") -> {
                                obj = AudioFile(path).apply {
                                    this.name = replaceMusicName(name)
                                    this.mimeType = mimeType
                                    this.createDate = createDate
                                    this.modifyDate = modifyDate
                                    this.size = size
                                    val durationColumn = try {
                                        cursor.getColumnIndexOrThrow(
                                            MediaStore.Audio.AudioColumns.DURATION
                                        )
                                    } catch (e: IllegalArgumentException) {
                                        -1
                                    }
                                    this.duration = if (durationColumn != -1) {
                                        cursor.getLong(durationColumn)
                                    } else {
                                        0L
                                    }
                                    val artistColumn = try {
                                        cursor.getColumnIndexOrThrow(
                                            MediaStore.Audio.AudioColumns.ARTIST
                                        )
                                    } catch (e: IllegalArgumentException) {
                                        -1
                                    }
                                    this.artist = if (artistColumn != -1) {
                                        cursor.getString(artistColumn)
                                    } else {
                                        null
                                    }
                                    val albumColumn = try {
                                        cursor.getColumnIndexOrThrow(
                                            MediaStore.Audio.AudioColumns.ALBUM
                                        )
                                    } catch (e: IllegalArgumentException) {
                                        -1
                                    }
                                    this.album = if (albumColumn != -1) {
                                        cursor.getString(albumColumn)
                                    } else {
                                        null
                                    }
                                    val albumIdColumn = try {
                                        cursor.getColumnIndexOrThrow(
                                            MediaStore.Audio.AudioColumns.ALBUM_ID
                                        )
                                    } catch (e: IllegalArgumentException) {
                                        -1
                                    }
                                    // A missing ALBUM_ID column leaves albumId at 0.
                                    this.albumId = if (albumIdColumn != -1) {
                                        cursor.getLong(albumIdColumn)
                                    } else {
                                        0L
                                    }

                                    // On Android Q and later, the path of a content URI built from
                                    // the row _id under the audio collection is stored alongside
                                    // the file path.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        val contentUri = ContentUris.withAppendedId(
                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                            cursor.getLong(fileIDCol)
                                        )
                                        this.contentUriPath = contentUri?.path
                                    }
                                    // The executor lives in ThreadPoolHolder, so it is created
                                    // once with three threads and reused by later scans. Each
                                    // audio file gets its own AudioFileTask on that pool, which
                                    // can finish after this method has returned.
                                    if (ThreadPoolHolder.executor == null) {
                                        ThreadPoolHolder.executor =
                                            Executors.newFixedThreadPool(3)
                                    }
                                    ThreadPoolHolder.executor?.execute(
                                        AudioFileTask(this)
                                    )
                                }
                                // As with video, files matched only by .jyp or .ys2 are grouped as
                                // audio.
                                fold = 2
                            }
                            fold == 3 -> {
                                // OWNER_PACKAGE_NAME is read when present; any failure is
                                // swallowed and packageName is then not assigned.
                                var packName: String? = null
                                try {
                                    val index =
                                        cursor.getColumnIndexOrThrow(
                                            MediaStore.Images.ImageColumns.OWNER_PACKAGE_NAME
                                        )
                                    packName = cursor.getString(index)
                                } catch (_: Exception) {
                                }
                                obj = ApkFile(path).apply {
                                    packName?.let {
                                        this.packageName = it
                                    }
                                    this.name = name
                                }
                            }
                            fold == 4 -> {
                                // Every remaining type is wrapped as a LocalFile, with the MIME
                                // type passed to setExtra.
                                obj = LocalFile(null, path).apply {
                                    this.length = modifyDate
                                    setExtra(mimeType)
                                }
                            }
                        }

                        // The group key is the day string plus the type code, e.g. a video
                        // modified on day D gets D_1, so one day yields up to five groups.
                        // Locale.ENGLISH keeps the formatted digits the same whatever the device
                        // locale.
                        val timeGroup = DateFormatter.format2(modifyDate, "yyyy.MM.dd", Locale.ENGLISH)
                        var group = groupMap[timeGroup + "_" + fold]
                        if (group != null) {
                            if (timeGroup == group.groupTime && fold == group.fileType) {
                                // getFileType returns only 0 to 4 and each code reaches a branch
                                // that assigns obj, so the !! here and below has a value.
                                group.fileList?.add(obj!!)
                                continue
                            }
                        }
                        // A new group records filePath as groupPath, which is empty for the
                        // default-directory scan. It is kept both in the map for lookups and in
                        // the list for ordered output.
                        group = FileGroup().apply {
                            this.groupName = timeGroup
                            this.fileType = fold
                            this.groupTime = timeGroup
                            this.fileList.add(obj!!)
                            this.groupPath = filePath
                        }
                        groupMap[timeGroup + "_" + fold] = group
                        fileGroups.add(group)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, from the query or a column lookup, stops the scan; it is logged, and
            // the groups built so far are still returned.
            e.printStackTrace()
            Logger2.logError(TAG, e.message)
        } finally {
            // The cursor is closed on every path, and the elapsed time since start is logged.
            cursor?.close()
            Logger2.log(
                TAG,
                "search file use time:${System.currentTimeMillis() - start}"
            )
        }
        return fileGroups
    }

    fun test(context: Context) {
    }

    /**
     * Lists files through VdmFileRepository, sorts and filters them, then groups them by day and
     * type like getVmFileGroupList. Any repository exception, a null result (after
     * VidManager.startPullUp) or a first entry with an empty label falls back to the MediaStore
     * scan, with only mediaType carried over and searchPath dropped. An empty listing returns an
     * empty list without falling back.
     */
    fun getVmFileList(
        context: Context,
        searchPath: VdmFile? = null,
        mediaType: Int = -1
    ): List<FileGroup> {

        val fileGroups = mutableListOf<FileGroup>()
        val repository = VdmFileRepository(context)
        val list = try {
            repository.listFiles(searchPath, true)
        } catch (e: VdmException) {
            return getVmFileGroupList(context, mediaType = mediaType)
        } catch (e: Exception) {
            return getVmFileGroupList(context, mediaType = mediaType)
        }
        if (list == null) {
            VidManager.startPullUp(context)
            return getVmFileGroupList(context, mediaType = mediaType)
        }
        if (list.isEmpty()) {
            return fileGroups
        }
        // Only the first entry is tested: an empty label there sends the whole listing to the
        // MediaStore path, and later entries are not checked.
        val isDir = list[0].label.isNullOrEmpty()
        if (isDir) {
            return getVmFileGroupList(context, mediaType = mediaType)
        }
        // Sorted by lastModified through SORT_DATE, so groups are created in that order; they are
        // sorted again at the end.
        val fileList = list.sortedWith(SortComparator<VdmFile>(SortComparator.SORT_DATE))
        val dataList = mutableListOf<VdmFile>().apply { addAll(fileList) }

        // checksum is what these filters and getFileType read as the MIME type. Codes 0 to 3 yield
        // a filtered list that replaces dataList's contents. Any other mediaType, -1 included,
        // yields null, so run is skipped and every file is kept, documents too.
        when (mediaType) {
            0 -> {
                dataList.filter {
                    FileTypes.isImage(it.checksum)
                }
            }
            2 -> {
                dataList.filter {
                    FileTypes.isAudio(it.checksum)
                }
            }
            1 -> {
                dataList.filter {
                    FileTypes.isVideo(it.checksum)
                }
            }
            3 -> {
                dataList.filter {
                    FileTypes.isApk(it.checksum)
                }
            }
            else -> {
                null
            }
        }?.run {
            dataList.clear()
            dataList.addAll(this)
        }

        val groupMap = HashMap<String?, FileGroup>()
        for (file in dataList) {
            if ("vnd.android.document/directory" == file.checksum) {
                //过滤文件夹，仅保留文件
                continue
            }
            var obj: BaseFile? = null
            // label is used as the path for every file object built below.
            val fileType = getFileType(file.checksum)
            if (fileType == 0) {
                obj = PhotoFile(file.label).apply {
                    this.name = file.name
                    this.mimeType = file.checksum
                    this.createDate = file.lastModified
                    this.modifyDate = file.lastModified
                    this.size = file.size
                }
            } else if (fileType == 1) {
                obj = VideoFile(file.label).apply {
                    // When thumbnailPath is set, the display name is it and the mimeType field
                    // joined by a dot; otherwise it is the file name with its custom extension
                    // mapped by replaceVideoName. Duration is taken from rotation.
                    val t = (file as? VdmFileWithMeta)?.thumbnailPath
                    if (t.isNullOrEmpty()) {
                        this.name = replaceVideoName(file.name)
                    } else {
                        this.name = t + "." + file.mimeType
                    }
                    this.mimeType = file.checksum
                    this.createDate = file.lastModified
                    this.modifyDate = file.lastModified
                    this.size = file.size
                    this.duration = (file as? VdmFileWithMeta)?.rotation?.toLong() ?: 0L
                }
            } else if (fileType == 2) {
                obj = AudioFile(file.label).apply {
                    // Same naming and duration rules as for video, with replaceMusicName mapping
                    // the audio extensions.
                    val t = (file as? VdmFileWithMeta)?.thumbnailPath
                    if (t.isNullOrEmpty()) {
                        this.name = replaceMusicName(file.name)
                    } else {
                        this.name = t + "." + file.mimeType
                    }
                    this.mimeType = file.checksum
                    this.createDate = file.lastModified
                    this.modifyDate = file.lastModified
                    this.size = file.size
                    this.duration = (file as? VdmFileWithMeta)?.rotation?.toLong() ?: 0L
                }
            } else if (fileType == 3) {
                // No package name is set on this path, only the MIME type and name.
                obj = ApkFile(file.label).apply {
                    this.mimeType = file.checksum
                    this.name = file.name
                }
            } else if (fileType == 4) {
                // Other types become a LocalFile with checksum passed to setExtra.
                obj = LocalFile(null, file.label).apply {
                    this.length = file.lastModified
                    setExtra(file.checksum)
                }
            }
            // Same day-and-type keying as in getVmFileGroupList; groupPath is left empty here.
            val timeGroup: String = DateFormatter.format2(file.lastModified, "yyyy.MM.dd", Locale.ENGLISH)
            var group = groupMap[timeGroup + "_" + fileType]
            if (group != null) {
                if ((timeGroup == group.groupTime) && (fileType == group.fileType)) {
                    if (obj != null) group.fileList.add(obj)
                    continue
                }
            }
            group = FileGroup().apply {
                this.groupName = timeGroup
                this.fileType = fileType
                this.groupTime = timeGroup
                obj?.let { this.fileList.add(it) }
                this.groupPath = ""
            }
            groupMap[timeGroup + "_" + fileType] = group
            fileGroups.add(group)
        }
        // Groups are re-sorted by groupTime through SORT_GROUP. The zero-padded yyyy.MM.dd text
        // orders the same way the days do, and the stable sort keeps the groups of one day in the
        // order they were created.
        val sortedGroups = fileGroups.sortedWith(SortComparator<FileGroup>(SortComparator.SORT_GROUP))
        fileGroups.clear()
        fileGroups.addAll(sortedGroups)
        return fileGroups
    }

    /**
     * Routes an incoming deep link, preferring the intent passed in over the activity's own. A
     * FILE_MANAGER action pops back to the recent fragment. An action equal to Logger2.decode(VM)
     * needs a page_from parameter: it pops back when that is FILE_MANAGER, otherwise it navigates
     * to action_vdm_to_vdm with page_from in the bundle. Both matched routes clear the sender's
     * selection, and any other link does nothing.
     */
    fun gotoVidPage(
        intent: Intent?,
        activity: Activity,
        navController: NavController,
        mainViewModel: MainViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel
    ) {
        val vidLinkEntity = if (intent != null) {
            DeepLinkParser.parse(intent)
        } else {
            DeepLinkParser.parse(activity.intent)
        }
        vidLinkEntity ?: return
        // page_from may be null; only the second route requires it.
        val pageFrom = vidLinkEntity.params[PAGE_FROM]
        val key = vidLinkEntity.action
        if (!key.isNullOrEmpty() && key == FILE_MANAGER) {
            // pageFrom is stored on the main view model before popping, so the returning screen
            // can read where the link came from.
            mainViewModel.pageFrom = pageFrom
            //跳出到文件列表页
            mainViewModel.popToRecentFragment()
            senderFileSelectedViewModel.clearALL()
            return
        }
        if (!key.isNullOrEmpty() && key == Logger2.decode(VM) && pageFrom != null) {
            val bundle = Bundle()
            Logger2.log(TAG, key)
            Logger2.log(TAG, pageFrom)
            if (pageFrom == FILE_MANAGER) {
                mainViewModel.pageFrom = pageFrom
                mainViewModel.popToRecentFragment()
            } else {
                bundle.putString(PAGE_FROM, pageFrom)
                // On this branch pageFrom travels only in the bundle and is not stored on
                // mainViewModel.
                navController.navigate(R.id.action_vdm_to_vdm, bundle)
            }
            senderFileSelectedViewModel.clearALL()
        }
    }

    companion object {
        const val TAG = "VidFileReader"
        const val PAGE_FROM = "page_from"
        const val FILE_MANAGER = "filemanager"
        /**
         * VM is stored encoded and is used only through Logger2.decode. The decoded value serves
         * both as the directory filter in getVmFileGroupList and as the deep-link action matched
         * in gotoVidPage.
         */
        const val VM = "dmlkbWF0ZQ=="
    }
}
