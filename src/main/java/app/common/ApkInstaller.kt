/*
 * Hands APK files or Uris to the system package installer and launches other installed apps by
 * package name. installApk converts a path to a Uri through FileUtils, then follows
 * installApkFromUri.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import com.elvino.share.transfer.R

object ApkInstaller {

    private val SYSTEM_LINE_SEPARATOR = System.getProperty("line.separator") ?: ""

    fun installApk(context: Context, apkPath: String) {
        installApkFromUri(context, FileUtils.getFileUri(context, apkPath))
    }

    /**
     * Returns at once for this app's own package. A null name throws at the non-null assertion. A
     * package with no resolvable launch activity gets the same toast.
     */
    fun openApp(context: Context, packageName: String?) {
        if (TextUtils.equals(packageName, context.packageName)) return
        val intent = context.packageManager.getLaunchIntentForPackage(packageName!!)
        if (intent != null) {
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                Toast.makeText(context, context.getString(R.string.app_cannot_open), Toast.LENGTH_SHORT).show()
            }
        }else {
            Toast.makeText(context, context.getString(R.string.app_cannot_open), Toast.LENGTH_SHORT).show()
        }
    }

    fun installApkFromUri(context: Context, apkUri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Adds read and write Uri grants on Android N and later so the installer can open the
        // passed Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        intent.setDataAndType(apkUri,"application/vnd.android.package-archive")
        // When no activity handles the APK MIME type, nothing starts and no message is shown.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}
