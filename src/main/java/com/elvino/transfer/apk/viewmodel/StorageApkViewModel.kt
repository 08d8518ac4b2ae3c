/*
 * Gathers APK files from two sources into apkFileList: first a MediaStore query over the external
 * volume by APK MIME type, then a scan of the external storage directory for paths ending in
 * "apk". getStorageApkModelList clears the list and runs each gather on the IO dispatcher in that
 * order, publishing a newest-first sorted copy after each, so mediaStoreListLiveData gets the
 * query results alone and apkFileListLiveData both sources merged. Each gather skips an entry when
 * an equal ApkFile is already in the list.
 */
package com.elvino.transfer.apk.viewmodel

import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.AppContext
import app.common.FileUtils
import app.common.PackageHelper
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.ApkFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileFilter

class StorageApkViewModel : ViewModel() {
    companion object {
        const val TAG = "StorageApkViewModel"
    }

    val mediaStoreListLiveData: SafeMutableLiveData<List<ApkFile>> = SafeMutableLiveData<List<ApkFile>>()

    val apkFileListLiveData: SafeMutableLiveData<List<ApkFile>> = SafeMutableLiveData<List<ApkFile>>()

    val apkFileList: ArrayList<ApkFile> = ArrayList()

    private val apkFileFilter: FileFilter = object : FileFilter {
        override fun accept(pathname: File?): Boolean {
            val suffix = "apk"
            // Accepts a path whose absolute form ends in "apk" and logs it; a null path is
            // rejected.
            val endWith = pathname?.absolutePath?.endsWith(suffix = suffix) ?: false
            if (endWith) {
                Log.i(TAG, "pathname:${pathname?.absolutePath}")
            }
            return endWith
        }
    }

    private fun getApkStorageApkFileList(list: ArrayList<ApkFile>) {
        val storageFile = Environment.getExternalStorageDirectory()
        Log.i(TAG, "storageFile:${storageFile.absolutePath}")
        val fileList = FileUtils.filterFiles(storageFile, apkFileFilter, true)
        if (fileList.isNotEmpty()) {
            fileList.forEach {
                val apkPath = it.absolutePath
                val apkFile =
                    PackageHelper.getApkFile(apkPath, null)
                // Files without a package name are dropped; unlike the MediaStore pass, the
                // version is not checked here.
                if (apkFile.packageName.isNotBlank()) {
                    val name = it.name
                    // The name becomes the file name, and the one from PackageHelper stays only
                    // when the file name is blank.
                    if (name.isNotBlank()) {
                        apkFile.name = name
                    }
                    if (!list.contains(apkFile)) {
                        list.add(apkFile)
                    }
                }
            }
        }
    }

    private fun getMediaStoreApkFileList(list: ArrayList<ApkFile>) {
        // Only the file path column is read from each row.
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        val apkAndroidType = "application/vnd.android.package-archive"
        val apkType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk")
        val selection =
            "${MediaStore.Files.FileColumns.MIME_TYPE}=? OR ${MediaStore.Files.FileColumns.MIME_TYPE}=?"
        // A row matches if its MIME type equals either the fixed APK type or the one MimeTypeMap
        // gives for "apk".
        val selectionArgs = arrayOf(apkAndroidType, apkType)
        val cursor = AppContext.getContext().contentResolver.query(
            MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
            projection, selection, selectionArgs, "${MediaStore.MediaColumns.DATE_MODIFIED} desc"
        )
        // use closes the cursor even if parsing throws; a null cursor adds nothing.
        cursor?.use {
            Log.i(TAG, "count:${it.count}")
            val columnIndex = it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            while (it.moveToNext()) {
                val apkPath = it.getString(columnIndex) ?: ""
                Log.i(TAG, apkPath)
                if (apkPath.isNotBlank()) {
                    val apkFile = PackageHelper.getApkFile(apkPath, null)
                    // Rows need both a package name and a version to be kept.
                    if (apkFile.packageName.isNotBlank() && apkFile.version.isNotBlank()) {
                        apkFile.name = File(apkPath).name ?: ""
                        if (!list.contains(apkFile)) {
                            list.add(apkFile)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new list, so each LiveData value is a separate snapshot, not apkFileList itself.
     */
    private fun handleApkListSort(list: List<ApkFile>): List<ApkFile> {
        val rList: ArrayList<ApkFile> = ArrayList()
        list.sortedWith(ApkModifiedComparator).also {
            rList.addAll(it)
        }
        return rList
    }

    fun getStorageApkModelList() {
        viewModelScope.launch {
            apkFileList.clear()
            // The query pass runs first so its results are published before the storage scan
            // starts.
            loadMediaStoreApkFileModelList(apkFileList)
            mediaStoreListLiveData.value = handleApkListSort(apkFileList)

            // The scan appends to the same list, so only files not already found by the query are
            // added.
            loadApkStorageApkFileModelList(apkFileList)
            apkFileListLiveData.value = handleApkListSort(apkFileList)
        }
    }

    suspend fun loadApkStorageApkFileModelList(list: ArrayList<ApkFile>) =
        withContext(Dispatchers.IO) {
            getApkStorageApkFileList(list)
        }

    suspend fun loadMediaStoreApkFileModelList(list: ArrayList<ApkFile>) =
        withContext(Dispatchers.IO) {
            getMediaStoreApkFileList(list)
        }

    /**
     * Empties apkFileList only; the LiveData values keep their last sorted lists.
     */
    fun release() {
        apkFileList.clear()
    }

}
