/*
 * Keeps the shared remote-config state: settings, the config file, fetch flags and content URIs
 * derived from the app package. Change notifications on those URIs arrive at changeObserver on the
 * main handler. A success is handed to a background reader that applies the file's text, a failure
 * is reported as the end of a fetch, and a reset clears the cache.
 */
package app.config.remote

import android.annotation.SuppressLint
import android.database.ContentObserver
import android.net.Uri
import app.activation.state.Logger2
import app.common.util.ThreadUtils
import app.config.ConfigFileUtil
import app.config.IntervalRefresher
import app.config.RemoteConfigManager
import app.config.settings.ConfigSettings
import java.io.File

internal object RemoteConfig {
    @SuppressLint("StaticFieldLeak")
    var settings: ConfigSettings? = null
    var inited: Boolean = false

    var configFile: File? = null
    var fetcher: IntervalRefresher? = null
    var fetching: Boolean = false
    var fetchRequested: Boolean = false

    /**
     * While fetching is true, further calls return immediately, so no new IntervalRefresher
     * replaces the current one.
     */
    fun fetchConfig() {
        if (fetching) return

        fetching = true
        fetchRequested = true
        // setIntervalSeconds is skipped when settings is null.
        fetcher = IntervalRefresher().apply { settings?.let { setIntervalSeconds(it.fetchIntervalSeconds) } }
    }

    private fun buildUri(cmd: String): Uri {
        if (settings == null) ConfigFileUtil.ensure(true, "please call init first!")
        return Uri.parse("content://${settings!!.appContext.packageName}.RemoteConfigProvider/$cmd")
    }

    /**
     * Each URI is built on first read and fixed afterwards, so settings must be set before any is
     * read.
     */
    val fetchUpdateUriLazy = lazy { buildUri("fetch_update") }
    val updateSuccUriLazy = lazy { buildUri("update_succ") }
    val updateFailUriLazy = lazy { buildUri("update_fail") }
    val resetConfigUriLazy = lazy { buildUri("reset_config") }

    /**
     * Reacts to the change notifications posted on the provider URIs.
     */
    var changeObserver = object : ContentObserver(ConfigFileUtil.mainHandler) {
        // Runs on the main handler's thread. URIs are matched by equality with the lazy values, so
        // the first call also builds them. The notify tasks name this observer as the originator,
        // so under the platform rule it gets those notifications only if it delivers self
        // notifications, which it does not override.
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            if (selfChange) return

            Logger2.d("config", "uri = $uri selfChange = $selfChange")
            when (uri) {
                updateSuccUriLazy.value -> {
                    // Reading the file is moved to the shared executor rather than done on the
                    // handler thread.
                    ThreadUtils.executor.execute(ConfigFileUpdater)
                }

                updateFailUriLazy.value -> {
                    RemoteConfigManager.notifyFetchEnd()
                }

                resetConfigUriLazy.value -> {
                    RemoteConfigManager.clearCache()
                }

                else -> {
                }
            }
        }
    }

    /**
     * Nothing is applied when configFile is unset or readText yields null.
     */
    object ConfigFileUpdater : Runnable {
        override fun run() {
            val text = configFile?.let { ConfigFileUtil.readText(it) }
            if (text != null) {
                RemoteConfigManager.applyRemoteConfig(text)
            }
        }
    }
}
