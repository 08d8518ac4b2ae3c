/*
 * Loads the saved remote configuration on a background thread and then starts a fetch. It reads
 * the merged cache written by ConfigSaveTask into RemoteConfigManager.remoteConfigCache and the
 * saved section key into lastSectionKey. It then sets initialized and opens fileReady, which
 * releases any thread waiting in fetchRemoteConfig or getFunction. After that it either fetches in
 * this process or asks through a content provider insert. If the insert fails it tries a delete,
 * and if that fails too it fetches directly, but only when running in the app's default process.
 */
package app.config

import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import app.activation.state.Logger2
import app.config.remote.RemoteConfig

object BackgroundLoader : Runnable {
    override fun run() {
        Logger2.info("config", "background init")
        // A missing, empty or unparseable cache file leaves the cache empty, and loading still
        // finishes below.
        RemoteConfigManager.cacheFile?.let {
            if (it.exists()) {
                ConfigFileUtil.readText(it).let { data ->
                    if (data.isNotEmpty()) {
                        RemoteConfigManager.parseConfig(data)?.let { m ->
                            if (m.isNotEmpty()) {
                                // The cache is replaced under the lock, and cached FunctionConfig
                                // objects are dropped so getFunction rebuilds them from the loaded
                                // data.
                                synchronized(RemoteConfigManager.lock) {
                                    RemoteConfigManager.remoteConfigCache.clear()
                                    RemoteConfigManager.remoteConfigCache.putAll(m)
                                    RemoteConfigManager.functionListeners.clear()
                                }
                                RemoteConfigManager.latestUpdateTime()
                            }
                        }
                    }
                }
            }
        }
        RemoteConfigManager.localConfigFile?.let {
            if (it.exists()) {
                RemoteConfigManager.lastSectionKey = ConfigFileUtil.readText(it)
            }
        }
        // Set before fileReady opens so later callers skip the wait. Both steps run even when no
        // file was read, because otherwise any thread blocked on fileReady would wait
        // indefinitely.
        RemoteConfigManager.initialized = true
        RemoteConfigManager.fileReady.open()
        if (RemoteConfig.fetchRequested) {
            RemoteConfigManager.fetchRemoteConfig()
        } else {
            RemoteConfig.settings?.let { ctx ->
                ctx.appContext?.let {
                    var hasException = false
                    try {
                        // Inserting on the fetch-update URI requests an update through the content
                        // provider instead of fetching here.
                        it.contentResolver.insert(
                            RemoteConfig.fetchUpdateUriLazy.value,
                            ContentValues()
                        )
                    } catch (e: Exception) {
                        Logger2.event("config_ipc_exception").put("item_type", "ipc_insert").put("reason", e.toString()).send()
                        try {
                            // A failed insert is retried as a delete on the same URI.
                            it.contentResolver.delete(
                                RemoteConfig.fetchUpdateUriLazy.value,
                                null,
                                null
                            )
                        } catch (deleteException: Exception) {
                            // Fetch directly when running in the app's default process
                            try {
                                // The default process is the running entry whose pid matches this
                                // process and whose process name equals the package name; finding
                                // it sets hasException to true.
                                val activityManager =
                                    it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                                val currentPid = android.os.Process.myPid()
                                val packageName = it.packageName
                                for (processInfo in activityManager.runningAppProcesses) {
                                    if (processInfo.pid == currentPid && packageName == processInfo.processName) {
                                        hasException = true
                                        break
                                    }
                                }
                            } catch (ex: Exception) { ex.printStackTrace() }
                            // In any other process nothing is fetched here, and only the failure
                            // event is sent.
                            if (hasException) {
                                RemoteConfig.fetchConfig()
                                RemoteConfigManager.fetchRemoteConfig()
                            }
                            Logger2.event("config_ipc_exception").put("item_type", "ipc_delete").put("reason", deleteException.toString()).send()
                        }
                    }
                }
            }
        }
    }
}
