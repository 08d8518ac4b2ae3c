/*
 * Loads recently modified media and document files under one folder from the external MediaStore
 * and groups them by modification day and file type for a recent-files screen. The load builds a
 * selection from the searcher's mime clause, the folder prefix and an optional time bound, then
 * reads newest-first rows into typed file objects. Each object joins the group keyed by its
 * formatted day and type, and groups keep the order in which they first appear. Audio files also
 * get a background task on a shared pool, and WhatsApp folders get extra entries from the file
 * searcher. setGroupPath changes the folder and empties the shown list when it differs.
 */
package com.elvino.transfer.recent.viewmodel

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import app.activation.state.Logger2
import app.common.AppContext
import app.apk.FileSearcher
import lib.app.core.audio.AudioFileTask
import lib.app.core.audio.ThreadPoolHolder
import app.common.util.DateFormatter
import util.text.StringFormatter
import app.transfer.file.LocalFile
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors

class GroupRecentFragmentVM : BaseRecentFragmentVM() {

    /**
     * Exposed as a plain field to Java callers, so writes from there skip the list reset done by
     * setGroupPath.
     */
    @JvmField
    var path: String? = null

    /**
     * maxTimeInFiles is in milliseconds and bounds the query when positive; needOlder picks
     * whether rows before or after that time are loaded; count caps the rows MediaStore returns.
     */
    override fun onLoadData(maxTimeInFiles: Long, needOlder: Boolean, count: Int): List<FileGroup> {
        // Returns without querying when no folder is set, so from here on path is non-null and
        // non-empty.
        if (path.isNullOrEmpty()) return emptyList()

        val fileSearcher = FileSearcher()
        val context = AppContext.getContext()
        // The folder is read once into a local, so it stays fixed for the whole load even if path
        // changes meanwhile.
        val filePath = path!!
        val start = System.currentTimeMillis()
        val fileGroupList = arrayListOf<FileGroup>()
        // Keyed by day plus "_" plus file type, so each day and type pair maps to one group.
        val groupMap = hashMapOf<String, FileGroup>()

        // 准备查询参数
        var clause: String
        val mimeTypeClause = fileSearcher.buildMimeQuery()
        clause = mimeTypeClause.first.toString()
        // `+=` on the argument array makes a new array each time, so the argument order follows
        // the order in which the placeholders are appended to clause.
        var args = mimeTypeClause.second

        // 更新 clause，并确保路径以 '%' 结尾，以匹配子目录
        if (filePath.isNotEmpty()) {
            // The LIKE value is the folder prefix followed by '%', so every _data starting with
            // that prefix matches, including files in subfolders.
            clause = "($clause) AND _data LIKE ?"
            args += "$filePath%"  // 添加 '%' 通配符，匹配子目录中的所有文件
        }

        // 按 maxTimeInFiles 加载更旧或更新的数据
        if (maxTimeInFiles > 0) {
            // MediaStore stores date_modified in seconds, so the millisecond bound is cut down,
            // e.g. 1700000000123 becomes 1700000000.
            val time = maxTimeInFiles / 1000
            if (needOlder) {
                clause += " AND date_modified < ?"
                args += time.toString()
            } else {
                clause += " AND date_modified > ?"
                args += time.toString()
            }
        }

        var cursor: Cursor? = null
        try {
            // LIMIT is appended to the sort order, so at most count rows come back. Directories,
            // rows without a mime type and cache files are dropped afterwards, so fewer than count
            // files can be returned.
            // From API level 30, MediaStore refuses LIMIT in the sort order and takes it as a
            // query argument instead.
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) context.contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                null,
                Bundle().apply {
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, clause)
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args)
                    putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "date_modified DESC")
                    putInt(ContentResolver.QUERY_ARG_LIMIT, count)
                },
                null
            ) else context.contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                null,
                clause,
                args,
                "date_modified DESC LIMIT $count OFFSET 0"
            )

            // Only a cursor that Logger2.isValid accepts is read; otherwise no rows are added and
            // an empty list is returned unless the WhatsApp step below adds groups.
            if (Logger2.isValid(cursor)) {
                // All columns are requested, so these base columns are looked up once, and a
                // missing one throws into the outer catch.
                val indexId = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                val indexMimeType =
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                val indexPath =
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                val indexSize =
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
                val indexModifyDate =
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
                val indexAddDate =
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
                val indexName = cursor
                    .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)

                while (cursor.moveToNext()) {
                    // The file path from _data is also used as the constructor argument of every
                    // typed file object.
                    val data = cursor.getString(indexPath)
                    val file = File(data)

                    // 如果是一个 Dir 则跳过
                    if (file.isDirectory) continue

                    // mimeType
                    val mimeType = cursor.getString(indexMimeType) ?: continue

                    // name
                    val name = cursor.getString(indexName)

                    // 获取创建时间
                    val dateAdded = cursor.getLong(indexAddDate)
                    // date_added and size are read before the cache filter, so skipped rows have
                    // read these values for nothing, which is harmless.
                    val fileSize = cursor.getLong(indexSize)

                    // 排除在 /Android/data/'packageName'/cache/下的缓存文件
                    if (data.contains("/Android/data/") && data.contains("/cache/")) {
                        continue
                    }

                    // 获取修改时间
                    val dateModified = cursor.getLong(indexModifyDate)
                    // Seconds become milliseconds for the file objects and the grouping, e.g.
                    // 1700000000 becomes 1700000000000.
                    val modifyDateInT = dateModified * 1000
                    val addDateInT = dateAdded * 1000

                    // 根据 mimeType 获取文件类型
                    val fileType = fileSearcher.getFileType(mimeType)
                    // The type code from the searcher chooses the object: 0 a photo, 1 a video, 2
                    // audio, 3 an APK, 4 a generic LocalFile; any other code gives null.
                    val item = when (fileType) {
                        0 -> {
                            // 查询数据库，补充字段，如 width，height
                            val indexWidth = cursor.getColumnIndexOrThrow("width")
                            val indexHeight = cursor.getColumnIndexOrThrow("height")

                            val width = cursor.getInt(indexWidth)
                            val height = cursor.getInt(indexHeight)

                            PhotoFile(data).also {
                                it.name = name
                                it.mimeType = mimeType
                                it.createDate = addDateInT
                                it.modifyDate = modifyDateInT
                                it.size = fileSize
                                // Width and height are copied only when both are non-zero, so a
                                // photo with unknown size keeps the defaults of PhotoFile.
                                if (width != 0 && height != 0) {
                                    it.width = width
                                    it.height = height
                                }
                            }
                        }

                        1 -> {
                            // 查询数据库，补充字段，如 duration，resolution，artist，album
                            val indexWidth = cursor.getColumnIndexOrThrow("width")
                            val indexHeight = cursor.getColumnIndexOrThrow("height")
                            // 如果有：
                            var indexDuration = -1
                            var indexResolution = -1
                            var indexArtist = -1
                            var indexAlbum = -1
                            try {
                                indexDuration =
                                    cursor.getColumnIndexOrThrow("duration")
                            } catch (e: IllegalArgumentException) {
                            }
                            try {
                                indexResolution =
                                    cursor.getColumnIndexOrThrow("resolution")
                            } catch (e: IllegalArgumentException) {
                            }
                            try {
                                indexArtist = cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST)
                            } catch (e: IllegalArgumentException) {
                            }
                            try {
                                indexAlbum = cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM)
                            } catch (e: IllegalArgumentException) {
                            }

                            // Unlike photos, width and height are copied even when zero.
                            val width = cursor.getInt(indexWidth)
                            val height = cursor.getInt(indexHeight)
                            // 如果存在
                            val duration =
                                if (indexDuration != -1) cursor.getLong(indexDuration) else 0L
                            val resolution =
                                if (indexResolution != -1) cursor.getString(indexResolution) else null
                            val artist =
                                if (indexArtist != -1) cursor.getString(indexArtist) else null
                            val album =
                                if (indexAlbum != -1) cursor.getString(indexAlbum) else null

                            VideoFile(data).also {
                                it.name = name
                                it.mimeType = mimeType
                                it.createDate = addDateInT
                                it.modifyDate = modifyDateInT
                                it.width = width
                                it.height = height

                                it.size = fileSize
                                it.duration = duration
                                it.resolution = resolution
                                it.artist = artist
                                it.album = album
                            }
                        }

                        2 -> {
                            // 查询数据库，补充字段，如 duration，artist，album，album_id
                            // 如果有：
                            var indexDuration = -1
                            var indexArtist = -1
                            var indexAlbum = -1
                            var indexAlbumId = -1
                            try {
                                indexDuration =
                                    cursor.getColumnIndexOrThrow("duration")
                            } catch (e: IllegalArgumentException) {
                            }
                            try {
                                indexArtist = cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST)
                            } catch (e: IllegalArgumentException) {
                            }
                            try {
                                indexAlbum = cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM)
                            } catch (e: IllegalArgumentException) {
                            }
                            try {
                                indexAlbumId = cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)
                            } catch (e: IllegalArgumentException) {
                            }
                            // 如果存在
                            val duration =
                                if (indexDuration != -1) cursor.getLong(indexDuration) else 0L
                            val artist =
                                if (indexArtist != -1) cursor.getString(indexArtist) else null
                            val album =
                                if (indexAlbum != -1) cursor.getString(indexAlbum) else null
                            val albumId =
                                if (indexAlbumId != -1) cursor.getLong(indexAlbumId) else 0L
                            // The row _ID is needed only to build the content URI below.
                            val id = cursor.getLong(indexId)

                            AudioFile(data).also {
                                it.name = name
                                it.mimeType = mimeType
                                it.createDate = addDateInT
                                it.modifyDate = modifyDateInT
                                it.size = fileSize
                                it.duration = duration
                                it.artist = artist
                                it.album = album
                                it.albumId = albumId
                                // From Android 10 the content URI is built from the audio
                                // collection and the row id, and only its path part is kept.
                                if (Build.VERSION.SDK_INT >=
                                    Build.VERSION_CODES.Q
                                ) {
                                    it.contentUriPath = ContentUris.withAppendedId(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        id
                                    )?.path
                                }
                                // The shared pool is created lazily with three threads on first
                                // need, then reused by later loads.
                                if (Logger2.isNull(ThreadPoolHolder.executor)) {
                                    ThreadPoolHolder.executor = Executors.newFixedThreadPool(3)
                                }
                                // The AudioFile is handed to AudioFileTask on the pool, so that
                                // task may still run after this method has returned the list.
                                ThreadPoolHolder.executor
                                    ?.execute(
                                        AudioFileTask(
                                            it
                                        )
                                    )
                            }
                        }

                        3 -> {
                            // 获取包名
                            var packageName: String? = null
                            // owner_package_name may be absent, and any failure to read it leaves
                            // packageName null, so the APK keeps its own default.
                            try {
                                packageName = cursor.getString(
                                    cursor.getColumnIndexOrThrow("owner_package_name")
                                )
                            } catch (e: Exception) {
                            }

                            ApkFile(data).also { otherItem ->
                                packageName?.also { otherItem.packageName = it }

                                otherItem.name = name
                            }
                        }

                        4 -> {
                            // The LocalFile is built with a null first argument and the path, and
                            // it stores the mime type through setExtra.
                            LocalFile(null, data).also { document ->
                                document.length = modifyDateInT
                                document.setExtra(mimeType)
                            }
                        }

                        else -> {
                            null
                        }
                    }

                    // The day label comes from the modification time with the pattern yyyy.MM.dd
                    // in an English locale, so files modified on one day share a label.
                    val groupName = DateFormatter
                        .format2(modifyDateInT, "yyyy.MM.dd", Locale.ENGLISH)

                    // 查找生成的组别，并填充我们的数据
                    val groupSpec = groupMap["${groupName}_${fileType}"]
                    // A new group is made when no group exists for the key; the extra field checks
                    // compare the same day and type the key was built from.
                    if (groupSpec == null || groupName != groupSpec.groupTime
                        || fileType != groupSpec.fileType
                    ) {
                        val newGroup = FileGroup()
                        // groupName、groupTime 都是当天日期
                        newGroup.groupName = groupName
                        newGroup.fileType = fileType
                        newGroup.groupTime = groupName
                        // 设置组别时间为自己的修改时间
                        newGroup.maxTimeInGroup = modifyDateInT
                        // The item is asserted non-null, so a row whose type code matched no
                        // branch throws here into the outer catch.
                        newGroup.fileList.add(item!!)

                        // Every group records the queried folder, not the folder of the file
                        // itself.
                        newGroup.groupPath = filePath

                        groupMap["${groupName}_${fileType}"] = newGroup
                        // Groups are listed in first-appearance order, which with the descending
                        // sort means newer days come first.
                        fileGroupList.add(newGroup)
                    } else {
                        groupSpec.fileList?.add(item!!)
                        if (modifyDateInT > groupSpec.maxTimeInGroup) {
                            groupSpec.maxTimeInGroup = modifyDateInT
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while querying or reading rows is logged, and the groups built up to
            // that point are still returned.
            e.printStackTrace()
            Logger2.error("FileReader", e.message)
        } finally {
            // The cursor is closed whether or not reading failed, and the elapsed search time is
            // always logged.
            if (Logger2.isValid(cursor)) {
                cursor!!.close()
            }

            Logger2.info(
                "FileReader",
                StringFormatter.formatElapsed(
                    System.currentTimeMillis(),
                    start,
                    StringFormatter.label("search file use time:")
                )
            )
        }

        // For a path containing "/WhatsApp" the searcher is given the same time bound and the
        // group list to add APK and WhatsApp files; the false flag and the folder are passed
        // through unchanged.
        if (filePath.contains("/WhatsApp")) {
            fileSearcher.addApkFiles(context, maxTimeInFiles, needOlder, fileGroupList, false, filePath)

            fileSearcher.addWhatsAppFiles(context, maxTimeInFiles, needOlder, fileGroupList, false, filePath)
        }

        // A read-only copy is returned, so later changes inside this method do not reach callers.
        return fileGroupList.toList()
    }

    /**
     * Setting a different folder empties the current list and writes the same list object back, so
     * that observers are told about the change; setting the same folder keeps the list.
     */
    fun setGroupPath(path: String?) {
        if (path != this.path) {
            dataListLiveData.value?.clear()
            dataListLiveData.value = dataListLiveData.value
        }
        // Only the folder is stored here; the new data appears on the next onLoadData.
        this.path = path
    }
}
