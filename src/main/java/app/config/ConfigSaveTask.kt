/*
 * Saves a successful fetch on a worker thread. It merges the response into the in-memory cache,
 * writes the raw response and the merged cache to their files, posts a success notice, and stores
 * the section key the request used.
 */
package app.config

import app.common.util.ThreadUtils
import app.config.RemoteConfigManager.ConfigResponseListener
import app.config.remote.NotifyUpdateSuccTask
import app.config.remote.RemoteConfig

class ConfigSaveTask(
    private val listener: ConfigResponseListener,
    private val data: String
) : Runnable {
    override fun run() {
        RemoteConfigManager.applyRemoteConfig(data)
        RemoteConfig.configFile ?.let {
            ConfigFileUtil.writeText(data, it)
        }
        RemoteConfig.settings ?.let { ctx ->
            ctx.appContext ?.let {
                ThreadUtils.mainHandler.post(NotifyUpdateSuccTask(it))
            }
        }
        // BackgroundLoader reloads this merged cache, not the raw response, at the next start.
        RemoteConfigManager.cacheFile?.let {
            val json = RemoteConfigManager.gson.toJson(RemoteConfigManager.remoteConfigCache)
            ConfigFileUtil.writeText(json, it)
        }
        RemoteConfigManager.lastSectionKey = listener.sectionKey
        RemoteConfigManager.localConfigFile?.let {
            ConfigFileUtil.writeText(RemoteConfigManager.lastSectionKey, it)
        }
    }
}
