/*
 * Wires the remote config source, the dialog view and the click handler together once, when the
 * object is first used, and then decides on each call whether to show the update dialog.
 * checkAndShow requires that the Play Store is installed, that the remote switch is on, that the
 * installed version is a target, and that it is below the remote version_code. It returns true
 * only when the dialog was dispatched.
 */
package app.update.manager

import android.text.TextUtils

import androidx.fragment.app.Fragment

import app.activation.state.Logger2
import app.common.util.SystemInfo
import app.update.dialog.UpdateConfigImpl
import app.update.dialog.UpdateDialogView
import app.update.info.UpdateInfo
import app.config.model.ActionHandler
import app.config.model.AppInfo

object UpdateManager {

  class UpdateManagerConfig() {
    lateinit var updateConfig: AppInfo
    lateinit var view: ActionHandler
    var debugLogging = false
  }

  private val config: UpdateManagerConfig

  init {
    config = UpdateManagerConfig()
    val updateView = UpdateDialogView()
    config.view = updateView
    val updateConfig = UpdateConfigImpl()
    config.updateConfig = updateConfig
    config.debugLogging = false
    // The click handler shares this same config, so its links come from the same AppInfo that the
    // checks read.
    updateView.register(UpdateClickHandler(config))
  }

  @JvmStatic
  fun checkAndShow(fragment: Fragment): Boolean {
    val context = fragment.requireContext()

    val conf = config.updateConfig

    if (config.debugLogging)
      conf.toString()
    val isGooglePlayInstalled = !TextUtils.isEmpty("com.android.vending") && try {
      context.packageManager.getPackageInfo("com.android.vending", 0) != null
    } catch (ex: Exception) {
      false
    }
    val isUseGoogleUpdate = isGooglePlayInstalled && conf.isUpdateEnabled()
    if (isUseGoogleUpdate) {
      val targetVersions = conf.getTargetVersions()
      var versionCode = SystemInfo.versionCode
      // A code of 0 or below means the package info has not been loaded yet, so it is loaded once
      // and the code is read again.
      if (versionCode <= 0) {
        SystemInfo.loadPackageInfo(context)
        versionCode = SystemInfo.versionCode
      }
      // With targets [10, 12] and a remote version_code of 15, installed 12 passes and installed
      // 11 fails. With no targets, only an installed code of exactly 0 passes.
      if ((if (targetVersions.versions.isNotEmpty())
          targetVersions.versions.contains(versionCode) else
          0L <= versionCode && 0L >= versionCode) &&
        versionCode < conf.getVersionCode()
      ) {
        val update = UpdateInfo(
          conf.getVersionName(), conf.getVersionCode(), conf.getTitle(), conf.getDescription(),
          conf.getBannerUrl(), conf.isForceUpdate()
        )
        Logger2.createEvent("updater_page_view")
          .put("page", "update_dialog")
          .put("pkg_from", "gp")
          .report()
        // Passing the fragment as host routes the dialog to its childFragmentManager.
        config.view.dispatch(fragment, update)
        return true
      }
    }
    return false
  }
}
