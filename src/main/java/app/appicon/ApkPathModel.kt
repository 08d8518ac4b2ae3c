/*
 * Loads the icon of an APK file that need not be installed by parsing the archive with
 * PackageManager. Equality and hash use only the path, so two models with the same path count as
 * one.
 */
package app.appicon

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

class ApkPathModel(val apkPath:String): IconModel {
    override fun loadIcon(context: Context): Drawable? {
        val pm = context.packageManager
        val pi = pm.getPackageArchiveInfo(this.apkPath, PackageManager.GET_ACTIVITIES)
        if (pi != null) {
            val appInfo = pi.applicationInfo
            // Both source dirs are set to the file so that loadIcon reads resources from this APK.
            appInfo.sourceDir = this.apkPath
            appInfo.publicSourceDir = this.apkPath
            try {
                return appInfo.loadIcon(pm
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Null when the archive cannot be parsed or loading the icon throws.
        return null
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if(other?.javaClass!= ApkPathModel::class.java) {
            false
        } else apkPath == (other as ApkPathModel).apkPath
    }

    override fun hashCode(): Int {
        return apkPath.hashCode()
    }

    override fun toString(): String {
        return "ApkPathModel(path='$apkPath"
    }
}
