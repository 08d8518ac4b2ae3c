/*
 * Keeps the set of files the user has picked for sending, held as a map keyed by file path inside
 * a live-data field, and turns that set into transfer entries when it is time to send. Selection
 * calls add or remove entries, either by building a fresh map or by editing the current one in
 * place. They then publish the map so observers redraw, and the single-file calls first move to
 * the main thread. getTransferFileList maps each selected item by its numeric file type to a
 * TransferFile, and sendFiles and sendFileToAllUser hand that list to TransferController and then
 * empty the selection. deleteSelectedFiles removes the picked files from disk on an IO thread,
 * triggers a media scan and clears the selection.
 */
package com.elvino.transfer.main.viewmodel

import android.media.MediaScannerConnection
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.ViewModel
import app.apk.MediaReader
import app.common.AppContext
import app.common.FileUtils
import app.common.PackageHelper
import app.common.util.FileHelper
import app.common.util.JsonUtils
import app.connectivity.TransferCounter
import app.data.dao.TransferRecordCleaner
import app.transfer.TransferController
import app.transfer.file.TransferFile2
import app.transfer.navigation3.findAudioFile
import app.transfer.navigation3.findPhotoFile
import app.transfer.navigation3.findVideoFile
import app.transfer.permission.FileTypeChecker.FileTypes
import app.transfer.user.UserProfile
import com.elvino.share.transfer.R
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.protocol.TransferFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import java.io.File
import java.util.Collections

class SenderFileSelectedViewModel : ViewModel() {

    /**
     * Carries the Int passed to refreshGlobal to observers, or null when refreshGlobal is called
     * with no argument.
     */
    val refreshLiveData: SafeMutableLiveData<Int> = SafeMutableLiveData()

    @JvmName("refreshLiveDataOf") fun getRefreshLiveData(): SafeMutableLiveData<Int> = refreshLiveData

    fun refreshGlobal(resId: Int? = null) {
        refreshLiveData.value = resId
    }

    /**
     * Selected files keyed by filePath, so picking the same path twice leaves one entry. init
     * fills it with a synchronized map, and the !! reads further down depend on that value being
     * set.
     */
    val baseFileListLiveData: SafeMutableLiveData<MutableMap<String, BaseFile>> = SafeMutableLiveData()

    /**
     * Gives TransferCounter a lambda that reads fileCount on every call, so the count it gets
     * follows later selection changes rather than the size at construction.
     */
    init {
        baseFileListLiveData.value = Collections.synchronizedMap(mutableMapOf())
        TransferCounter.fileCountSource = { fileCount }
    }

    @JvmName("baseFileListLiveDataOf") fun getBaseFileListLiveData(): SafeMutableLiveData<MutableMap<String, BaseFile>> = baseFileListLiveData

