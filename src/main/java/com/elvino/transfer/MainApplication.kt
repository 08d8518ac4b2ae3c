/*
 * Sets up shared process-wide services when the app starts and relays the application lifecycle to
 * the listeners in ApplicationsCompat.lifecycleListener. attachBaseContext runs first: it records
 * whether this is the main process and attaches the base context to each listener. onCreate then
 * builds the log sink, the Room database, and the network, stats, remote-config, activation and
 * cast setups. These steps write global singletons such as AppContext, CommonEnv, RemoteConfig and
 * RemoteConfigManager, so later steps can read what earlier ones stored. Only after all of that
 * are the listeners' onCreate and the other callbacks forwarded, in list order.
 */
package com.elvino.transfer

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import androidx.multidex.MultiDex
import androidx.room.Room
import app.activation.contract.ActivationListener
import app.activation.contract.config.ActivationConfig
import app.activation.state.Logger2
import app.common.AppContext
import app.common.CommonEnv
import app.common.util.ThreadUtils
import app.config.BackgroundLoader
import app.config.RemoteConfigManager
import app.config.remote.RemoteConfig
import app.config.settings.ConfigSettings
import app.data.dao.TransferRecordCleaner
import app.delegate.ApplicationsCompat
import app.logging.Logger2 as LogConfig
import app.logging.file.FileLogger
import app.media.player.apollo.ApolloChecker
import app.net.client.NetConfigProvider
import app.player.model.ApolloInitializer
import app.stats.listener.StatsConfig
import app.stats.listener.StatsService
import app.transfer.env.DebugEnv
import app.transfer.log.ChunkedLogPrinter
import app.transfer.log.DuplicateLogFilter
import app.transfer.log.LogFileHolder
import app.transfer.permission.ExtraParamProvider
import com.pelvobex.security.CheckApp
import com.elvino.transfer.feature.network.publish.config.AppNetConfig
import com.elvino.transfer.feature.tvcast.CastDeviceController
import java.io.File
import java.lang.reflect.InvocationTargetException
import norrator.hello.filetransfer.protocol.TransferObjectDatabase

class MainApplication : Application() {

