/*
 * Builds a list of dated file groups. searchFiles pages through MediaStore with the filter from
 * buildMimeQuery, turns each row into a typed file object, and buckets it by day, type and
 * top-level folder. It then passes the same result list to addWhatsAppFiles and addApkFiles. Those
 * two merge files from WhatsAppFileReader's legacy scan into matching groups, or start new groups
 * and re-sort the list. Throughout, a group is identified by its day string, numeric file type and
 * group path. maxTimeInGroup tracks the newest file time in each group.
 */
package app.apk

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import app.activation.state.Logger2
import app.common.ExternalStorage
import app.common.Static
import lib.app.core.audio.AudioFileTask
import lib.app.core.audio.ThreadPoolHolder
import app.common.util.DateFormatter
import app.common.util.sortWith
import app.transfer.file.LocalFile
import app.transfer.file.TransferFile2
import app.transfer.permission.FileTypeChecker.FileTypes
import com.elvino.share.transfer.R
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Has no fields, so every call builds its result from fresh storage reads.
 */
class FileSearcher {

    /**
     * Fixed MIME lists for each document family. buildMimeQuery keeps its own inline list, which
     * holds these entries plus application/wps.
     */
    fun getPowerPointMimeTypes(): Array<String> {
        return arrayOf(
            "application/vnd.ms-powerpoint", // .ppt, .pot
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
        )
    }

    fun getWordMimeTypes(): Array<String> {
        return arrayOf(
            "application/msword", // .doc, .dot
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template", // .dotx
        )
    }

    fun getPdfMimeTypes(): Array<String> {
        return arrayOf(
            "application/pdf" // .pdf
        )
    }

