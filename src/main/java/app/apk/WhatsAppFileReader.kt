/*
 * Collects WhatsApp files from the device's WhatsApp media folders, as dated groups for a transfer
 * list. collectDocuments queries MediaStore for document MIME types and extensions inside the
 * WhatsApp Documents folders. On older Android versions it also scans those folders directly, then
 * sorts by time and buckets files by day. collectMediaFiles does the same for images, videos,
 * audio or APKs through the given MediaReader or an ApkReader. Both write into the caller's result
 * list and tempGroups map, so groups built by earlier calls can keep receiving files as long as
 * the same map is passed again.
 */
package app.apk

import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.activation.state.Logger2
import app.common.AppContext
import app.common.ExternalStorage
import app.common.util.DateFormatter
import app.common.util.compareNullable
import app.common.util.sortWith
import app.transfer.file.LocalFile
import app.transfer.file.TransferFile2
import app.transfer.permission.FileTypeChecker.FileTypes
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.MediaFile
import java.io.File
import java.io.FileFilter
import java.util.Comparator
import java.util.HashMap
import java.util.Locale

public class WhatsAppFileReader {
    /**
     * fileType only becomes part of each group's key and fileType field; the documents found do
     * not depend on it. path and sdCardList are used only by the legacy directory scan, while the
     * MediaStore query uses the primary storage root and getOuterSdCardPaths.
     */
    public fun collectDocuments(
        fileType: Int,
        result: MutableList<FileGroup>,
        tempGroups: HashMap<String, FileGroup>,
        path: String,
        sdCardList: List<String>,
    ) {
        val dataList = ArrayList<TransferFile2>()
        val context: Context = AppContext.getContext()
        val pageSize = Int.MAX_VALUE
        var cursor: Cursor? = null
        val time = System.currentTimeMillis()
        val selectionSb = StringBuilder()
        // An empty array serves as the starting value for the concatenation, so mimeTypes lists
        // the PDF, Word, Excel and PowerPoint types in that order.
        val extralSelections = arrayOf<String>()
        val searcher = FileSearcher()
        var pdfMimeTypes = searcher.getPdfMimeTypes()
        var wordMimeTypes = searcher.getWordMimeTypes()
        var excelMimeTypes = searcher.getExcelMimeTypes()
        var powerPointMimeTypes = searcher.getPowerPointMimeTypes()
        val mimeTypes = extralSelections.plus(pdfMimeTypes).plus(wordMimeTypes).plus(excelMimeTypes).plus(powerPointMimeTypes)
        // Rows read from the cursor go here first; if the query throws partway, the files read so
        // far are still added to dataList below.
        var whatppFileList: ArrayList<LocalFile> = arrayListOf<LocalFile>()
        val idColumn: Int
        val typeColumn: Int
        val dataColumn: Int
        val sizeColumn: Int
        val modifiedColumn: Int
        val displayNameColumn: Int

        var tempWhatsPath = ArrayList<String>()
        val sd: String = Environment.getExternalStorageDirectory().absolutePath
        val documentsPath: String = sd + File.separator + "WhatsApp/Media/WhatsApp Documents"
        // The primary storage folder is always included, whether or not it exists, while secondary
        // storage folders are included only if they exist on disk.
        tempWhatsPath.add(documentsPath)
        val outPaths = getOuterSdCardPaths(context)
        if (outPaths.isNotEmpty()) {
            for (item in outPaths) {
                val value : String = item + File.separator + "WhatsApp/Media/WhatsApp Documents"

                val outFile = File(value)
                if (outFile.exists()) {
                    tempWhatsPath.add(outFile.absolutePath)
                }
            }
        }

        try {
            val cr = context.contentResolver
            // 创建首个 Uri
            val uri = MediaStore.Files.getContentUri("external")
            val maxLimit: Int = pageSize
            val offset = 0
            // On API level 29 and below, MediaStore takes the LIMIT/OFFSET clause through the
            // sort-order argument. Because
            // pageSize is Int.MAX_VALUE and offset is 0, the whole match set is returned, newest
            // first.
            val order = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) "date_modified DESC" else "date_modified DESC LIMIT $maxLimit OFFSET $offset"

            // MIME 过滤
            for (i in mimeTypes.indices) {
                // Builds one "mime_type = ?" term per entry in mimeTypes, joined by OR; for
                // example, four MIME types give four placeholders.
                if (i > 0) {
                    selectionSb.append(" OR ")
                }
                selectionSb.append("${MediaStore.Files.FileColumns.MIME_TYPE} = ?")
            }
            val authorityFileTem: Array<String> = arrayOf<String>(
                "%.wps",
                "%.mobi",
                "%.umd",
                "%.ebk",
                "%.chm"
            )
            // The LIKE patterns follow the MIME types so the argument order matches the
            // placeholder order in the selection: MIME terms first, then the five extension
            // patterns.
            val fileTypes = mimeTypes.plus(authorityFileTem)


            //后缀
            selectionSb.append(" OR ")
            // One LIKE term is needed for each of the five entries in authorityFileTem; adding a
            // pattern without adding a term here would leave the placeholder and argument counts
            // out of step.
            selectionSb.append("${MediaStore.Files.FileColumns.DATA} LIKE ?")
            selectionSb.append(" OR ")
            selectionSb.append("${MediaStore.Files.FileColumns.DATA} LIKE ?")
            selectionSb.append(" OR ")
            selectionSb.append("${MediaStore.Files.FileColumns.DATA} LIKE ?")
            selectionSb.append(" OR ")
            selectionSb.append("${MediaStore.Files.FileColumns.DATA} LIKE ?")
            selectionSb.append(" OR ")
            selectionSb.append("${MediaStore.Files.FileColumns.DATA} LIKE ?")

            // Wraps the type terms in parentheses so the AND below applies to the whole OR list.
            // For example, with two folders the selection becomes "(types...) AND (_data LIKE ? OR
            // _data LIKE ?)".
            selectionSb.insert(0, "(")
            selectionSb.append(") AND (")
            //路径
            for (i in tempWhatsPath.indices) {
                if (i > 0) {
                    selectionSb.append(" OR ")
                }
                selectionSb.append("${MediaStore.Files.FileColumns.DATA} LIKE ?")
            }
            selectionSb.append(")")
            // The folder arguments are appended last because the folder LIKE terms come last in
            // the selection; each folder gets a trailing "%" so any file below it matches.
            var selectionArgs = fileTypes
            for (folder in tempWhatsPath) {
                selectionArgs = selectionArgs.plus(folder + "%")
            }
            cursor = cr.query(uri, null, selectionSb.toString(), selectionArgs, order)
            if (cursor != null) {
                idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                typeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
                modifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
                displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
                while (cursor.moveToNext()) {
                    val data: String = cursor.getString(dataColumn)
                    // Directory rows can match the path pattern, so they are dropped here by
                    // checking the file system.
                    if (File(data).isDirectory) {
                        continue
                    }

                    // Rows without a MIME type are skipped, so a file matched only by one of the
                    // extension patterns is kept only if MediaStore still reports a type for it.
                    val type: String? = cursor.getString(typeColumn) ?: continue
                    val title: String? = cursor.getString(displayNameColumn)
                    val size: Long = cursor.getLong(sizeColumn)
                    val modifiedTime: Long = cursor.getLong(modifiedColumn)

                    val bfile = LocalFile(null, data)
                    // length holds the modification time, not the size. DATE_MODIFIED is in
                    // seconds, so multiplying by 1000 gives milliseconds, the same unit as
                    // File.lastModified() in the legacy scan, which lets FileTimeComparator and
                    // the day grouping treat both sources alike.
                    bfile.length = modifiedTime * 1000
                    bfile.setExtra(type ?: "")
                    whatppFileList.add(bfile)
                    Logger2.i("WhatsAppFileReader", "$data")

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.e("WhatsAppFileReader", "Exception${e}")
        } finally {
            cursor?.close()
        }
        Logger2.i("WhatsAppFileReader", "search file use time:${System.currentTimeMillis() - time}")
        var sum = whatppFileList.size
        Logger2.i("WhatsAppFileReader", "file sum:${sum}")
        dataList.addAll(whatppFileList)

        // Runs after the query so that its duplicate check can see the MediaStore results and skip
        // files already found.
        addLegacyDocuments(path, sdCardList, dataList)
        //排序
        if (dataList.size > 1) {
            //排序
            dataList.sortWith(FileTimeComparator())
        }
        val timeFormat = "yyyy.MM.dd"
        // Entries that are not LocalFile are passed over. Every entry added above is a LocalFile.
        for (file in dataList) {
            if (file is LocalFile) {
                val bfile: LocalFile = file
                var group: FileGroup?
                val creatTimeKey = DateFormatter.format2(bfile.length, timeFormat, Locale.ENGLISH)
                // The key joins the day string and fileType, so files from the same day but of
                // different fileType values land in separate groups.
                val groupKey = creatTimeKey + "_" + fileType
                group = tempGroups.get(groupKey)
                // A group is reused only if its stored day and fileType also match the key.
                // Otherwise a new group takes over the key in tempGroups, and the old group stays
                // in result.
                if (Logger2.isNotNull(group) && creatTimeKey == group!!.groupTime && fileType == group.fileType) {
                    group.fileList?.add(file)
                    // maxTimeInGroup tracks the newest time in the group. Because the list is
                    // sorted first, the group's first file usually already sets it.
                    if (bfile.length > group.maxTimeInGroup) {
                        group.maxTimeInGroup = bfile.length
                    }
                } else {
                    group = FileGroup()
                    group.groupTime = creatTimeKey
                    group.groupName = creatTimeKey
                    group.fileType = fileType
                    // groupPath is the parent folder of the file that created the group; later
                    // files in other folders do not change it.
                    group.groupPath = File(bfile.getPath()).parent
                    group.fileList.add(file)
                    group.maxTimeInGroup = bfile.length
                    tempGroups.put(groupKey, group)
                    result.add(group)
                }
            }
        }
    }

    /**
     * Scans WhatsApp Documents folders directly, without MediaStore, only on Android 7.1 (API 25)
     * and below. It looks at the folder under sdcard and the same folder under each entry of
     * outerSdCardList.
     */
    fun addLegacyDocuments(
        sdcard: String,
        outerSdCardList: List<String>,
        datas: ArrayList<TransferFile2>
    ) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return
        }

