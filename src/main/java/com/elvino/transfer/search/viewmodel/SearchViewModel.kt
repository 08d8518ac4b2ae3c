/*
 * Runs a keyword search over photos, videos, audio, APK packages and other stored files, and
 * publishes the non-empty categories as folders. search() returns at once while isSearching is
 * true, records the keyword in lastKeyword, and launches doSearch in viewModelScope. doSearch does
 * its work on the IO dispatcher. It builds a map keyed by bare category prefix, and also registers
 * each folder in the inherited mediaFolderNameToMediaFolderMap under prefix plus keyword. The
 * launched coroutine drops results if lastKeyword has since changed. Otherwise it posts them to
 * searchLiveData in a fixed category order, which getBaseFileByPath later scans.
 */
package com.elvino.transfer.search.viewmodel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Audio.AudioColumns
import android.webkit.MimeTypeMap
import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.activation.state.Logger2
import app.apk.ApkReader
import app.apk.FileSearcher
import app.apk.MediaReader
import app.common.AppContext
import app.common.PackageHelper
import app.transfer.file.LocalFile
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.media.viewmodel.MediaViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.BaseFolder
import com.elvino.transfer.model.MediaFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

class SearchViewModel : MediaViewModel() {


    /**
     * Prefix plus keyword gives a folder name, for example "apk_key_" + "map" gives "apk_key_map";
     * the bare prefix keys the map returned by doSearch.
     */
    companion object {
        const val TAG = "SearchViewModel"
        const val PHOTO_KEY = "photo_key_"
        const val VIDEO_KEY = "video_key_"
        const val AUDIO_KEY = "audio_key_"
        const val APK_KEY = "apk_key_"
        const val FILE_KEY = "file_key_"
    }

    val isSearching = MutableLiveData<Boolean>().apply {
        value = false
    }

    val lastKeyword = MutableLiveData<String>().apply {
        value = ""
    }

    val currentKeyword = MutableLiveData<String>().apply {
        value = ""
    }

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * A Kotlin property already produces JVM getters named getHandler and so on, so these
     * functions carry JvmName to avoid a signature clash; they return the same objects.
     */
    @JvmName("handlerOf") fun getHandler() = handler
    @JvmName("lastKeywordOf") fun getLastKeyword() = lastKeyword
    @JvmName("currentKeywordOf") fun getCurrentKeyword() = currentKeyword

    val searchLiveData = SafeMutableLiveData<ArrayList<BaseFolder>>().apply {
        value = ArrayList()
    }
    @JvmName("searchLiveDataOf") fun getSearchLiveData() = searchLiveData