    @Synchronized
    fun selectFile(baseFile: BaseFile, fileSource: String) {
        // A path that no longer exists on disk is ignored without notice, before any thread
        // switch.
        if (!File(baseFile.filePath).exists()) {
            return
        }
        // Calls from other threads run again on the main thread, so each one reads the value left
        // by the call before it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { selectFile(baseFile, fileSource) }
            return
        }
        // Works on a copy and replaces the whole value, so observers receive a different map
        // instance than before.
        val map = baseFileListLiveData.value
        val selectMap = Collections.synchronizedMap(mutableMapOf<String, BaseFile>())
        if (map != null) {
            selectMap.putAll(map)
        }
        // An already selected path keeps its existing entry and its original fileSource, and the
        // new object is not stored.
        if (!selectMap.containsKey(baseFile.filePath)) {
            selectMap[baseFile.filePath] = baseFile
            baseFile.fileSource = fileSource
        }
        // The call runs on the main thread here, so the value is set directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            baseFileListLiveData.value = selectMap
        } else {
            baseFileListLiveData.postValue(selectMap)
        }
    }

    /**
     * Uses the same copy-and-replace flow as selectFile but has no existence check, so a file
     * already gone from disk can still be unselected.
     */
    @Synchronized
    fun unSelectFile(baseFile: BaseFile) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { unSelectFile(baseFile) }
            return
        }
        val map = baseFileListLiveData.value
        val selectMap = Collections.synchronizedMap(mutableMapOf<String, BaseFile>())
        if (map != null) {
            selectMap.putAll(map)
        }
        selectMap.remove(baseFile.filePath)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            baseFileListLiveData.value = selectMap
        } else {
            baseFileListLiveData.postValue(selectMap)
        }
    }

    /**
     * Unlike selectFile, this edits the current map in place and publishes it with postValue
     * without moving to the main thread. Items that are not BaseFile, are missing on disk or are
     * already selected are skipped.
     */
    @Synchronized
    fun selectFileList(list: List<Any>, fileSource: String) {
        val map = mutableMapOf<String, BaseFile>()
        list.toMutableList().forEach {
            if (it is BaseFile) {
                val file = File(it.filePath)
                if (file.exists() && !baseFileListLiveData.value!!.containsKey(it.filePath)) {
                    it.fileSource = fileSource
                    map[it.filePath] = it
                }
            }
        }
        baseFileListLiveData.value?.putAll(map)
        // Posting the same map instance still notifies observers, once the main thread handles the
        // posted value.
        baseFileListLiveData.postValue(baseFileListLiveData.value)
    }

    /**
     * Removes entries by filePath in place. Nulls and non-BaseFile items are skipped, and a path
     * that is not selected changes nothing.
     */
    @Synchronized
    fun unSelectFileList(list: List<Any?>) {
        list.forEach {
            if (it is BaseFile) {
                baseFileListLiveData.value!!.remove(it.filePath)
            }
        }
        baseFileListLiveData.postValue(baseFileListLiveData.value)
    }

    @Synchronized
    fun isSelect(baseFile: BaseFile): Boolean {
        return baseFileListLiveData.value!!.containsKey(baseFile.filePath)
    }

    /**
     * Empties the existing map rather than replacing it, then assigns it again so observers are
     * told of the change.
     */
    @Synchronized
    fun unSelectAllFiles() {
        baseFileListLiveData.value?.clear()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            baseFileListLiveData.value = baseFileListLiveData.value
        } else {
            baseFileListLiveData.postValue(baseFileListLiveData.value)
        }
    }

    /**
     * Returns a snapshot list of the selected values, so callers can iterate while the map
     * changes. It is empty when the map is null.
     */
    @get:Synchronized
    val selectFileList: List<BaseFile>
        get() = baseFileListLiveData.value?.values?.toList() ?: arrayListOf()

    /**
     * Counts selections whose fileType equals type. getTransferFileList reads 0 as image, 1 as
     * video, 2 as audio, 3 as apk and 4 as other files. For example, two photos and one video give
     * 2 for type 0.
     */
    fun getNumByType(type: Int): Int {
        val list = selectFileList
        val typeList = arrayListOf<BaseFile>()
        list.forEach {
            if (it.fileType == type) {
                typeList.add(it)
            }
        }
        return typeList.size
    }

    /**
     * Applies the same filter as getNumByType but returns the matching items, in the order of the
     * snapshot.
     */
    fun getSelectedFileByType(type: Int): List<BaseFile> {
        val list = selectFileList
        val typeList = arrayListOf<BaseFile>()
        list.forEach {
            if (it.fileType == type) {
                typeList.add(it)
            }
        }
        return typeList
    }

    @get:Synchronized
    val fileCount: Int
        get() = baseFileListLiveData.value!!.size

    // Some callers read these three as calls, the rest as properties.
    @JvmName("fileCountOf") fun getFileCount() = fileCount
    @JvmName("totalSizeOf") fun getTotalSize() = totalSize
    @JvmName("selectFileListOf") fun getSelectFileList() = selectFileList

    /**
     * Sums the on-disk size of each selected path through FileHelper, so every read does file I/O
     * and the result can differ from the sizes stored on the items.
     */
    val totalSize: Long
        get() {
            val list = selectFileList
            var count = 0L
            list.forEach {
                count += FileHelper.getFileSize(it.filePath)
            }
            return count
        }

    private fun addApkFileToTransferList(
        fileItem: ApkFile,
        fileList: MutableList<TransferFile>
    ) {
        // Append ".apk" to a non-empty name that lacks it
        val displayName = if (!fileItem.name.isNullOrEmpty() && !fileItem.name!!.contains(".apk")) {
            fileItem.name + ".apk"
        } else {
            // A null name falls back to the last segment of filePath. Because the check uses
            // contains, a name such as x.apk.bak is kept unchanged.
            fileItem.name ?: File(fileItem.filePath).name
        }
        // The entry takes its path and size from fileItem.path, while the fallback name above
        // comes from filePath.
        val transferFile = TransferFile(
            filePath = fileItem.path,
            displayName = displayName,
            size = File(fileItem.path).length(),
            fileType = fileItem.fileType,
            fileJson = JsonUtils.toJson(fileItem)
        )
        fileList.add(transferFile)
    }

    /**
     * Adds [itemFile] to [fileList] as a [TransferFile].
     */
    private fun addIFile(itemFile: TransferFile2, fileList: ArrayList<TransferFile>) {
        // Size is read from the file on disk at this moment, and the whole TransferFile2 is
        // serialized as fileJson.
        val transferFile = TransferFile(
            filePath = itemFile.path(),
            displayName = itemFile.name(),
            size = itemFile.getFile().length(),
            fileType = itemFile.getFileType(),
            fileJson = JsonUtils.toJson(itemFile)
        )
        fileList.add(transferFile)
    }

    /**
     * Holds the lock for the whole build, so synchronized selection calls on this object wait
     * until the list is complete, including any media lookups in the image branch.
     */
    @Synchronized
    private fun getTransferFileList(): ArrayList<TransferFile> {
        val fileList = arrayListOf<TransferFile>()
        val selectedFileList = baseFileListLiveData.value!!.values
        for (baseFile in selectedFileList) {
            // Selected directories produce no entry here.
            if (baseFile is TransferFile2 && baseFile.isDirectory()) {
                continue
            }
            // Any path for which FileUtils.pathLength returns 0 produces no entry.
            if (FileUtils.pathLength(baseFile.filePath) == 0L) {
                continue
            }
            // Each type accepts only certain classes. An item whose class matches no branch, or
            // whose fileType is outside 0 to 4, is dropped without notice.
            when (baseFile.fileType) {
                // audio
                2 -> {
                    when (baseFile) {
                        is AudioFile -> {
                            // Audio and video entries use the recorded size field rather than
                            // reading the disk.
                            val transferFile = TransferFile(
                                filePath = baseFile.path,
                                displayName = baseFile.name!!,
                                size = baseFile.size,
                                fileType = baseFile.fileType,
                                fileJson = JsonUtils.toJson(baseFile)
                            )
                            fileList.add(transferFile)
                        }

                        is TransferFile2 -> {
                            // For a TransferFile2, findAudioFile is tried first. When it returns
                            // null, the generic entry built by addIFile is used instead. The video
                            // and image branches follow the same pattern.
                            val audioFile = baseFile.findAudioFile()
                            if (audioFile == null) {
                                addIFile(baseFile, fileList)
                            } else {
                                val transferFile = TransferFile(
                                    filePath = audioFile.path,
                                    displayName = audioFile.name!!,
                                    size = audioFile.size,
                                    fileType = audioFile.fileType,
                                    fileJson = JsonUtils.toJson(audioFile)
                                )
                                fileList.add(transferFile)
                            }
                        }
                    }
                }

                // video
                1 -> {
                    when (baseFile) {
                        is VideoFile -> {
                            val transferFile = TransferFile(
                                filePath = baseFile.path,
                                displayName = baseFile.name!!,
                                size = baseFile.size,
                                fileType = baseFile.fileType,
                                fileJson = JsonUtils.toJson(baseFile)
                            )
                            fileList.add(transferFile)
                        }

                        is TransferFile2 -> {
                            val videoFile = baseFile.findVideoFile()
                            if (videoFile == null) {
                                addIFile(baseFile, fileList)
                            } else {
                                val transferFile = TransferFile(
                                    filePath = videoFile.path,
                                    displayName = videoFile.name!!,
                                    size = videoFile.size,
                                    fileType = videoFile.fileType,
                                    fileJson = JsonUtils.toJson(videoFile)
                                )
                                fileList.add(transferFile)
                            }
                        }
                    }
                }

                // image
                0 -> {
                    when (baseFile) {
                        is PhotoFile -> {
                            // This branch runs when the name is present. The size is read from
                            // disk here, not from the recorded size.
                            if (baseFile.name != null) {
                                val path = baseFile.path
                                val displayName = baseFile.name!!
                                val size = File(path).length()
                                val fileType = baseFile.fileType
                                val fileJson = JsonUtils.toJson(baseFile)
                                val transferFile = TransferFile(
                                    filePath = path,
                                    displayName = displayName,
                                    size = size,
                                    fileType = fileType,
                                    fileJson = fileJson
                                )
                                fileList.add(transferFile)
                            } else {
                                // The name is missing: look the photo up again by its path
                                val photoFile = MediaReader(context = AppContext.context).buildFolder(
                                    type = 2,
                                    filterName = baseFile.path.run {
                                        // Passes only the last path segment as filterName, so
                                        // /sdcard/DCIM/a.jpg gives a.jpg. The exact path match
                                        // below then picks the right file among those sharing that
                                        // name.
                                        substring(lastIndexOf('/') + 1)
                                    }
                                ).files().filter {
                                    baseFile.path == it.path
                                }.firstOrNull() as PhotoFile?
                                if (photoFile != null) {
                                    val path = photoFile.path
                                    val displayName = photoFile.name!!
                                    val size = File(photoFile.path).length()
                                    val fileType = photoFile.fileType
                                    val fileJson = JsonUtils.toJson(photoFile)
                                    val transferFile = TransferFile(
                                        filePath = path,
                                        displayName = displayName,
                                        size = size,
                                        fileType = fileType,
                                        fileJson = fileJson
                                    )
                                    fileList.add(transferFile)
                                }
                            }
                        }

                        is TransferFile2 -> {
                            // Here the found photo's recorded size is used, unlike the PhotoFile
                            // branch above, which reads the size from disk.
                            val photoFile = baseFile.findPhotoFile()
                            if (photoFile == null) {
                                addIFile(baseFile, fileList)
                            } else {
                                val path = photoFile.path
                                val displayName = photoFile.name!!
                                val size = photoFile.size
                                val fileType = photoFile.fileType
                                val fileJson = JsonUtils.toJson(photoFile)
                                val transferFile = TransferFile(
                                    filePath = path,
                                    displayName = displayName,
                                    size = size,
                                    fileType = fileType,
                                    fileJson = fileJson
                                )
                                fileList.add(transferFile)
                            }
                        }
                    }
                }

                // other files
                4 -> {
                    // Type 4 accepts only TransferFile2 items.
                    if (baseFile is TransferFile2) {
                        addIFile(baseFile, fileList)
                    }
                }

                // apk
                3 -> {
                    when (baseFile) {
                        is ApkFile -> {
                            addApkFileToTransferList(baseFile, fileList)
                        }

                        is TransferFile2 -> {
                            // A TransferFile2 apk is turned into an ApkFile by PackageHelper from
                            // its path and name, and then follows the same naming rule as a picked
                            // ApkFile.
                            val apkFile = PackageHelper.getApkFile(
                                baseFile.path(), baseFile.name()
                            )
                            addApkFileToTransferList(apkFile, fileList)
                        }
                    }
                }
            }
        }
        // Replace characters that are not allowed in file names
        fileList.forEach {
            // Each reserved character becomes an underscore, so a:b?.txt becomes a_b_.txt. Only
            // displayName changes, and filePath is left as it is.
            it.displayName = it.displayName.replace('\\', '_')
            it.displayName = it.displayName.replace('/', '_')
            it.displayName = it.displayName.replace(':', '_')
            it.displayName = it.displayName.replace('*', '_')
            it.displayName = it.displayName.replace('?', '_')
            it.displayName = it.displayName.replace('"', '_')
            it.displayName = it.displayName.replace('<', '_')
            it.displayName = it.displayName.replace('>', '_')
            it.displayName = it.displayName.replace('|', '_')
        }
        return fileList
    }

    companion object {

        /**
         * Return codes of sendFiles and sendFileToAllUser. Only sendFileToAllUser can return
         * SEND_FAIL_EMPTY_USER.
         */
        const val SEND_SUCCESS = 0

        /**
         * No file to send.
         */
        const val SEND_FAIL_EMPTY_FILE = 1

        /**
         * No user to send to.
         */
        const val SEND_FAIL_EMPTY_USER = 2

    }

    /**
     * Builds the list once and submits it to one user. The selection is cleared on both outcomes,
     * so an empty list also empties the selection.
     */
    fun sendFiles(userProfile: UserProfile): Int {
        val fileList = getTransferFileList()
        return if (fileList.isNotEmpty()) {
            TransferController.TaskManager.submitTransfer(
                targetUserProfile = userProfile,
                files = fileList
            )
            clearALL()
            SEND_SUCCESS
        } else {
            clearALL()
            SEND_FAIL_EMPTY_FILE
        }
    }

    fun sendFileToAllUser(userProfileViewModel: UserProfileViewModel): Int {
        val fileList = getTransferFileList()
        return if (fileList.isNotEmpty()) {
            // Every user is given the same list instance.
            val userList = userProfileViewModel.userProfiles
            if (!userList.isNullOrEmpty()) {
                userList.forEach {
                    TransferController.TaskManager.submitTransfer(
                        targetUserProfile = it,
                        files = fileList
                    )
                }
                clearALL()
                SEND_SUCCESS
            } else {
                // With no users the selection is kept, unlike the other two outcomes.
                SEND_FAIL_EMPTY_USER
            }
        } else {
            clearALL()
            SEND_FAIL_EMPTY_FILE
        }
    }

    /**
     * Empties the map in place and then posts it. Observers see the change only after the main
     * thread handles the posted value.
     */
    @Synchronized
    fun clearALL() {
        baseFileListLiveData.value!!.clear()
        baseFileListLiveData.postValue(baseFileListLiveData.value)
    }

    @Synchronized
    fun clearSelectFileList() {
        // unSelectFileList already removes every entry and posts the map. After that, setValue
        // replaces the map with a new empty instance, so anyone holding the old map keeps that
        // object.
        baseFileListLiveData.value?.let {
            unSelectFileList(it.values.toList())
            it.clear()
            baseFileListLiveData.setValue(mutableMapOf())
        }
    }

    /**
     * Deletion runs on Dispatchers.IO and returns how many files were actually removed. For three
     * selected files where one delete fails, it returns 2 and shows one toast.
     */
    @Synchronized
    suspend fun deleteSelectedFiles(): Int {
        return withContext(Dispatchers.IO) {
            var count = 0
            selectFileList.forEach {
                val file = File(it.filePath)
                // The MIME type is taken from the path before deletion and passed to
                // MediaScannerConnection.scanFile for each removed file.
                val mimeType = FileTypes.getMimeType(it.filePath)
                val isDeleted = file.delete()
                if (!isDeleted) {
                    // Toasts have to be shown on the main thread, so each failure launches its own
                    // coroutine there.
                    GlobalScope.launch(Dispatchers.Main) {
                        val context = AppContext.context
                        Toast.makeText(
                            context,
                            context.getString(R.string.delete_file_error, file.path),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    count++
                    MediaScannerConnection.scanFile(
                        AppContext.context,
                        arrayOf(it.filePath),
                        arrayOf(mimeType),
                        null
                    )
                }
            }
            // Runs once after all deletions. The whole selection is then cleared, including files
            // whose deletion failed.
            TransferRecordCleaner.removeMissingTransferFiles()
            baseFileListLiveData.value?.clear()
            baseFileListLiveData.postValue(baseFileListLiveData.value)
            return@withContext count
        }
    }

}
