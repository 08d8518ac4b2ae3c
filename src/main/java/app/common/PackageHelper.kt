/*
 * Reads package data from the application context's PackageManager, for installed packages and for
 * APK archives on disk, and builds ApkFile models from it. Most lookups catch exceptions and
 * return null, so a missing package and a failed query look the same to callers. getInstalledApks
 * and getApkFile combine these lookups, fetching source path, label, version name and version code
 * one query at a time per package.
 */
package app.common

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import app.common.util.lazyValue
import com.elvino.transfer.model.ApkFile
import java.io.File

object PackageHelper {

    /**
     * The context is fetched on first access, so AppContext must be ready before any method here
     * runs.
     */
    private val contextLazy = lazyValue { AppContext.getContext() }

    val context: Context
        get() = contextLazy.value

    fun getPackageManager2(): PackageManager = context.packageManager

    fun getPackageName2(): String = context.packageName ?: ""


    fun getPackageInfo2(packageName: String, flags: Int): PackageInfo? {
        return try {
            context.packageManager.getPackageInfo(packageName, flags)
        } catch (e: Exception) {
            null
        }
    }

    fun getArchiveInfo(archiveFilePath: String, flags: Int = PackageManager.GET_ACTIVITIES): PackageInfo? {
        return context.packageManager.getPackageArchiveInfo(archiveFilePath, flags)
    }

    fun getAppIcon(packageName: String?): Drawable? {
        if (packageName.isNullOrBlank()) return null
        return try {
            val manager = getPackageManager2()
            manager.getPackageInfo(packageName, 0)?.applicationInfo?.loadIcon(manager)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getArchiveVersionCode(filePath: String): Long {
        return getArchiveInfo(filePath)?.let {
            // API 28 added longVersionCode, and older releases widen the int versionCode. An
            // archive that cannot be parsed gives 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong()
        } ?: 0L
    }

    fun getApkSourceDir(packageName: String?): String? {
        return try {
            if (packageName.isNullOrBlank()) null else getPackageInfo2(packageName, 0)?.applicationInfo?.sourceDir
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getVersionCode(packageName: String?): Long? {
        // A blank name yields -1, while an unknown package or a failed lookup yields null, so
        // callers can tell the two apart.
        if (packageName.isNullOrBlank()) return -1

        return try {
            val packageInfo = getPackageInfo2(packageName, PackageManager.GET_SIGNATURES)
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo?.longVersionCode
            } else {
                packageInfo?.versionCode?.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getVersionName(packageName: String?): String? {
        if (packageName.isNullOrBlank()) return null
        return try {
            val packageInfo = getPackageInfo2(packageName, PackageManager.GET_SIGNATURES)
            packageInfo?.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getInstalledApks(includesSystemApps: Boolean = false): List<ApkFile> {
        val lists = mutableListOf<ApkFile>()
        // Each listed package triggers several more PackageManager queries for source dir, flags,
        // label and version, so the cost grows with the number of installed apps.
        val applicationList = getPackageManager2().getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
        for (info in applicationList) {
            val packageName = if (info.packageName == null) "" else info.packageName!!
            val apkSourceDir = getApkSourceDir(packageName) ?: ""
            val apkFile = File(apkSourceDir)
            var isSystemApp = false
            try {
                if (packageName.isNotBlank()) {
                    val applicationInfo = getPackageManager2().getApplicationInfo(packageName, 0)
                    isSystemApp = (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // System apps are skipped unless includesSystemApps is true. If the flag lookup
            // throws, the app counts as non-system.
            if (isSystemApp && !includesSystemApps) continue

            // Only packages whose source APK exists and is non-empty are listed. The contains
            // check relies on ApkFile equality to decide whether a duplicate is dropped.
            if (apkFile.exists() && apkFile.length() > 0) {
                val apk = ApkFile("")
                apk.packageName = packageName
                apk.name = getAppLabel(packageName) ?: ""
                apk.path = apkSourceDir
                apk.version = getVersionName(packageName) ?: ""
                lists.takeIf { !it.contains(apk) }?.add(apk)
            }
        }

        return lists
    }

    fun getAppLabel(packageName: String?): String? {
        if (packageName.isNullOrBlank()) return null
        return try {
            val manager = getPackageManager2()
            manager.getPackageInfo(packageName, 0)
                ?.applicationInfo?.loadLabel(manager)?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getCurrentVersionName(): String? =  getVersionName(getPackageName2())

    /**
     * If the archive cannot be parsed, the result carries only the constructor path and
     * apkFileName. Otherwise the given name wins, and the archive label is used only when
     * apkFileName is null.
     */
    fun getApkFile(apkFilePath: String, apkFileName: String?): ApkFile {
        val apkFile = ApkFile(apkFilePath)
        val packageInfo = getArchiveInfo(apkFilePath)

        apkFile.name = apkFileName

        packageInfo?.let { info ->
            apkFile.path = apkFilePath
            val packageName = info.packageName ?: ""
            apkFile.packageName = packageName
            // An installed copy's version wins over the archive's: an archive of 2.0 with 1.5
            // installed reports 1.5. A blank package name gives versionCode -1, because
            // getVersionCode returns -1 rather than null.
            apkFile.version = getVersionName(packageName) ?: info.versionName ?: ""
            apkFile.versionCode = getVersionCode(packageName) ?: info.versionCode.toLong()
            if (apkFileName != null) {
                apkFile.name = apkFileName
            } else {
                // Archive PackageInfo has no install location, so sourceDir and publicSourceDir
                // are pointed at the archive before loadLabel reads its resources.
                info.applicationInfo!!.sourceDir = apkFilePath
                info.applicationInfo!!.publicSourceDir = apkFilePath
                apkFile.name = info.applicationInfo!!.loadLabel(context.packageManager).toString()
            }
        }
        return apkFile
    }
}
