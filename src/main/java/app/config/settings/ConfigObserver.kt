/*
 * Receives each changed key with its value and a LazyConfigValue, which is the imported
 * app.config.RemoteConfig.
 */
package app.config.settings

import app.config.RemoteConfig as LazyConfigValue

/**
 * 配置发生变化的回调
 */
interface ConfigObserver {
    fun onConfigChanged(key: String, value: String, lazy: LazyConfigValue)
}
