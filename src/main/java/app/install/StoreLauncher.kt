/*
 * Checks whether a package is installed and opens an app's store listing, preferring installed
 * store or browser apps.
 */
package app.install

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

object StoreLauncher {
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        // Returns false for a null context, an empty name, or any exception, such as the lookup
        // failing because the package is absent.
        if (context == null || TextUtils.isEmpty(packageName)) return false
        try {
            context.packageManager.getPackageInfo(packageName, 0) ?.let {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Prefers the Play Store app through a market URI; otherwise opens the web listing, pinned to
     * Chrome when it is installed. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the
     * intent, and any exception returns false.
     */
    fun openStorePage(context: Context, packageName: String): Boolean {
        return try {
            if (isPackageInstalled(context, "com.android.vending")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("market://details?referrer=app&id=$packageName")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setPackage("com.android.vending")
                context.startActivity(intent)
                true
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (isPackageInstalled(context, "com.android.chrome")) {
                    intent.setPackage("com.android.chrome")
                }
                context.startActivity(intent)
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
