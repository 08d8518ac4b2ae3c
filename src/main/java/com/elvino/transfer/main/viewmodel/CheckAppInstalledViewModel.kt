/*
 * Reports whether two other apps are installed, publishing each answer through its own LiveData. A
 * check method launches on the main thread, resolves the package name lazily from its
 * OtherPackageSupplier, runs handleCheckAppInstalled on the IO dispatcher and then sets the
 * LiveData value back on the main thread. Detection first looks for a launchable activity and only
 * scans the full installed package list when that fails.
 */
package com.elvino.transfer.main.viewmodel

import android.content.pm.PackageManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.context
import com.elvino.transfer.main.viewmodel.OtherPackageSupplier.Companion.SUPPLIER_OTHER_01_PG
import com.elvino.transfer.main.viewmodel.OtherPackageSupplier.Companion.SUPPLIER_WHATSAPP_PACKAGE_NAME
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckAppInstalledViewModel: ViewModel() {

    private val other01pg: String
        get() = other01pgDelegate.value
    /**
     * The supplier runs on first access only, which happens on the main thread when a check
     * coroutine builds its argument.
     */
    private val other01pgDelegate = lazy(SUPPLIER_OTHER_01_PG)

    private val whatsAppPackageName: String
        get() = whatsAppPackageNameDelegate.value
    private val whatsAppPackageNameDelegate = lazy(SUPPLIER_WHATSAPP_PACKAGE_NAME)

    val isOther01InstalledLiveData = MutableLiveData<Boolean>()
    val isWhatsAppInstalledLiveData = MutableLiveData<Boolean>()

    /**
     * Counts a package as installed only if it has a launch intent that resolves to at least one
     * default activity; any exception yields false.
     */
    private fun isPackageInstalled(packageName: String): Boolean {

        var isInstalled = false

        try {
            val packageManager = context.packageManager
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                val activities = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY)
                isInstalled = activities.isNotEmpty()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isInstalled
    }

    fun checkOther01Installed() {

        viewModelScope.launch(Dispatchers.Main) {
            val isInstalled = handleCheckAppInstalled(other01pg)
            isOther01InstalledLiveData.value = isInstalled
        }
    }

    fun checkWhatsAppInstalled() {

        viewModelScope.launch(Dispatchers.Main) {

            val isInstalled = handleCheckAppInstalled(whatsAppPackageName)
            isWhatsAppInstalledLiveData.value = isInstalled
        }
    }

    suspend fun handleCheckAppInstalled(packageName : String) : Boolean {

        return withContext(Dispatchers.IO) {

            var isInstalled = isPackageInstalled(packageName)
            // Packages with no launcher activity miss the first check, so a false result triggers
            // a name match against all installed packages; a blank name skips this and stays
            // false.
            if (!isInstalled) {
                // Fall back to searching the list of installed packages
                val appContext = context
                try {
                    if (!packageName.isBlank()) {
                        val packageManager = appContext.packageManager
                        if (packageManager != null) {
                            val infoList = packageManager.getInstalledPackages(0)
                            isInstalled = infoList.any { packageName == it.packageName }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            isInstalled
        }
    }
}
