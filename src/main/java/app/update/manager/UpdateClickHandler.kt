/*
 * Turns update-dialog clicks into "updater_click" analytics events and, for upgrade clicks, into
 * launching an outside activity. onUpgradeClick returns true only when that launch does not fail.
 */
package app.update.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import app.activation.state.Logger2
import app.config.model.ActionHandler
import app.install.StoreLauncher

/**
 * Handles dialog clicks. The upgrade link comes from getGpLink ("gp_link").
 */
class UpdateClickHandler(private val managerConfig: UpdateManager.UpdateManagerConfig) :
  ActionHandler.Availability {

  override fun onUpgradeClick(context: Context): Boolean {
    Logger2.createEvent("updater_click")
      .put("act", "upgrade")
      .put("pkg_from", "gp")
      .report()
    val info = managerConfig.updateConfig
    val link = info.getGpLink()
    var handled = true
    // A non-empty gp_link is opened as a VIEW intent, while an empty one falls back to the store
    // page for a configured or own package.
    if (link.isNotEmpty()) {
      try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        // NEW_TASK is required because the context passed in may not be an Activity, and starting
        // an activity from a non-Activity context needs this flag.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Links starting with "market" are pinned to the Play Store package when it is installed,
        // and "http" links are pinned to Chrome. Otherwise the system picks the handler.
        if (link.startsWith("market")) {
          val isPlayStoreInstalled = !TextUtils.isEmpty("com.android.vending") && try {
            context.packageManager.getPackageInfo("com.android.vending", 0) != null
          } catch (ex: Exception) {
            ex.printStackTrace()
            false
          }
          if (isPlayStoreInstalled) {
            intent.setPackage("com.android.vending")
          }
        }
        if (link.startsWith("http")) {
          val isChromeInstalled = !TextUtils.isEmpty("com.android.chrome") && try {
            context.packageManager.getPackageInfo("com.android.chrome", 0) != null
          } catch (ex: Exception) {
            ex.printStackTrace()
            false
          }
          if (isChromeInstalled) {
            intent.setPackage("com.android.chrome")
          }
        }
        context.startActivity(intent)
      } catch (ex: Exception) {
        ex.printStackTrace()
        handled = false
      }
    } else {
      val hasMarketId = info.getPackageName().isNotEmpty()
      // Uses the configured package_name when set, otherwise this app's own package.
      val targetPackage = if (hasMarketId) info.getPackageName() else context.packageName
      handled = StoreLauncher.openStorePage(context, targetPackage)
    }
    return handled
  }

  override fun onDownloadClick(context: Context): Boolean {
    Logger2.createEvent("updater_click")
      .put("act", "download")
      .put("pkg_from", "gp")
      .report()
    // A download click only logs the event and always reports success.
    return true
  }

}