    /**
     * Set in attachBaseContext: true only when Logger2.getProcessName reports "main" for this
     * process. Any other process gets false.
     */
    var isMainProcess: Boolean = false

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        isMainProcess = Logger2.getProcessName(this) == "main"
        MultiDex.install(this)
        // Each listener must be a ContextWrapper, because the reflective method is looked up on
        // ContextWrapper. setAccessible is needed since attachBaseContext is protected.
        // ContextWrapper throws IllegalStateException when a base is already set. Method.invoke
        // wraps that as InvocationTargetException, so it is printed and the loop moves on to the
        // next listener.
        for (lifecycleListener in ApplicationsCompat.lifecycleListener) {
            try {
                val method = ContextWrapper::class.java
                    .getDeclaredMethod("attachBaseContext", Context::class.java)
                method.isAccessible = true
                method.invoke(lifecycleListener, base)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        for (lifecycleListener in ApplicationsCompat.lifecycleListener) {
            lifecycleListener.onConfigurationChanged(newConfig)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Called before any other setup in onCreate, so nothing below has run yet when it
        // executes.
        CheckApp.checkLevel(this)

        if ("release" == "debug") {
            val context = applicationContext
        }

        // 日志
        if ("release" == "debug") {
            val printers = ArrayList<LogConfig.Printer>()
            val duplicateLogFilter = DuplicateLogFilter()
            if (!printers.contains(duplicateLogFilter)) {
                printers.add(duplicateLogFilter)
            }
            if (LogFileHolder.logFile == null) {
                val externalFilesDir = if ("release" == "debug") getExternalFilesDir(null) else filesDir
                val file = if (externalFilesDir != null) {
                    val logDir = File(externalFilesDir, "plog")
                    if (!logDir.exists()) {
                        logDir.mkdir()
                    } else if (!logDir.isDirectory) {
                        Log.e("Env", "plog path is not dir")
                        logDir.delete()
                        logDir.mkdir()
                    }
                    File(logDir, "plog.txt")
                } else {
                    null
                }
                LogFileHolder.logFile = file
            }
            val logFile = LogFileHolder.logFile
            if (logFile != null) {
                val fileLogger = FileLogger(logFile)
                if (!printers.contains(fileLogger)) {
                    printers.add(fileLogger)
                }
            }
            val logConfig = LogConfig()
            logConfig.level = 1
            logConfig.printers = printers
            logConfig.formatter = null
            Logger2.logger = logConfig.createLogSink()
        } else {
            val printers = ArrayList<LogConfig.Printer>()
            val chunkedLogPrinter = ChunkedLogPrinter()
            if (!printers.contains(chunkedLogPrinter)) {
                printers.add(chunkedLogPrinter)
            }
            // The log file path is worked out only once per process. If LogFileHolder already
            // holds a file, that file is reused and the directory steps are skipped.
            if (LogFileHolder.logFile == null) {
                val externalFilesDir = if ("release" == "debug") getExternalFilesDir(null) else filesDir
                val file = if (externalFilesDir != null) {
                    val logDir = File(externalFilesDir, "plog")
                    // If "plog" exists as a plain file, it is deleted and recreated as a
                    // directory. The results of mkdir and delete are not checked, so plog.txt may
                    // sit in a directory that does not exist.
                    if (!logDir.exists()) {
                        logDir.mkdir()
                    } else if (!logDir.isDirectory) {
                        Log.e("Env", "plog path is not dir")
                        logDir.delete()
                        logDir.mkdir()
                    }
                    File(logDir, "plog.txt")
                } else {
                    null
                }
                LogFileHolder.logFile = file
            }
            val logFile = LogFileHolder.logFile
            // The file printer is added only when a path was found. Otherwise logs go only to the
            // chunked printer.
            if (logFile != null) {
                val fileLogger = FileLogger(logFile)
                if (!printers.contains(fileLogger)) {
                    printers.add(fileLogger)
                }
            }
            val logConfig = LogConfig()
            // Level 3 applies to this branch; the other branch uses level 1. The resulting sink is
            // stored in Logger2.logger, so any Logger2 logging after this point goes through these
            // printers.
            logConfig.level = 3
            logConfig.printers = printers
            logConfig.formatter = null
            Logger2.logger = logConfig.createLogSink()
        }

        // Must come before the Room builder on the next line, because requireContext reads this
        // field.
        AppContext.context = this
        // The database file name is fixed, so a different name would open a separate, empty
        // database. allowMainThreadQueries lets the DAO stored on the next line run queries on the
        // UI thread without Room throwing.
        TransferRecordCleaner.transferObjectDatabase = Room.databaseBuilder(AppContext.requireContext(),TransferObjectDatabase::class.java, "transfer_object_db7").allowMainThreadQueries().build()
        TransferRecordCleaner.transferObjectDao = TransferRecordCleaner.transferObjectDatabase.transferObjectDao()
        val isDebug = DebugEnv.isDebug
        CommonEnv.context = this
        CommonEnv.isDebug = isDebug
        //网络参数
        val config = AppNetConfig.Builder("elvino")
            .configParamProvider(ExtraParamProvider(this))
            .build()
        // NetConfigProvider receives a config that carries the app name. ExtraParamProvider adds
        // parameters to it.
        Logger2.getService(NetConfigProvider::class.java).setConfig(config)
        //Apollo加载
        if (ApolloChecker.isApolloAvailable()) {
            ApolloInitializer.initLibrary(this)
        } else {
            ApolloInitializer.initLibrary(this)
        }

        // 统计上报
        var apiHost = "http://203.0.113.10:8009"
        // Host and path both follow DebugEnv.isDebug, so a debug build sends stats to a different
        // server and endpoint than a release build.
        val statsHost = if (DebugEnv.isDebug) "http://203.0.113.10:8009" else "https://l.appserver.example"
        val statsPath = if (DebugEnv.isDebug) "/api/app_log/addlogs" else "/api/log/addlogs"
        val statsDebug = DebugEnv.isDebug
        val statsConfig = StatsConfig()
        StringBuilder(statsHost).append(statsPath)
        statsConfig.host = statsHost
        statsConfig.path = statsPath
        statsConfig.compress = false
        statsConfig.debug = statsDebug
        // Events are passed on in batches of 10, with a 3000 ms (3 second) interval, and are not
        // compressed.
        statsConfig.batchSize = 10
        statsConfig.intervalMillis = 3000
        statsConfig.headers = null
        statsConfig.callback = null
        Logger2.getService(StatsService::class.java).configure(statsConfig)

        // 远端配置中心
        val builder = ConfigSettings.Builder(this)
        builder.serverHost = if (DebugEnv.isDebug) "http://203.0.113.10:8009/api/appconfig" else "https://api.appserver.example/api/appconfig"
        builder.serverPath = "/config/get"
        // 1800 seconds means the remote config is fetched at most every 30 minutes. The same value
        // is passed to the fetcher further down.
        builder.fetchIntervalSeconds = 1800L
        val settings = ConfigSettings(builder)

        RemoteConfig.settings = settings
        val remoteContext = settings.appContext
        // getExternalFilesDir can throw or return null. In either case the internal filesDir is
        // used as the parent of the "config" directory.
        var remoteFilesDir: File?
        try {
            remoteFilesDir = remoteContext.getExternalFilesDir(null)
        } catch (e: Exception) {
            e.printStackTrace()
            remoteFilesDir = null
        }
        val remoteConfigDir = File(remoteFilesDir ?: remoteContext.filesDir, "config")
        if (!remoteConfigDir.exists()) {
            remoteConfigDir.mkdirs()
        }
        RemoteConfig.configFile = File(remoteConfigDir, "conf_ipc_update_cache")
        // The inited flag keeps the three content observers from being registered more than once.
        // If RemoteConfig.fetcher is null, the fetch interval is not set.
        if (!RemoteConfig.inited) {
            RemoteConfig.inited = true
            remoteContext.contentResolver.registerContentObserver(RemoteConfig.updateSuccUriLazy.value, true, RemoteConfig.changeObserver)
            remoteContext.contentResolver.registerContentObserver(RemoteConfig.updateFailUriLazy.value, true, RemoteConfig.changeObserver)
            remoteContext.contentResolver.registerContentObserver(RemoteConfig.resetConfigUriLazy.value, true, RemoteConfig.changeObserver)
            RemoteConfig.fetcher?.setIntervalSeconds(settings.fetchIntervalSeconds)
        }

        // The cache file and the signature file both go into the same "config" directory as
        // conf_ipc_update_cache. Each uses the same external-then-internal fallback.
        if (!RemoteConfigManager.initialized) {
            RemoteConfigManager.hostContext = settings
            val cacheContext = settings.appContext
            var cacheFilesDir: File?
            try {
                cacheFilesDir = cacheContext.getExternalFilesDir(null)
            } catch (e: Exception) {
                e.printStackTrace()
                cacheFilesDir = null
            }
            val cacheConfigDir = File(cacheFilesDir ?: cacheContext.filesDir, "config")
            if (!cacheConfigDir.exists()) {
                cacheConfigDir.mkdirs()
            }
            RemoteConfigManager.cacheFile = File(cacheConfigDir, "remote_local_cache.conf")
            val signatureContext = settings.appContext
            var signatureFilesDir: File?
            try {
                signatureFilesDir = signatureContext.getExternalFilesDir(null)
            } catch (e: Exception) {
                e.printStackTrace()
                signatureFilesDir = null
            }
            val signatureConfigDir = File(signatureFilesDir ?: signatureContext.filesDir, "config")
            if (!signatureConfigDir.exists()) {
                signatureConfigDir.mkdirs()
            }
            RemoteConfigManager.localConfigFile = File(signatureConfigDir, "conf_update_signature")
            // BackgroundLoader is queued only after hostContext, cacheFile and localConfigFile are
            // assigned, so it runs with those fields already set.
            ThreadUtils.executor.execute(BackgroundLoader)
        }

        // 激活通信
        val checkNetwork = "main" == Logger2.getProcessName(CommonEnv.context)
        // Release builds swap in the production API host. Debug builds keep the initial value.
        if (!DebugEnv.isDebug) {
            apiHost = "https://api.appserver.example"
        }
        val activationConfig = ActivationConfig()
        // Startup stops with IllegalArgumentException if the host or any of the three device paths
        // is empty. The message lists all four values.
        if (TextUtils.isEmpty(apiHost) || TextUtils.isEmpty("/api/dev/device/get_did2")
            || TextUtils.isEmpty("/api/dev/device/install2") || TextUtils.isEmpty("/api/dev/device/signin2")) {
            throw IllegalArgumentException(
                "host/path can not be empty! apiHost: " + apiHost + ", getDidPath: " +
                    "/api/dev/device/get_did2" + ", installPath: " + "/api/dev/device/install2" +
                    ", signinPath: " + "/api/dev/device/signin2")
        }
        activationConfig.checkNetwork = checkNetwork
        activationConfig.host = apiHost
        activationConfig.didUrl = "/api/dev/device/get_did2"
        activationConfig.installUrl = "/api/dev/device/install2"
        activationConfig.signinUrl = "/api/dev/device/signin2"
        activationConfig.deviceIdProvider = null
        activationConfig.extraParams = null
        // Device ID fetching, install reporting and sign-in are all turned on. Signature
        // verification is on and debug logging is off.
        activationConfig.enableDid = true
        activationConfig.useTestServer = false
        activationConfig.enableInstallReport = true
        activationConfig.appKey = "YOUR_APP_KEY"
        activationConfig.channel = ""
        activationConfig.enableSignin = true
        activationConfig.enableDebugLog = false
        activationConfig.reportOnce = false
        activationConfig.httpClient = null
        activationConfig.executor = null
        activationConfig.listener = null
        activationConfig.userAgent = null
        activationConfig.verifySignature = true
        activationConfig.channelProvider = null
        activationConfig.callback = null
        // The finished config is passed to ActivationListener's onConfigure before the cast
        // controller and the lifecycle listeners are started.
        Logger2.getService(ActivationListener::class.java).onConfigure(activationConfig)
        // 投屏
        CastDeviceController.get().init(this)
        Logger2.log(
            TAG,
            "onCreate called... ProcessName:" + Logger2.getProcessName(this),
            *arrayOfNulls<Any>(0)
        )
        // Listeners run last, so every service configured above is ready when their onCreate is
        // called.
        for (lifecycleListener in ApplicationsCompat.lifecycleListener) {
            lifecycleListener.onCreate()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        for (lifecycleListener in ApplicationsCompat.lifecycleListener) {
            lifecycleListener.onLowMemory()
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        for (lifecycleListener in ApplicationsCompat.lifecycleListener) {
            lifecycleListener.onTerminate()
        }
    }

    /**
     * The trim level is passed through unchanged, after the framework's own handling. The other
     * forwarding callbacks follow the same super-then-listeners order.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        for (lifecycleListener in ApplicationsCompat.lifecycleListener) {
            lifecycleListener.onTrimMemory(level)
        }
    }

    companion object {
        /**
         * Tag used for the onCreate log line that records the process name.
         */
        private const val TAG = "MainApplication"
    }
}