        val legacyFilter = LegacyDocumentFileFilter
        val legacyPath = "$sdcard${File.separator}WhatsApp/Media/WhatsApp Documents"

        addFilteredDocuments(File(legacyPath), legacyFilter, datas)

        outerSdCardList.forEach {
            val outLegacyPath =
                "$it${File.separator}WhatsApp/Media/WhatsApp Documents"
            addFilteredDocuments(File(outLegacyPath), legacyFilter, datas)
        }
    }

    fun addFilteredDocuments(
        root: File,
        fileFilter: FileFilter,
        outList: ArrayList<TransferFile2>
    ) {
        // A missing root or a root that is a plain file is skipped quietly.
        if (!(root.isDirectory && root.exists())) {
            return
        }
        // listFiles reads only the folder's direct children, so files in subfolders are not found.
        val list = root.listFiles(fileFilter)
        if (!list.isNullOrEmpty()) {
            list.forEach {

                // The duplicate check compares File objects built from paths, so a file already
                // found by MediaStore is not added twice. Each candidate scans the whole list, so
                // the cost grows with the product of both sizes.
                val existing = outList.find { item -> File(item.filePath).equals(it) }
                if (Logger2.isNull(existing)) {
                    val file = LocalFile(null, it.absolutePath)
                    file.setExtra(FileTypes.getExtension(it.absolutePath))
                    // As in the MediaStore path, length stores the modification time in
                    // milliseconds.
                    file.length = it.lastModified()
                    outList.add(file)
                }
            }
        }
    }

    /**
     * 遍历所有文件找出 所有的多媒体文件（图片、视频和音频）
     * 并归类存到 map 返回
     */
    public fun collectMediaFiles(
        fileType: Int,
        result: MutableList<FileGroup>,
        reader : MediaReader,
        path: String,
        sdCardList: List<String>,
        tempGroups: HashMap<String, FileGroup>
    ) {
        //获取数据
        var fileList = ArrayList<MediaFile>()
        // fileType selects the source: 0 images, 1 videos, 2 audio, 3 APKs from the Documents
        // folders. Any other value leaves fileList empty, so no groups are added.
        if (fileType == 0) {
            //图片
            val tempPath = path +
                    File.separator + "WhatsApp/Media/WhatsApp Images"
            fileList.addAll(reader.findImages(tempPath))
            //扩展es
            for (item in sdCardList) {
                val tempPath = item + File.separator + "WhatsApp/Media/WhatsApp Images"
                fileList.addAll(reader.findImages(tempPath))
            }
        } else if (fileType == 1) {
            //视频
            val tempPath = path + File.separator +
                    "WhatsApp/Media/WhatsApp Video"
            fileList.addAll(reader.findVideos(tempPath))
            //扩展es
            for (item in sdCardList) {
                val tempPath = item + File.separator + "WhatsApp/Media/WhatsApp Video"
                fileList.addAll(reader.findVideos(tempPath))
            }
        } else if (fileType == 2) {
            //音频
            val tempPath = path + File.separator +
                    "WhatsApp/Media/WhatsApp Audio"
            fileList.addAll(reader.findAudios(tempPath))
            //扩展es
            for (item in sdCardList) {
                val tempPath = item + File.separator +
                        "WhatsApp/Media/WhatsApp Audio"
                fileList.addAll(reader.findAudios(tempPath))
            }
        } else if (fileType == 3) {
            //安装包
            val apkReader = ApkReader()
            val tempPath = path + File.separator +
                    "WhatsApp/Media/WhatsApp Documents"
            fileList.addAll(apkReader.findApks(tempPath))

            //扩展es
            for (item in sdCardList) {
                val tempPath = item + File.separator +
                        "WhatsApp/Media/WhatsApp Documents"
                fileList.addAll(apkReader.findApks(tempPath))
            }

            // Only the APK branch adds the legacy scan, which may add non-APK media files from the
            // Documents folder, wrapped as ApkFile.
            addLegacyMediaFiles(path, sdCardList, fileList)
        }
        //排序
        if (fileList.size > 1) {
            //排序
            fileList.sortWith(MediaModifyDateComparator())
        }
        val timeFormat = "yyyy.MM.dd"
        for (file in fileList) {
            var group: FileGroup?
            val creatTimeKey = DateFormatter.format2(file.modifyDate, timeFormat, Locale.ENGLISH)
            val groupKey = creatTimeKey + "_" + fileType
            group = tempGroups.get(groupKey)
            // Same reuse rule as in collectDocuments, but based on modifyDate. Because tempGroups
            // is shared, a day group made by an earlier call with the same fileType receives these
            // files too.
            if (Logger2.isNotNull(group) && creatTimeKey == group!!.groupTime && fileType == group.fileType) {
                group.fileList?.add(file)
                if (file.modifyDate > group.maxTimeInGroup) {
                    group.maxTimeInGroup = file.modifyDate
                }
            } else {
                group = FileGroup()
                group.groupTime = creatTimeKey
                group.groupName = creatTimeKey
                group.fileType = fileType
                group.groupPath = File(file.path).parent
                group.fileList.add(file)
                group.maxTimeInGroup = file.modifyDate
                tempGroups.put(groupKey, group)
                result.add(group)
            }
        }
    }

    /**
     * Runs only on Android 9 (API 28) and below, a wider range than addLegacyDocuments. It scans
     * the same Documents folders with the media extension filter.
     */
    fun addLegacyMediaFiles(
        sdcard: String,
        outerSdCardList: List<String>,
        datas: ArrayList<MediaFile>
    ) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return
        }

        val legacyFilter = LegacyMediaFileFilter
        val legacyPath = "$sdcard${File.separator}WhatsApp/Media/WhatsApp Documents"

        addFilteredMediaFiles(File(legacyPath), legacyFilter, datas)

        outerSdCardList.forEach {
            val outLegacyPath =
                "$it${File.separator}WhatsApp/Media/WhatsApp Documents"
            addFilteredMediaFiles(File(outLegacyPath), legacyFilter, datas)
        }
    }

    fun addFilteredMediaFiles(
        root: File,
        fileFilter: FileFilter,
        outList: ArrayList<MediaFile>
    ) {
        if (!(root.isDirectory && root.exists())) {
            return
        }
        val list = root.listFiles(fileFilter)
        if (!list.isNullOrEmpty()) {
            list.forEach {
                // Skips files whose path already appears in the list, for example APKs already
                // returned by ApkReader for the same folder.
                val existing = outList.find { item -> File(item.path).equals(it) }
                if (Logger2.isNull(existing)) {
                    outList.add(
                        ApkFile(it.absolutePath).apply {
                            modifyDate = it.lastModified()
                        }
                    )
                }
            }
        }
    }

    /**
     * Accepts a file when FileTypes classifies its extension as media. It dereferences pathname
     * without a null check, so a null argument throws.
     */
    object LegacyMediaFileFilter : FileFilter {
        override fun accept(pathname: File?): Boolean {
            FileTypes.getExtension(pathname!!.absolutePath).let {
                if (FileTypes.isMediaFile(it)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Same form as LegacyMediaFileFilter, but it accepts extensions that FileTypes classifies as
     * documents.
     */
    object LegacyDocumentFileFilter : FileFilter {
        override fun accept(pathname: File?): Boolean {
            FileTypes.getExtension(pathname!!.absolutePath).let {
                if (FileTypes.isDocumentFile(it)) {
                    return true
                }
            }
            return false
        }
    }

  class MediaModifyDateComparator : Comparator<MediaFile> {
    override fun compare(file1: MediaFile, file2: MediaFile): Int {
      // The arguments are passed in swapped order, file2 before file1, which reverses the order
      // compareNullable gives for modifyDate.
      return compareNullable(file2.modifyDate, file1.modifyDate)
    }
  }

  class FileTimeComparator : Comparator<TransferFile2?> {
    override fun compare(file1: TransferFile2?, file2: TransferFile2?): Int {
      // Entries that are not LocalFile reach compareNullable as null. Passing file2 before file1
      // reverses the order compared with plain ascending.
      return compareNullable(
        (file2 as? LocalFile)?.length,
        (file1 as? LocalFile)?.length
      )
    }
  }

  /**
   * Returns the roots of storage volumes other than the primary one. It returns an empty list when
   * context is null, when ExternalStorage reports a single storage directory, or when it returns
   * fewer than two paths.
   */
  fun getOuterSdCardPaths(context: Context?): List<String> {
    val outPaths = ArrayList<String>()
    if (context != null && ExternalStorage.hasMultipleExternalDirs(context)) {
      val paths = ExternalStorage.getExternalStorageDirs(context)
      val sd: String = Environment.getExternalStorageDirectory().absolutePath
      if (paths.size > 1) {
        for (file in paths) {
          // Null entries and the entry whose path equals the primary storage root are skipped, so
          // the primary root is never returned.
          if (Logger2.isNull(file) || file!!.path == sd) {
            continue
          }
          val f = File(file.absolutePath)
          // Volumes that are listed but do not exist on disk, such as a card that has been
          // removed, are left out.
          if (!f.exists()) {
            continue
          }
          outPaths.add(f.absolutePath)
        }
      }
    }
    return outPaths
  }
}
