/*
 * Turns a Builder into settings after checking it. The init block runs before the properties are
 * initialised and calls ensure with each failing condition: an empty host, an empty path, or a
 * non-positive interval. The default 1800-second interval passes that check. Only the application
 * context is stored, and the key provider can be replaced after construction.
 */
package app.config.settings

import android.content.Context
import app.config.AppSignatureProvider
import app.config.ConfigFileUtil

class ConfigSettings(builder: Builder) {
    init {
        ConfigFileUtil.ensure(builder.serverHost.isNullOrEmpty(), "serverHost can't empty!")
        ConfigFileUtil.ensure(builder.serverPath.isNullOrEmpty(), "serverPath can't empty!")
        ConfigFileUtil.ensure(builder.fetchIntervalSeconds <= 0, "ConfigSetting fetchIntervalInSeconds need > 0")
    }

    val appContext: Context = builder.context.applicationContext

    var serverHost = builder.serverHost
    var serverPath = builder.serverPath
    val fetchIntervalSeconds: Long = builder.fetchIntervalSeconds

    var keyProvider: ConfigKeyProvider = AppSignatureProvider(appContext)

    class Builder(internal val context: Context) {
        /**
         * 配置文件获取地址
         */
        internal var serverHost: String? = null
        /**
         * 配置存放目录
         */
        internal var serverPath: String? = null
        /**
         * 配置获取间隔(s)
         */
        internal var fetchIntervalSeconds: Long = 1800
    }
}
