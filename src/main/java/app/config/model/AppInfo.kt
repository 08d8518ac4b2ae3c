/*
 * Read-only description of an available app update: target versions, display text, banner, store
 * link, package and version, and whether updating is enabled or forced.
 */
package app.config.model

import app.update.info.VersionList

interface AppInfo {
    fun getTargetVersions(): VersionList
    fun getVersionName(): String
    fun getDescription(): String
    fun getTitle(): String
    fun isUpdateEnabled(): Boolean
    fun getBannerUrl(): String
    fun isForceUpdate(): Boolean
    fun getGpLink(): String
    fun getPackageName(): String
    fun getVersionCode(): Long
}
