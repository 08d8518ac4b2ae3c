/*
 * Loads the installed apps on the IO dispatcher, sorts them by name with labels whose first
 * character matches the pattern moved to the end, then lifts the entry whose package equals
 * PackageHelper.getPackageName2() to the front. getInstalledApkModelList runs that load in
 * viewModelScope, then refills apkFileList and sets it on apkFileListLiveData back on the main
 * dispatcher.
 */
package com.elvino.transfer.apk.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.PackageHelper
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.ApkFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.regex.Pattern

class InstalledApkViewModel : ViewModel() {

    val apkFileListLiveData: SafeMutableLiveData<List<ApkFile>> = SafeMutableLiveData<List<ApkFile>>()

    val apkFileList: ArrayList<ApkFile> = ArrayList()

    /**
     * Returns a new list, empty for empty input; sortedWith is stable, so both groups keep their
     * name order, e.g. names B, A and a matching label X become A, B, X.
     */
    private fun handleApkListSort(list: List<ApkFile>): List<ApkFile> {
        val rList: ArrayList<ApkFile> = ArrayList()
        if (list.isNotEmpty()) {
            val cjkNamedApps = ArrayList<ApkFile>()
            list.sortedWith(ApkNameComparator).also {
                val sortedApps = ArrayList<ApkFile>(it)
                for (apkFile in sortedApps) {
                    // The group test uses the label looked up by package name, not the
                    // ApkFile.name used for sorting; a missing label counts as no match.
                    val appName = PackageHelper.getAppLabel(apkFile.packageName) ?: ""
                    if (appName.isNotBlank() && isContainChinese(appName[0].toString())) {
                        cjkNamedApps.add(apkFile)
                    }
                }
                sortedApps.removeAll(cjkNamedApps)
                sortedApps.addAll(cjkNamedApps)
                rList.addAll(sortedApps)
            }
        }
        return rList
    }

    fun getInstalledApkModelList() {
        viewModelScope.launch {
            val apkList = loadInstalledApkModelList()
            apkFileList.clear()
            apkFileList.addAll(apkList)
            apkFileListLiveData.value = apkFileList
        }
    }

    suspend fun loadInstalledApkModelList(): List<ApkFile> =
        withContext(Dispatchers.IO) {
            val list = ArrayList<ApkFile>()
            val installedApkList = PackageHelper.getInstalledApks()
            list.addAll(handleApkListSort(installedApkList))
            // Only the first match moves; with no match the order stays as sorted.
            list.firstOrNull { it.packageName == PackageHelper.getPackageName2() }?.apply {
                list.remove(this)
                list.add(0, this)
            }
            return@withContext list
        }

    /**
     * Compiles the pattern on each call and is true if any character of str falls in its range;
     * callers pass a single character.
     */
    fun isContainChinese(str: String) =
        Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find()
}
