/*
 * Builds a config key from the running app's version name, which is read once from the package
 * manager into an AppEntity when the provider is constructed.
 */
package app.config

import android.content.Context
import app.config.settings.ConfigKeyProvider
import com.elvino.transfer.library.base.entity.AppEntity

class AppSignatureProvider(private val context: Context) : ConfigKeyProvider {

    /**
     * The key changes with each version name; for example, version name "2.1" gives
     * "____signature2.1".
     */
    override fun getKey() = "____signature${appEntity.appVer}"

    /**
     * Filled while the constructor runs. The non-null assertion makes construction itself throw
     * when the package info cannot be read, so getKey never sees a missing entity.
     */
    private val appEntity : AppEntity = constructEntity()!!


    /**
     * Any exception from the lookup is printed and turned into null.
     */
    private fun constructEntity(): AppEntity? {
        if(context !=null) {
            val packageManager = context.packageManager
            try {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 1)
                if (packageInfo != null){

                    val applicationInfo = packageInfo.applicationInfo
                    val appEntity = AppEntity()
                    appEntity.appName = packageManager.getApplicationLabel(applicationInfo).toString()
                    appEntity.appPkg = packageInfo.packageName
                    appEntity.appVer = packageInfo.versionName
                    appEntity.appCode = packageInfo.versionCode
                    return appEntity
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return null
    }

}