    /**
     * Linear scan by exact path match; returns false for a null or empty list and for a null or
     * empty path.
     */
    private fun isContains(fileList: List<BaseFile>?, filePath: String?): Boolean {
        if (fileList != null && fileList.isNotEmpty() && filePath?.isNotEmpty() == true) {
            for (file in fileList) {
                if (filePath == file.filePath) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Each category folder is kept only when it has at least one hit. Shared-map writes lock on
     * one class object, which every instance shares, so concurrent searches do not interleave
     * their puts.
     */
    suspend fun doSearch(context: Context, keyWord: String): Map<String, BaseFolder> {
        val mediaReader = MediaReader(context)
        val apkReader = ApkReader()
        val fileSearcher = FileSearcher()
        val stringBaseFolderMap = ArrayMap<String, BaseFolder>()
        return withContext(Dispatchers.IO) {
            // 图片
            val albumFolder = mediaReader.buildFolder(2, keyWord)
            if (albumFolder.size() > 0) {
                // Renaming before registering makes the shared-map key match the folder's own
                // name.
                albumFolder.name = PHOTO_KEY + keyWord
                stringBaseFolderMap[PHOTO_KEY] = albumFolder
                synchronized(SearchViewModel.javaClass) { mediaFolderNameToMediaFolderMap.value?.put(albumFolder.name, albumFolder) }
            }

            // 视频
            val videoFolder = mediaReader.buildFolder(1, keyWord)
            if (videoFolder.size() > 0) {
                videoFolder.name = VIDEO_KEY + keyWord
                stringBaseFolderMap[VIDEO_KEY] = videoFolder
                synchronized(SearchViewModel.javaClass) { mediaFolderNameToMediaFolderMap.value?.put(videoFolder.name, videoFolder) }
            }

            // 音频
            val audioFolder = mediaReader.buildFolder(3, keyWord)
            if (audioFolder.size() > 0) {
                audioFolder.name = AUDIO_KEY + keyWord
                stringBaseFolderMap[AUDIO_KEY] = audioFolder
                synchronized(SearchViewModel.javaClass) { mediaFolderNameToMediaFolderMap.value?.put(audioFolder.name, audioFolder) }
            }

            val allApkList: ArrayList<BaseFile> = ArrayList()
            val apkList: ArrayList<ApkFile> = ArrayList()
            val apkFolder = MediaFolder(keyWord)
            val apkFolderColumns = arrayOf(
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.MIME_TYPE
            )
            val mimeType = arrayOf(
                "application/vnd.android.package-archive",
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk")
            )
            val selectionTemp: String
            val mimeTypeTemp: Array<String?>
            // With a non-blank keyword the two MIME conditions are grouped in parentheses before
            // AND, so the title filter applies to both; a third argument "%keyword%" fills the
            // LIKE placeholder.
            if (keyWord.isNotBlank()) {
                mimeTypeTemp = arrayOf(
                    "application/vnd.android.package-archive",
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"),
                    "%$keyWord%"
                )

                selectionTemp = ("(" + AudioColumns.MIME_TYPE + "=?" + " OR " + AudioColumns.MIME_TYPE + "=?)"
                        + " AND " + AudioColumns.TITLE + " LIKE ?")

            } else {
                mimeTypeTemp = mimeType
                selectionTemp = AudioColumns.MIME_TYPE + "=?" + " OR " + AudioColumns.MIME_TYPE + "=?"
            }
            // Newest-modified APKs come first.
            val orderBy = AudioColumns.DATE_MODIFIED + " desc"
            AppContext.getContext().contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                apkFolderColumns,
                selectionTemp,
                mimeTypeTemp,
                orderBy
            )?.use { cursor ->
                val columnData = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                val columnTitle = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)
                val columnMime =
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                while (cursor.moveToNext()) {
                    val filePath = cursor.getString(columnData)
                    val fileName = cursor.getString(columnTitle)
                    val fileMime = cursor.getString(columnMime)
                    // Each row becomes an ApkFile through ApkReader, using the path, MIME type and
                    // title columns.
                    val apkFile: ApkFile = apkReader.createApkFile(filePath, fileMime, fileName)
                    apkList.add(apkFile)
                }
            }
            apkFolder.addAlbumFileAll(apkList)

            if (apkFolder.size() > 0) {
                allApkList.addAll(apkFolder.files())
            }
            // Installed packages are matched by a case-insensitive substring test on their name.
            // For example, "Notes App" matches keyword "notes". A blank keyword matches every
            // package that has a non-null name, since any string contains "".
            var listContainPackage: List<ApkFile> =
                PackageHelper.getInstalledApks(false)

            val packageApkList = ArrayList<ApkFile>()
            for (apkFile in listContainPackage) {
                if (apkFile.name?.lowercase(Locale.getDefault())
                        ?.contains(keyWord.lowercase(Locale.getDefault())) == true
                ) {
                    packageApkList.add(apkFile)
                }
            }
            if (packageApkList.isNotEmpty()) {
                allApkList.addAll(packageApkList)
            }

            if (allApkList.isNotEmpty()) {
                // 在构造函数中进行了处理
                val searchApkFolder = SearchApkFolder(allApkList, keyWord)
                stringBaseFolderMap[APK_KEY] = searchApkFolder
                synchronized(SearchViewModel.javaClass) { mediaFolderNameToMediaFolderMap.value?.put(APK_KEY + keyWord, searchApkFolder) }
            }

            val files = ArrayList<BaseFile>()

            val current = System.currentTimeMillis()
            try {
                val contentResolver = AppContext.getContext().contentResolver
                val sortOrder: String? = null
                val selection: String?
                val selectionArgs: Array<String>?
                if (keyWord.isNotEmpty()) {
                    selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?"
                    selectionArgs = arrayOf("%$keyWord%")
                } else {
                    selection = null
                    selectionArgs = null
                }
                // A null projection returns all columns, which the index lookups below rely on.
                val query = contentResolver.query(
                    MediaStore.Files.getContentUri("external"),
                    null,
                    selection,
                    selectionArgs,
                    sortOrder
                )

                query?.use { cursor ->
                    val columnId = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                    val columnMimeType =
                        cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                    val columnData = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                    val columnSize = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
                    val columnDateModified =
                        cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
                    val columnFileName =
                        cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
                    while (cursor.moveToNext()) {
                        val pathStr = cursor.getString(columnData)
                        val pathFile = File(pathStr)
                        // Directories and rows without a MIME type are skipped.
                        if (pathFile.isDirectory) {
                            continue
                        }
                        val mimeType = cursor.getString(columnMimeType)
                        if (mimeType == null) {
                            continue
                        }

                        val fileName = cursor.getString(columnFileName)
                        val fileSize = cursor.getLong(columnSize)
                        val dataModified = cursor.getLong(columnDateModified)
                        val file = File(pathStr)
                        val localFile = LocalFile(null, pathStr)
                        // The stored value is in seconds, so 1700000000 becomes 1700000000000
                        // milliseconds.
                        localFile.lastModified = dataModified * 1000L
                        files.add(localFile)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger2.error("FileReader", "Exception$e")
            }


            Logger2.info(
                "FileReader",
                "search file use time:${System.currentTimeMillis() - current}"
            )
            // A file is kept only if its path is in none of the photo, video, audio or APK folders
            // and it still exists on disk. The duplicate check costs one linear scan per category
            // for every file.
            if (files.size > 0) {
                val searchFileFolder = SearchFileFolder(files, this@SearchViewModel)
                // remove all samples

                val tempFiles = ArrayList<BaseFile>()
                for (file in searchFileFolder.files) {
                    val exists = !isContains(
                        stringBaseFolderMap[PHOTO_KEY]?.fileList,
                        file.filePath
                    )
                        && !isContains(
                        stringBaseFolderMap[VIDEO_KEY]?.fileList,
                        file.filePath
                    )
                        && !isContains(
                        stringBaseFolderMap[AUDIO_KEY]?.fileList,
                        file.filePath
                    )
                        && !isContains(
                        stringBaseFolderMap[APK_KEY]?.fileList,
                        file.filePath
                    )


                    if (exists && File(file.filePath).exists()) {
                        tempFiles.add(file)
                    }
                }

                // The folder's list is cleared and refilled in place; because getFileList returns
                // this same list, the folder now exposes only the filtered files.
                searchFileFolder.files.clear()
                searchFileFolder.files.addAll(tempFiles)

                if (searchFileFolder.files.isNotEmpty()) {
                    stringBaseFolderMap[FILE_KEY] = searchFileFolder
                    // The shared-map key comes from folderName, which reads currentKeyword, not
                    // keyWord.
                    synchronized(SearchViewModel.javaClass) { mediaFolderNameToMediaFolderMap.value?.put(searchFileFolder.folderName, searchFileFolder) }
                }
            }

            return@withContext stringBaseFolderMap
        }
    }

    /**
     * Returns the first match in posted folder order: photo, video, audio, APK, then file. Returns
     * null when nothing matches or no results are posted. The return inside the inline forEach
     * exits the whole function.
     */
    fun getBaseFileByPath(path: String): BaseFile? {
        searchLiveData.value?.forEach { baseFolder ->
            baseFolder.fileList.forEach { baseFile ->
                if (baseFile.filePath == path) {
                    return baseFile
                }
            }
        }
        return null
    }

    /**
     * The coroutine runs on the main dispatcher of viewModelScope, so the LiveData values below
     * are set on the UI thread after doSearch switches back from IO.
     */
    fun search(context: Context, keyWord: String) {
        if (isSearching.value == true) {
            return
        }
        lastKeyword.value = keyWord
        viewModelScope.launch {
            val searchMap = doSearch(context, keyWord)
            // A newer search has started meanwhile: its results are the ones to show.
            if (keyWord != lastKeyword.value) return@launch
            val albumFolder = searchMap[PHOTO_KEY]
            val videoFolder = searchMap[VIDEO_KEY]
            val audioFolder = searchMap[AUDIO_KEY]
            val apkFolder = searchMap[APK_KEY]
            val fileFolder = searchMap[FILE_KEY]
            // The fixed order here decides both display order and which folder getBaseFileByPath
            // checks first.
            val list = ArrayList<BaseFolder>()
            if (albumFolder != null)
                list.add(albumFolder)
            if (videoFolder != null)
                list.add(videoFolder)
            if (audioFolder != null)
                list.add(audioFolder)
            if (apkFolder != null)
                list.add(apkFolder)
            if (fileFolder != null)
                list.add(fileFolder)

            searchLiveData.value = list
            // isSearching is reset only when results are posted; a search dropped as stale returns
            // before this line.
            isSearching.value = false
        }
    }

}
