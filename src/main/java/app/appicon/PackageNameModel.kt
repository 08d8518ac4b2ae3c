/*
 * Loads an installed package's icon. When the package has a launch intent, it uses LauncherApps to
 * get the launcher activity's icon; otherwise it uses the application icon. Equality and hash use
 * only the package name, and the Glide cache key relies on them.
 */
package app.appicon

import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Process

class PackageNameModel(val pkgName:String): IconModel {

    @Throws(PackageManager.NameNotFoundException::class)
    override fun loadIcon(context: Context): Drawable  {
        val pm = context.packageManager
        val launcherApps = context.getSystemService("launcherapps") as LauncherApps
        val dpi = 144
        val intent = pm.getLaunchIntentForPackage(this.pkgName)
        val icon:Drawable
        if(intent==null){
            icon = pm.getApplicationIcon(pkgName)
        } else {
            val profile = Process.myUserHandle()
            val info = launcherApps.resolveActivity(intent, profile)
            // The inner call maps 144 to 480. The outer call maps 480 to 640, since no bucket
            // reaches 480, so the icon is requested at density 640.
            val density = closestDensityBucket(closestDensityBucket(dpi))
            icon = info.getIcon(density)
        }
        return icon
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if(other?.javaClass!= PackageNameModel::class.java) {
            false
        } else pkgName == (other as PackageNameModel).pkgName
    }

    override fun hashCode(): Int {
        return pkgName.hashCode()
    }

    override fun toString(): String {
        return "PkgNameModel(packagename='$pkgName"
    }
}