    fun getExcelMimeTypes(): Array<String> {
        return arrayOf(
            "application/vnd.ms-excel", // .xls, .xlm, .xla, .xlc, .xlt, .xlw
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template")
    }

    /**
     * Merges APK files from the legacy scan into fileGroupList in place. With sortFileGroup true,
     * the filterDir check is skipped and new groups are named WhatsApp. Otherwise new groups are
     * named by their day string, and only files under filterDir are taken (all files if filterDir
     * is empty).
     */
    fun addApkFiles(
        context: Context?, startTime: Long = 0, desc: Boolean = true,
        fileGroupList: ArrayList<FileGroup>, sortFileGroup: Boolean = true, filterDir: String = ""
    ) {
        val whatsAppFileSearch = WhatsAppFileReader()
        // The primary storage root and any outer SD card roots are handed to the legacy scan
        // together.
        val externalPath = Environment.getExternalStorageDirectory().absolutePath
        //外置sdcard
        val sdcardPaths = whatsAppFileSearch.getOuterSdCardPaths(context)
        val legacyMediaFiles = ArrayList<MediaFile>()
        whatsAppFileSearch.addLegacyMediaFiles(externalPath, sdcardPaths, legacyMediaFiles)

        for (file in legacyMediaFiles) {
            // Only ApkFile entries are used; other MediaFile kinds returned by the scan are
            // ignored here.
            if (file is ApkFile && (sortFileGroup || filterDir.isEmpty() || file.filePath.startsWith(filterDir))) {
                // A startTime of zero or less turns the time filter off. Otherwise desc keeps
                // files strictly older than startTime and !desc keeps files strictly newer, so a
                // file exactly at startTime is dropped either way.
                if ((startTime <= 0) || ((desc == true) && (file.modifyDate <  startTime)) ||
                    ((desc == false) && (file.modifyDate > startTime))) {

                    val path = file.path
                    // The group path is three directories above the file. For /root/A/B/C/f.apk
                    // the parents are /root/A/B/C, then /root/A/B, then /root/A.
                    val groupPath = File(path).parentFile.parentFile.parentFile.path
                    // Day key in yyyy.MM.dd with a fixed English locale. It must match the key
                    // format used in searchFiles for merging to find groups.
                    val time = DateFormatter.format2(file.modifyDate, "yyyy.MM.dd", Locale.ENGLISH)
                    // 3: apk
                    val matchedGroup = fileGroupList.firstOrNull {
                        it.groupTime == time && it.fileType == 3 && it.groupPath == groupPath
                    }

                    // No matching group exists, so start one seeded with this file; its time
                    // becomes the group's newest time.
                    if (Logger2.isNull(matchedGroup)) {
                        val fileGroup = FileGroup()
                        if (sortFileGroup) {
                            fileGroup.groupName = "WhatsApp"
                        } else {
                            fileGroup.groupName = time
                        }
                        fileGroup.fileType = 3
                        fileGroup.groupTime = time
                        fileGroup.maxTimeInGroup = file.modifyDate
                        fileGroup.fileList.add(file)
                        fileGroup.groupPath = groupPath //子目录，直接按照groupPath来分组没问题
                        fileGroupList.add(fileGroup)
                        // The whole list is re-sorted by maxTimeInGroup, newest first, after each
                        // new group. This includes groups already built from MediaStore. A
                        // one-element list is left as is.
                        if (fileGroupList.size > 1) {
                            sortWith(fileGroupList, ApkTimeComparator(0))
                        }
                    } else {
                        // A file whose path is already listed in the group is skipped, so repeated
                        // scan entries are not added twice.
                        val groupFile = matchedGroup!!.fileList.firstOrNull {file.path == it.filePath}
                        if (Logger2.isNull(groupFile)) {
                            if (file.filePath.startsWith(matchedGroup.groupPath)) {
                                //全路径需要包含group的路径，才是想要的
                                if (file.modifyDate > matchedGroup.maxTimeInGroup) {
                                    // Keeps the group's newest time current, so the next mode 0
                                    // re-sort places the group correctly.
                                    matchedGroup.maxTimeInGroup = file.modifyDate
                                }
                                matchedGroup.fileList.add(file)
                                if (matchedGroup.fileList.size > 1) {
                                    // Files inside a group are kept newest first by modifyDate.
                                    sortWith(matchedGroup.fileList, ApkTimeComparator(1))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same merge as addApkFiles, but for legacy documents that are LocalFile instances, using type
     * 4 and FileTimeComparator. Here the file's length field is read as its timestamp for the time
     * filter, the day key and maxTimeInGroup.
     */
    fun addWhatsAppFiles(context: Context?, startTime: Long = 0, desc: Boolean = true, fileGroupList: ArrayList<FileGroup>,
                         sortFileGroup: Boolean = true, filterDir: String = "") {
        val whatsAppFileReader = WhatsAppFileReader()
        val externalPath = Environment.getExternalStorageDirectory().absolutePath
        //外置sdcard
        val sdcardPaths = whatsAppFileReader.getOuterSdCardPaths(context)
        val legacyDocuments = ArrayList<TransferFile2>()
        whatsAppFileReader.addLegacyDocuments(externalPath, sdcardPaths, legacyDocuments)

        for (file in legacyDocuments) {
            if (file is LocalFile && (sortFileGroup || filterDir.isEmpty() || file.filePath.startsWith(filterDir))) {
                // Same window rule as addApkFiles, applied to length. For example, startTime 5000
                // with desc keeps length 4999 and drops length 5000.
                if (startTime <= 0 || ((desc && (file.length < startTime)) || ((!desc && (file.length > startTime))))) {
                    val path = file.getPath()
                    val groupPath = File(path).parentFile.parentFile.parentFile.path
                    val time = DateFormatter.format2(file.length, "yyyy.MM.dd", Locale.ENGLISH)
                    // 4: 其他文件
                    val matchedGroup = fileGroupList.firstOrNull {
                        // Type 4 matches a MediaStore group only when the day matches and the
                        // three-levels-up directory equals that group's root/firstSegment path.
                        it.groupTime == time && it.fileType == 4 && it.groupPath == groupPath
                    }

                    if (Logger2.isNull(matchedGroup)) {
                        val fileGroup = FileGroup()
                        if (sortFileGroup) {
                            fileGroup.groupName = "WhatsApp"
                        } else {
                            fileGroup.groupName = time
                        }
                        fileGroup.fileType = 4
                        fileGroup.groupTime = time
                        fileGroup.maxTimeInGroup = file.length
                        fileGroup.fileList.add(file)
                        fileGroup.groupPath = groupPath //子目录，直接按照groupPath来分组没问题
                        fileGroupList.add(fileGroup)
                        if (fileGroupList.size > 1) {
                            // Mode 0 here orders groups the same way ApkTimeComparator(0) does.
                            sortWith(fileGroupList, FileTimeComparator(0))
                        }
                    } else {
                        val groupFile = matchedGroup!!.fileList.firstOrNull {
                            file.getPath() == it.filePath
                        }
                        if (Logger2.isNull(groupFile)) {
                            if (file.filePath.startsWith(matchedGroup.groupPath)) {
                                //全路径需要包含group的路径，才是想要的
                                matchedGroup.fileList.add(file)
                                // Unlike addApkFiles, the file is added before the newest time is
                                // updated; the result is the same either way.
                                if (file.length > matchedGroup.maxTimeInGroup) {
                                    matchedGroup.maxTimeInGroup = file.length
                                }
                                if (matchedGroup.fileList.size > 1) {
                                    // Sorted newest first by the timestamp held in length. Any
                                    // entry that is not a LocalFile is passed to the comparison as
                                    // null.
                                    sortWith(matchedGroup.fileList, FileTimeComparator(1))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a selection with one ? per bind argument, in matching order, 14 arguments in all.
     * First come ten exact MIME matches. Then come LIKE matches for image/%, video/% and audio/%,
     * each limited to rows whose MEDIA_TYPE is not MEDIA_TYPE_NONE. Last is an exact match for the
     * APK MIME type. searchFiles appends further conditions to the returned builder.
     */
    fun buildMimeQuery(): Pair<StringBuilder, Array<String>> {
        val sb: StringBuilder = StringBuilder()
        var whereArgs: Array<String> = arrayOf(
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
            "application/pdf",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
            "application/wps")
        // Writes one "mime_type = ?" per listed type, with OR placed only between terms so the
        // first term has no leading operator.
        for (i in whereArgs.indices) {
            if (i > 0) {
                sb.append(" OR ")
            }
            sb.append(MediaStore.Files.FileColumns.MIME_TYPE + " = ?")
        }
        // Each clause's placeholder is written before its argument is appended; arguments must be
        // added in the same order as the placeholders.
        sb.append(" OR (" + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE ?")
        sb.append(" AND " + MediaStore.Files.FileColumns.MEDIA_TYPE
                + " != " + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE + ")")

        whereArgs = whereArgs + "image/%"
        sb.append(" OR (" + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE ?")
        sb.append(" AND " + MediaStore.Files.FileColumns.MEDIA_TYPE
                + " != " + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE + ")")

        whereArgs = whereArgs + "video/%"
        sb.append(" OR (" + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE ?")
        sb.append(" AND " + MediaStore.Files.FileColumns.MEDIA_TYPE
                + " != " + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE + ")")

        whereArgs = whereArgs + "audio/%"
        // Last placeholder. Its argument is appended directly inside the returned pair rather than
        // to whereArgs.
        sb.append(" OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?")
        return Pair<StringBuilder, Array<String>>(sb,
            whereArgs + "application/vnd.android.package-archive")
    }

    // 0: 图片, 1: 视频, 2: 音频, 3: apk, 4: 其他
    fun getFileType(mimeType: String?): Int {
        // The first check that accepts the MIME type wins, so the order decides any overlap.
        // Anything no check accepts gets 4.
        return when {
            FileTypes.isImageType(mimeType) -> 0
            FileTypes.isVideoType(mimeType) -> 1
            FileTypes.isAudioType(mimeType) -> 2
            FileTypes.isApkType(mimeType) -> 3
            else -> 4
        }
    }

    /**
     * Returns one page of MediaStore rows grouped by day, type and folder, then adds WhatsApp
     * documents and APKs. pageSize and offset apply only to the MediaStore query. The two merge
     * steps add every file in the time window on each call.
     */
    fun searchFiles(context: Context, startTime: Long, desc: Boolean,
                    pageSize: Int, offset: Int): List<FileGroup> {

        val t1 = System.currentTimeMillis()
        val mResult = ArrayList<FileGroup>()
        val groupMap = HashMap<String, FileGroup>()
        var domesticPath: String? = Environment.getExternalStorageDirectory().absolutePath
        var globalPath = ""
        // With several external volumes, the first is treated as internal storage and the second
        // as the SD card. With only one, globalPath stays empty.
        if (ExternalStorage.hasMultipleExternalDirs(context)) {
            val externalDirs = ExternalStorage.getExternalStorageDirs(context)
            if (externalDirs.size > 1) {
                domesticPath = externalDirs[0]?.absolutePath
                globalPath = externalDirs[1].absolutePath
            } else if (externalDirs.isNotEmpty()) {
                domesticPath = externalDirs[0]?.absolutePath
            }
        } else {
            domesticPath = Environment.getExternalStorageDirectory().absolutePath
        }
        // The returned builder is changed below, so a new selection is built on every call.
        var sb = buildMimeQuery()

        /**
         * 过滤条件字符串, 如 "_data LIKE ? AND _size > ?"
         */
        var selection: StringBuilder = sb.first

        /**
         * 对应于过滤条件字符串中的问号的参数
         */
        var bindArgs: Array<String> = sb.second
        // MediaStore keeps DATE_MODIFIED in seconds while startTime is in milliseconds, so 5000999
        // ms becomes 5000 s. The OR chain is wrapped in parentheses first; without them, AND would
        // bind only to the last OR term.
        if (startTime > 0) {
            var tempTime: Long = startTime / 1000L
            if (desc) {
                selection.insert(0, "(")
                selection.append(") AND " + MediaStore.Files.FileColumns.DATE_MODIFIED + " < ?")
            } else {
                selection.insert(0, "(")
                selection.append(") AND " + MediaStore.Files.FileColumns.DATE_MODIFIED + " > ?")
            }
            // The time argument goes last to match the trailing ? of the condition appended above.
            bindArgs = bindArgs + tempTime.toString()
        }
        // Used only on the pre-R path, where it is appended to the sort-order string.
        val limit = " LIMIT $pageSize OFFSET $offset"
        val cursor: Cursor? = try {
            // From API level 30, MediaStore refuses LIMIT in the sort order and takes it as query
            // arguments instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) context.contentResolver.query(MediaStore.Files.getContentUri("external"),
                null, Bundle().apply {
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection.toString())
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, bindArgs)
                    // Rows come newest first, and offset and pageSize page through that order.
                    putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")
                    putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                    putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                }, null)
            else context.contentResolver.query(MediaStore.Files.getContentUri("external"),
                null, selection.toString(), bindArgs,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC" + limit)
        } catch (e: Exception) {
            // Any query failure gives a null cursor. The method then returns only the WhatsApp and
            // APK additions.
            e.printStackTrace()
            e.printStackTrace()
            Logger2.e("FileReader", "Exception" + Unit)
            null
        }

        if (cursor != null) {
            try {
                // Required columns. A missing one throws IllegalArgumentException, which the outer
                // catch ends with whatever groups were built so far.
                val idIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                val mimeTypeIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                val pathIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                val sizeIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
                val modifiedIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
                val createdIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
                val columnNameIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)

                while (cursor.moveToNext()) {
                    val path: String = cursor.getString(pathIndex)
                    // Directory rows are skipped. This checks the file system once per row.
                    if (File(path).isDirectory()) {
                        continue
                    }
                    val mimetype: String? = cursor.getString(mimeTypeIndex)
                    if (mimetype == null) {
                        continue
                    }
                    //跳过应用的缓存文件
                    if (path.contains("/Android/data/") && path.contains("/cache/")) {
                        continue
                    }
                    val fileName: String? = cursor.getString(columnNameIndex)
                    val fileSize = cursor.getLong(sizeIndex)
                    // Both MediaStore dates are in seconds; multiplying by 1000 gives
                    // milliseconds, so 5000 becomes 5000000.
                    val fileModified = cursor.getLong(modifiedIndex) * 1000
                    val fileCreated = cursor.getLong(createdIndex) * 1000
                    val fileType: Int = getFileType(mimetype)
                    // Each branch yields a pair of the modification time in ms and the typed file
                    // object, so the grouping below does not depend on the type.
                    val pair = when(fileType) {
                        //image file
                        0 -> {
                            val widthIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.WIDTH)
                            val heightIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.HEIGHT)
                            val photoWidth: Int = cursor.getInt(widthIndex)
                            val photoHeight: Int = cursor.getInt(heightIndex)
                            val photoFile = PhotoFile(path)
                            photoFile.name = fileName
                            photoFile.mimeType = mimetype
                            photoFile.createDate = fileCreated
                            photoFile.modifyDate = fileModified
                            photoFile.size = fileSize
                            // A zero in either dimension leaves the PhotoFile's own width and
                            // height untouched.
                            if ((photoWidth != 0) && (photoHeight != 0)) {
                                photoFile.width = photoWidth
                                photoFile.height = photoHeight
                            }
                            fileModified to photoFile
                        }
                        //video file
                        1 -> {
                            val widthIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.WIDTH)
                            val heightIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.HEIGHT)
                            // Optional video columns. A missing column gives index -1, and its
                            // field falls back to 0 or null instead of ending the whole scan.
                            val durationIndex: Int = try { cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION) } catch (e: IllegalArgumentException) { -1 }
                            val resolutionIndex: Int = try { cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RESOLUTION) } catch (e: IllegalArgumentException) { -1 }
                            val artistIndex: Int = try { cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ARTIST) } catch (e: IllegalArgumentException) { -1 }
                            val albumIndex: Int = try { cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ALBUM) } catch (e: IllegalArgumentException) { -1 }

                            val videoWidth = cursor.getInt(widthIndex)
                            val videoHeight = cursor.getInt(heightIndex)
                            val duration = if (durationIndex != -1) cursor.getLong(durationIndex) else 0L
                            val resolution = if (resolutionIndex != -1) cursor.getString(resolutionIndex) else null
                            val artist = if (artistIndex != -1) cursor.getString(artistIndex) else null
                            val album = if (albumIndex != -1) cursor.getString(albumIndex) else null
                            val videoFile = VideoFile(path)
                            videoFile.name = fileName
                            videoFile.mimeType = mimetype
                            videoFile.createDate = fileCreated
                            videoFile.modifyDate = fileModified
                            videoFile.width = videoWidth
                            videoFile.height = videoHeight
                            videoFile.size = fileSize
                            videoFile.duration = duration
                            videoFile.resolution = resolution
                            videoFile.artist = artist
                            videoFile.album = album
                            fileModified to videoFile
                        }
                        //audio file
                        2 -> {
                            // Same fallback for the optional audio columns: a missing column gives
                            // 0 or null.
                            val durationIndex: Int = try { cursor.getColumnIndexOrThrow(MediaStore. Audio. Media.DURATION) } catch (e: IllegalArgumentException) { -1 }
                            val artistIndex: Int = try { cursor.getColumnIndexOrThrow(MediaStore. Audio. Media.ARTIST) } catch (e: IllegalArgumentException) { -1 }
                            val albumIndex: Int = try { cursor.getColumnIndexOrThrow(MediaStore. Audio. Media.ALBUM) } catch (e: IllegalArgumentException) { -1 }
                            val albumIdIndex: Int = try { cursor.getColumnIndexOrThrow(MediaStore. Audio. Media.ALBUM_ID) } catch (e: IllegalArgumentException) { -1 }

                            val duration = if (durationIndex != -1) cursor.getLong(durationIndex) else 0L
                            val artist = if (artistIndex != -1) cursor.getString(artistIndex) else null
                            val album = if (albumIndex != -1) cursor.getString(albumIndex) else null
                            val albumId = if (albumIdIndex != -1) cursor.getLong(albumIdIndex) else 0L
                            val id = cursor.getLong(idIndex)
                            val audioFile = AudioFile(path)
                            audioFile.name = fileName
                            audioFile.mimeType = mimetype
                            audioFile.createDate = fileCreated
                            audioFile.modifyDate = fileModified
                            audioFile.size = fileSize
                            audioFile.duration = duration
                            audioFile.artist = artist
                            audioFile.album = album
                            audioFile.albumId = albumId
                            // From Android Q on, a content URI is built from the row's _ID on the
                            // external audio collection, and only its path is kept.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                                audioFile.contentUriPath = contentUri?.path
                            }
                            // The shared pool is created on first need with three threads and
                            // reused across calls. Each AudioFileTask runs asynchronously and is
                            // not awaited before the list is returned.
                            if (Logger2.isNull(ThreadPoolHolder.executor)) {
                                ThreadPoolHolder.executor = Executors.newFixedThreadPool(3)
                            }
                            ThreadPoolHolder.executor?.execute(AudioFileTask(audioFile))
                            fileModified to audioFile
                        }
                        //apk file
                        3 -> {
                            // The column is looked up by literal name. If it is absent or the read
                            // fails, packageName is left unset.
                            val packageName: String? = try {
                                val packageNameIndex = cursor.getColumnIndexOrThrow("owner_package_name")
                                cursor.getString(packageNameIndex)
                            } catch (e: Exception) {
                                null
                            }
                            val baseFile = ApkFile(path)
                            if (packageName != null) {
                                baseFile.packageName = packageName
                            }
                            baseFile.name = fileName
                            fileModified to baseFile
                        }
                        else -> {
                            // For other files, the length field carries the modification time, the
                            // same use addWhatsAppFiles and FileTimeComparator make of it. The
                            // MIME type is stored as the extra.
                            val localFile = LocalFile(null, path)
                            localFile.length = fileModified
                            localFile.setExtra(mimetype)
                            fileModified to localFile
                        }
                    }

                    val fileTime = pair.first
                    val transferFile = pair.second
                    // Same day-key format as the merge methods, so their lookups can match these
                    // groups.
                    val time: String = DateFormatter.format2(fileTime, "yyyy.MM.dd", Locale.ENGLISH)
                    var rootPath: String
                    var globalStorage = false
                    when {
                        path.startsWith(domesticPath!!) -> {
                            globalStorage = false
                            rootPath = domesticPath
                        }
                        // Rows under neither root are dropped. When globalPath is empty,
                        // startsWith("") is true, so every path outside domesticPath lands here
                        // with an empty root.
                        path.startsWith(globalPath) -> {
                            globalStorage = true
                            rootPath = globalPath
                        }
                        else -> continue
                    }
                    // Skips the separator after the root. With root /root, the path
                    // /root/Download/a.pdf gives Download/a.pdf and /root/a.pdf gives a.pdf.
                    val filePath = path.substring(rootPath.length + 1) //第一个/的占位
                    if (!filePath.contains("/")) {
                        //文件直接位于存储根目录
                        val internalName =
                            if (!globalStorage) Static.getStringById(R.string
                                .title_internal_storage)
                            else Static.getStringById(R.string.title_sdcard)
                        // Root-level groups are cached under the storage name only. A file with
                        // another day or type therefore starts a new group that replaces the map
                        // entry; the earlier group stays in mResult but is no longer looked up.
                        val fileGroup = groupMap[internalName]
                        if (Logger2.isNotNull(fileGroup) && (time == fileGroup!!.groupTime
                                    ) && (fileType == fileGroup.fileType) && (rootPath == fileGroup.groupPath)) {
                            fileGroup.fileList?.add(transferFile ?: throw NullPointerException())
                            if(fileTime > fileGroup.maxTimeInGroup) {
                                //最新的时间
                                fileGroup.maxTimeInGroup = fileTime
                            }
                            continue
                        }
                        val group = FileGroup()
                        group.groupName = internalName
                        group.fileType = getFileType(mimetype)
                        group.groupTime = time
                        group.maxTimeInGroup = fileTime
                        group.fileList.add(transferFile ?: throw NullPointerException())
                        group.groupPath = rootPath
                        groupMap[internalName] = group
                        mResult.add(group)
                    } else {
                        var secondName: String?
                        secondName = filePath.substring(0, filePath.indexOf("/"))
                        // The cache key joins folder, day and type, e.g. Download_<day>_4, so the
                        // same folder gets a separate group for each day and each type.
                        val timeKey = "${secondName}_${time}_${fileType}"
                        val fileGroup = groupMap[timeKey]
                        //同一类型，同一根目录(除子目录层级)
                        val secondPath = "$rootPath/$secondName"
                        // The same folder name on both volumes shares a key. The path check keeps
                        // them apart, and the newer group then takes over the map entry.
                        if (Logger2.isNotNull(fileGroup) && (time == fileGroup!!.groupTime) &&
                            (fileType == fileGroup.fileType) && (
                                    secondPath == fileGroup.groupPath)) {
                            fileGroup.fileList?.add(transferFile ?: throw NullPointerException())
                            if(fileTime > fileGroup.maxTimeInGroup) {
                                //最新的时间
                                fileGroup.maxTimeInGroup = fileTime
                            }
                            continue
                        }
                        val group = FileGroup()
                        group.groupName = secondName
                        group.fileType = fileType
                        group.groupTime = time
                        group.maxTimeInGroup = fileTime
                        group.fileList.add(transferFile ?: throw NullPointerException())
                        group.groupPath = "$rootPath/$secondName"
                        groupMap[timeKey] = group
                        mResult.add(group)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                e.printStackTrace()
                Logger2.e("FileReader", "Exception" + Unit)
            } finally {
                cursor?.close()
            }
        }
        //search for WA files
        addWhatsAppFiles(context, startTime, desc, mResult, true)
        //apk files
        addApkFiles(context, startTime, desc, mResult, true)
        // The elapsed time covers the query, the grouping and both merge steps.
        val t2 = System.currentTimeMillis()
        Logger2.d("FileReader", "file group:" + mResult.size + "")
        Logger2.d("FileReader", "search file use time:" + (t2 - t1))
        return mResult
    }

}
