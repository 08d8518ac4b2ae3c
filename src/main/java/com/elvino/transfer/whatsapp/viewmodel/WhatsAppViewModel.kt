/*
 * Finds WhatsApp files for the transfer screens and copies a chosen media file into the app's save
 * folder. loadDataList stores the requested category in fileType and calls the base loadData;
 * onLoadData reads fileType once, runs the matching WhatsAppFileReader collectors into one shared
 * group list and map, then sorts the groups. Separately, getWhatsAppCaches scans the .Statuses
 * folder on the primary and extra storage directories into PhotoFile or VideoFile objects sorted
 * newest first, and saveMediaToDownLoadPath copies one under a generated name and hands the copy
 * to the media scanner.
 */
package com.elvino.transfer.whatsapp.viewmodel

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import app.activation.state.Logger2
import app.apk.FileGroupComparator
import app.apk.MediaReader
import app.apk.WhatsAppFileReader
import app.common.AppContext
import app.common.ExternalStorage
import app.transfer.permission.FileTypeChecker.FileTypes
import app.common.util.getSavePath
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class WhatsAppViewModel : BaseRecentFragmentVM() {

    /**
     * Category for the next onLoadData: 0, 1 or 4 pick one collector, while ALL (-1) or any other
     * value runs all of them.
     */
    var fileType: Int = -1

    companion object {
        const val ALL = -1
        const val WHATSAPP_CACHE_DIR = "WhatsApp/Media/.Statuses/"
        const val WHATSAPP_SAVE_DIR = "WhatsApp"
    }

    /**
     * Result is getSavePath() + /WhatsApp/ + the generated name; the folder is created when
     * absent.
     */
    private fun getSavedFilePath(file: MediaFile): String {

        val saveDir = File(getSavePath())
        val tempSaveDir = File(saveDir.absolutePath + File.separator + WHATSAPP_SAVE_DIR)

        if (!tempSaveDir.exists()) {
            tempSaveDir.mkdirs()
        }

        val filePath = tempSaveDir.absolutePath + File.separator + getStatusSavedFileName(file)
        return filePath
    }

    private fun getStatusDirFiles(dirFile: File, filter: FileFilter?): MutableList<MediaFile> {
        val mediaFiles: MutableList<MediaFile> = mutableListOf()
        // A missing path or a plain file yields an empty list rather than an exception; listFiles
        // also returns null on an I/O error.
        if (!dirFile.isDirectory || !dirFile.exists()) {
            return mediaFiles
        }

        val children = dirFile.listFiles(filter)
        if (null == children || children.isEmpty()) {
            return mediaFiles
        }

        for (videoFile in children) {
            val mimeType = FileTypes.getMimeType(videoFile.absolutePath)

            // Anything the filter passed that is not an image becomes a VideoFile, so the filter
            // is what limits files to these two kinds.
            val tempFile = if (FileTypes.isImage(mimeType))
                PhotoFile(videoFile.absolutePath)
            else
                VideoFile(videoFile.absolutePath)

            tempFile.name = videoFile.name
            tempFile.mimeType = mimeType
            tempFile.path = videoFile.absolutePath
            tempFile.size = videoFile.length()
            tempFile.modifyDate = videoFile.lastModified()

            mediaFiles.add(tempFile)
        }

        return mediaFiles
    }

    /**
     * Builds "Whatsapp_" + the source's modification time as yyyyMMddHHmmss + extension. A path
     * ending "clip.mp4?v=2" has its query cut first, so the suffix is ".mp4".
     */
    private fun getStatusSavedFileName(file: MediaFile): String {
        // Uses the default locale and time zone; the time comes from the source file, and a
        // missing file's lastModified of 0 formats as the epoch.
        val sdf = SimpleDateFormat("yyyyMMddHHmmss")

        val sb = StringBuilder()
        sb.append("Whatsapp_")

        val videoFile = File(file.path)
        val result: String = sdf.format(Date(videoFile.lastModified()))
        sb.append(result)

        val url = file.path
        if (null != url) {
            var endIndex = url.indexOf("?")
            val tempUrl = if (endIndex != -1) url.substring(0, endIndex) else url
            endIndex = tempUrl.lastIndexOf(".")
            // With no dot, suffix is null and StringBuilder.append writes the letters null in its
            // place.
            val suffix = if (endIndex != -1) tempUrl.substring(endIndex) else null
            sb.append(suffix)
        }

        return sb.toString()
    }

    fun getWhatsAppCaches(context: Context): List<MediaFile> {

        val mediaFiles: MutableList<MediaFile> = mutableListOf()
        val path = Environment.getExternalStorageDirectory()
        val statusDir = File(path.absolutePath + File.separator + WHATSAPP_CACHE_DIR)
        val filter: FileFilter = MediaFileFilter
        val localChildren = getStatusDirFiles(statusDir, filter)
        if (!localChildren.isNullOrEmpty()) {
            mediaFiles.addAll(localChildren)
        }

        // Extra directories are read only when more than one is reported; index 0 is skipped and
        // indexes 1 onward are scanned with the same relative path.
        if (ExternalStorage.hasMultipleExternalDirs(context)) {
            val dirs: List<File> = ExternalStorage.getExternalStorageDirs(context)
            val length = dirs.size
            if (length > 1) {
                for (i in 0 until length) {
                    if (i == 0) {
                        continue
                    }

                    val statusDir2 = File(dirs[i].absolutePath + File.separator + WHATSAPP_CACHE_DIR)
                    val localChildren2 = getStatusDirFiles(statusDir2, filter)
                    if (!localChildren2.isNullOrEmpty()) {
                        mediaFiles.addAll(localChildren2)
                    }
                }
            }
        }

        // Newest first; see ModifyDateComparator.
        if (mediaFiles.size > 1) {
            mediaFiles.sortWith(ModifyDateComparator())
        }

        return mediaFiles
    }

    fun loadDataList(
        fileType: Int,
        isPull2Refresh: Boolean = false,
        loadCallback: BaseRecentFragmentVM.LoadCallback? = null
    ) {
        // Stored first because onLoadData reads this field rather than taking the type as a
        // parameter.
        this@WhatsAppViewModel.fileType = fileType
        loadData(isPull2Refresh, loadCallback)
    }

    override fun onLoadData(maxFileSize: Long, isPull2Refresh: Boolean, pageNumber: Int): List<FileGroup> {

        val accessor = WhatsAppFileReader()

        val context = AppContext.getContext()
        // Read once so the whole load uses one category even if fileType changes during the run.
        val localFileType = fileType
        val localFileGroups: MutableList<FileGroup> = mutableListOf()
        // One map and one list are shared by every collector call below.
        val groupMap = HashMap<String, FileGroup>()

        val mediaReader = MediaReader(context)

        val sdCard = Environment.getExternalStorageDirectory()
        val sdCardPath = sdCard.absolutePath
        val outerSdCardPaths: List<String> = accessor.getOuterSdCardPaths(context)

        // Only 0, 1 and 4 have their own branch; 2, 3, ALL and any other value run all five
        // collectors, for types 0 to 4.
        when (localFileType) {
            0 -> {
                accessor.collectMediaFiles(0, localFileGroups, mediaReader, sdCardPath, outerSdCardPaths, groupMap)
            }
            1 -> {
                accessor.collectMediaFiles(1, localFileGroups, mediaReader, sdCardPath, outerSdCardPaths, groupMap)
            }
            4 -> {
                accessor.collectDocuments(4, localFileGroups, groupMap, sdCardPath, outerSdCardPaths)
            }
            else -> {
                // All
                accessor.collectMediaFiles(0, localFileGroups, mediaReader, sdCardPath, outerSdCardPaths, groupMap)
                accessor.collectMediaFiles(1, localFileGroups, mediaReader, sdCardPath, outerSdCardPaths, groupMap)
                accessor.collectMediaFiles(2, localFileGroups, mediaReader, sdCardPath, outerSdCardPaths, groupMap)
                accessor.collectMediaFiles(3, localFileGroups, mediaReader, sdCardPath, outerSdCardPaths, groupMap)
                accessor.collectDocuments(4, localFileGroups, groupMap, sdCardPath, outerSdCardPaths)
            }
        }

        // Sorted with FileGroupComparator; zero or one group is returned as it is.
        if (localFileGroups.size > 1) {
            localFileGroups.sortWith(FileGroupComparator())
        }

        return localFileGroups
    }

    fun releaseDataList() {
        // Empties the current list in place without setting a new value, so LiveData observers are
        // not notified of this change.
        dataListLiveData.value?.clear()
    }

    fun resetFileTypeAll() {
        fileType = ALL
        releaseDataList()
    }

    suspend fun saveMediaToDownLoadPath(context: Context, file: MediaFile) {
        // The blocking copy and scan run on the IO dispatcher; the caller suspends until they
        // finish.
        withContext(Dispatchers.IO) {
            try {
                val copyPath: String = getSavedFilePath(file)
                Logger2.copyFile(File(file.path), File(copyPath), false)
                val saveFile = File(copyPath)
                // The copy is stamped with the current time, while its name carries the source's
                // time, read in getStatusSavedFileName.
                saveFile.setLastModified(System.currentTimeMillis())

                // Registers the copy with the media scanner under the source's mime type, with no
                // completion callback.
                MediaScannerConnection.scanFile(
                    context, arrayOf(copyPath),
                    arrayOf(file.mimeType), null
                )
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sorts by modifyDate, descending, because file2 is compared with file1: a file with
     * modifyDate 300 sorts before one with 100. Elements that are not MediaFile throw
     * ClassCastException.
     */
    class ModifyDateComparator<T>: Comparator<T> {
        override fun compare(file1: T, file2: T): Int {
            return compareValues((file2 as MediaFile).modifyDate, (file1 as MediaFile).modifyDate)
        }
    }

    /**
     * Accepts only paths whose FileTypes mime type is an image or a video.
     */
    private object MediaFileFilter : FileFilter {
        override fun accept(pathname: File): Boolean {
            val path = pathname.absolutePath
            val mimeType = FileTypes.getMimeType(path)
            return FileTypes.isImage(mimeType) || FileTypes.isVideo(mimeType)
        }
    }
}
