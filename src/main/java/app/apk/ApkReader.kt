/*
 * Builds ApkFile records for package archives, either from one path or by listing the APKs the
 * media store has indexed under a directory. createApkFile reads the archive through PackageHelper
 * to fill in the package name and version details. findApks queries the external files table,
 * filters the rows, and maps each remaining row to an ApkFile with name, MIME type, path, date and
 * owner package. The two methods share no state and can be called in any order.
 */
package app.apk

import android.database.Cursor
import android.os.SystemClock
import android.provider.MediaStore
import app.activation.state.Logger2
import app.common.AppContext
import app.common.PackageHelper
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.MediaFile
import java.io.File

class ApkReader {

    /**
     * The archive's own version name and code are used only when PackageHelper gives null for
     * them; when getArchiveInfo returns null, the result carries only the path, the MIME type and
     * the date string stored as its name.
     */
    fun createApkFile(path: String, mimeType: String, date: String): ApkFile {
        val apkFile = ApkFile(path)
        apkFile.mimeType = mimeType
        apkFile.name = date

        val packageInfo = PackageHelper.getArchiveInfo(path, 0)
        if (null != packageInfo) {
            apkFile.path = path
            var packageName = packageInfo.packageName ?: ""
            apkFile.packageName = packageName
            val currentVersion = PackageHelper.getVersionName(packageName) ?: packageInfo.versionName
            apkFile.version = currentVersion ?: ""
            val currentCode = PackageHelper.getVersionCode(packageName) ?: packageInfo.versionCode.toLong()
            apkFile.versionCode = currentCode
        }

        return apkFile
    }

    fun findApks(rootDir: String?): List<MediaFile> {
        val apkFiles: MutableList<MediaFile> = ArrayList()
        // A null or empty root and a nonexistent directory both yield an empty list without
        // touching the content resolver.
        if (null == rootDir || rootDir.isEmpty()) {
            return apkFiles
        }

        val directory = File(rootDir)
        if (!directory.exists()) {
            return apkFiles
        }

        val start = SystemClock.elapsedRealtime()
        val contentResolver = AppContext.getContext().contentResolver
        val projection = arrayOf(
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME
        )
        // The LIKE pattern with a trailing % matches every indexed file whose path starts with
        // rootDir, nested folders included, and the sort order returns the newest first.
        val selection = "${MediaStore.Files.FileColumns.DATA} LIKE ? AND ${MediaStore.Files.FileColumns.MIME_TYPE} = ?"
        val selectionArgs = arrayOf("$rootDir%", "application/vnd.android.package-archive")
        var cursor: Cursor? = null
        val sortOrder = "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC"

        // A failing query is logged and becomes an empty list instead of propagating.
        try {
            cursor = contentResolver.query(
                    MediaStore.Files.getContentUri("external"),
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.w("ApkReader", e.message)
            return apkFiles
        }

        if (cursor != null) {
            var columnDataIndex: Int
            var columnDisplayNameIndex: Int
            var columnMimeTypeIndex: Int
            var columnDateModified: Int
            var columnPackageNameIndex = -1
            // If any of the four required columns is missing, the scan ends with an empty list.
            try {
                columnDataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                columnDisplayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                columnMimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
                columnDateModified = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
            } catch (e: IllegalArgumentException) {
                return apkFiles
            }
            try {
                columnPackageNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME)
            } catch (e: IllegalArgumentException) {
                // optional column, stays -1 when missing
            }
            while (cursor.moveToNext()) {
                // Rows without a path, display name or MIME type are skipped instead of producing
                // partial entries.
                val data = cursor.getString(columnDataIndex) ?: continue
                val name = cursor.getString(columnDisplayNameIndex) ?: continue
                val mimeType = cursor.getString(columnMimeTypeIndex) ?: continue
                val date = cursor.getLong(columnDateModified)
                var packageName: String? = null
                if (columnPackageNameIndex != -1) {
                    packageName = cursor.getString(columnPackageNameIndex)
                }

                if (!Logger2.isValidPath(data)) {
                    continue
                }
                val apkFile = ApkFile(data)
                apkFile.name = name
                apkFile.mimeType = mimeType
                apkFile.path = data
                if (date > 0) {
                    // DATE_MODIFIED is in seconds, so a stored 5 becomes 5000 milliseconds; zero
                    // or negative dates leave modifyDate unset.
                    apkFile.modifyDate = date * 1000
                }
                if (Logger2.isNotEmpty(packageName)) {
                    apkFile.packageName = packageName!!
                }

                apkFiles.add(apkFile)
            }

            cursor.close()
        }

        Logger2.v("ApkReader", "findApks duration=${SystemClock.elapsedRealtime() - start}")
        return apkFiles
    }

}
