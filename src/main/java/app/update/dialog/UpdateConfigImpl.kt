/*
 * Reads the app-update settings from the remote config manager on every call and caches nothing,
 * so each getter returns the current remote value. The "update"/"switch" function supplies the
 * on/off flag and the target version list. The "update"/"config" function supplies every other
 * field, with strings read through Logger2.getString. toString gathers all of them into one
 * multi-line dump, and it also reads "download_url", which has no getter of its own.
 */
package app.update.dialog

import app.activation.state.Logger2
import app.config.RemoteConfigManager
import app.update.info.VersionList
import app.config.model.AppInfo

class UpdateConfigImpl : AppInfo {

  override fun isUpdateEnabled(): Boolean {
    // The flag is stored as an int and only exactly 1 turns updates on, so a missing key (default
    // 0) or any other number means off.
    return RemoteConfigManager.getFunction("update", "switch")
      .getInt("enable", 0) == 1
  }

  override fun getTargetVersions(): VersionList {
    // Falls back to a new empty VersionList, which UpdateManager.checkAndShow treats as matching
    // only an installed version code of 0.
    return RemoteConfigManager.getFunction("update", "switch").getObject(
      "target_version", VersionList::class.java,
      VersionList()
    )!!
  }

  override fun getVersionCode(): Long {
    // A missing value yields 0, so no installed version with a positive code counts as older than
    // the remote one.
    return RemoteConfigManager.getFunction("update", "config")
      .getLong("version_code", 0)
  }

  override fun getGpLink(): String {
    return Logger2.getString(
      RemoteConfigManager.getFunction("update", "config"),
      "gp_link"
    )
  }

  override fun getBannerUrl(): String {
    return Logger2.getString(
      RemoteConfigManager.getFunction("update", "config"),
      "banner_url"
    )
  }

  override fun getDescription(): String {
    return Logger2.getString(
      RemoteConfigManager.getFunction("update", "config"),
      "description"
    )
  }

  override fun getVersionName(): String {
    return Logger2.getString(
      RemoteConfigManager.getFunction("update", "config"),
      "version_name"
    )
  }

  override fun getPackageName(): String {
    return Logger2.getString(
      RemoteConfigManager.getFunction("update", "config"),
      "package_name"
    )
  }

  override fun getTitle(): String {
    return Logger2.getString(
      RemoteConfigManager.getFunction("update", "config"),
      "title"
    )
  }

  override fun isForceUpdate(): Boolean {
    // A missing flag means the dialog is not forced.
    return RemoteConfigManager.getFunction("update", "config")
      .getBoolean("force_update", false)
  }

  override fun toString(): String {
    return StringBuilder("{").append(
      StringBuilder("enable=").append(isUpdateEnabled()).append('\n').toString()
    ).append(
      "target_version=${getTargetVersions()}\n"
    ).append(
      "version_name=${getVersionName()}\n"
    ).append(
      "version_code=${getVersionCode()}\n"
    ).append(
      "description=${getDescription()}\n"
    ).append(
      "banner_url=${getBannerUrl()}\n"
    ).append(
      "download_url=" +
          Logger2.getString(
            RemoteConfigManager.getFunction("update", "config"),
            "download_url"
          ) +
          '\n'
    ).append(
      "title=${getTitle()}\n"
    ).append(
      "gp_link=${getGpLink()}\n"
    )
      .append(
        "force_update=${isForceUpdate()}\n"
      )
      .append("}").toString()
  }

}
