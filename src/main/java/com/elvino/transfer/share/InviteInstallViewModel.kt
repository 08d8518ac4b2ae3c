/*
 * Makes a renamed copy of the installed APK for sharing and removes it again. The target path sits
 * in an "invite" subfolder of a category directory and is named from the app label and version
 * name. The copy is passed to ShareAppService, and its path is either returned or posted to
 * apkPathLiveData. If the copy or the share call throws, callers get the installed APK file
 * instead. Cleanup deletes the whole invite folder.
 */
package com.elvino.transfer.share

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.base.contract.ShareAppService
import app.service.ServiceLocator
import app.common.FileUtils
import app.common.PackageHelper
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.HotspotModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class InviteInstallViewModel : ViewModel() {

  companion object {
    const val FROM_RECEIVE = "FROM_RECEIVE"

    const val FROM_DEFAULT = "FROM_DEFAULT"

    const val INVITE = "invite"
  }

  var hotspotModel: HotspotModel? = null

  var fromPage = FROM_DEFAULT

  val apkPathLiveData = SafeMutableLiveData<String>()

  private fun createShareApkFile(): File {
    val parents = createShareApkFileParent()
    // For example, a label of Share and a version name of 1.2 give Share_1.2.apk.
    val fileName = PackageHelper.getAppLabel(PackageHelper.getPackageName2()) + "_" +
      PackageHelper.getCurrentVersionName() + ".apk"
    return File(parents, fileName)
  }

  private fun createShareApkFileParent(): File {
    val categoryDir = FileUtils.getCategoryDir(3)
    return File(categoryDir, INVITE)
  }


  fun deleteBluetoothShareApk() {
    viewModelScope.launch {
      handleDeleteBluetoothShareApk()
    }
  }


  suspend fun getBluetoothShareApkFile(channel: String): File {
    return withContext(Dispatchers.IO) {
      val sourceFilePath = PackageHelper.getApkSourceDir(PackageHelper.getPackageName2()) ?: ""
      // Falls back to the installed APK when the copy cannot be made
      var resultFile = File(sourceFilePath)
      val destFile = createShareApkFile()
      try {
        FileUtils.copyFile(sourceFilePath, destFile.absolutePath, true)
        ServiceLocator.get(ShareAppService::class.java)
          .shareApp(2, destFile.absolutePath, bundleOf(), false, null)
        // Only reached when both the copy and the shareApp call return without throwing.
        resultFile = destFile
      } catch (e: Exception) {
        e.printStackTrace()
      }
      return@withContext resultFile
    }
  }


  /**
   * Follows the same steps as getBluetoothShareApkFile, but runs on the calling thread, so the
   * file copy blocks whoever calls it.
   */
  fun getBluetoothShareApkFileNotSuspend(channel: String): File {
    val sourceFilePath = PackageHelper.getApkSourceDir(PackageHelper.getPackageName2()) ?: ""
    var resultFile = File(sourceFilePath)
    val destFile = createShareApkFile()
    try {
      FileUtils.copyFile(sourceFilePath, destFile.absolutePath, true)
      ServiceLocator.get(ShareAppService::class.java)
        .shareApp(2, destFile.absolutePath, bundleOf(), false, null)
      resultFile = destFile
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return resultFile
  }


  fun getBluetoothShareApkPath(channel: String) {
    viewModelScope.launch {
      val file = getBluetoothShareApkFile(channel)
      // Assigned after withContext returns, so the value is set back on viewModelScope's main
      // dispatcher rather than on the IO pool.
      apkPathLiveData.value = file.absolutePath
    }
  }

  suspend fun handleDeleteBluetoothShareApk(): Boolean = withContext(Dispatchers.IO) {
    val parent = createShareApkFileParent()
    // Deletes the parent invite folder rather than a single file, so every APK copied there is
    // removed. The Boolean is whatever FileUtils.deleteFile returns.
    FileUtils.deleteFile(parent)
  }
}
