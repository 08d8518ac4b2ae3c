/*
 * Holds the remote configuration in memory as sections of named functions, fetches updates from a
 * server and tells observers what changed. BackgroundLoader fills remoteConfigCache from disk,
 * then sets initialized and opens fileReady, and fetchRemoteConfig and getFunction block until
 * that happens. A fetch sends a ConfigRequest whose ConfigResponseListener passes the response to
 * ConfigSaveTask, which calls applyRemoteConfig to merge it and then persists the cache.
 * applyRemoteConfig records the changed keys and posts ConfigChangeNotifier to the main handler,
 * while failed or skipped fetches post FetchCompleteNotifier. remoteConfigCache and
 * functionListeners are read and written under lock.
 */
package app.config

import android.annotation.SuppressLint
import android.os.ConditionVariable
import app.activation.state.Logger2
import app.common.util.lazyValue
import app.common.util.ThreadUtils
import app.config.remote.NotifyUpdateFailTask
import app.config.remote.RemoteConfig
import app.config.RemoteConfig as FunctionConfig
import app.config.settings.ConfigObserver
import app.config.settings.ConfigSettings
import app.config.settings.UpdateCallback
import app.net.callback.ResponseCallback
import app.net.client.NemoRequest
import app.network.http.NetworkRequest.ResponseListener
import app.network.http.BodyRequest.RequestParams
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type

object RemoteConfigManager {

    /**
     * Receives the result of one fetch. sectionKey is the key sent with that request and becomes
     * lastSectionKey once ConfigSaveTask saves the response, and requestTime feeds the wait_time
     * measure.
     */
    class ConfigResponseListener(
        val sectionKey: String,
        val requestTime: Long
    ) : ResponseListener<Any> {
        override fun onResponseSuccess(result: Any?, extra: Any?, fromCache: Boolean) {
            val data = result as String?
            if (data != null) {
                Logger2.info("config", "update config succ! data = $data")
                // Saving runs on the executor. Fetch listeners are not told here but by the
                // ConfigChangeNotifier that applyRemoteConfig posts.
                ThreadUtils.executor.execute(ConfigSaveTask(this, data))
                Logger2.event("config_request_succ").put("wait_time", (System.currentTimeMillis() - requestTime).toString()).put("vid_size", data.length.toString()).send()
            } else {
                Logger2.warn("config", "update config succ! but data is empty！！！")
                RemoteConfig.settings ?.let { ctx ->
                    ctx.appContext ?.let {
                        ThreadUtils.mainHandler.post(NotifyUpdateFailTask(it))
                    }
                }
                // A null body counts as a failure, so fetch listeners get onResult(false).
                notifyFetchEnd()
                Logger2.event("config_request_fail").put("wait_time", (System.currentTimeMillis() - requestTime).toString()).put("reason", "data_empty").send()
            }
            // Clearing the in-flight request lets the next fetchRemoteConfig call send again. Both
            // callbacks do this, since a leftover value makes every later fetch return early.
            currentRequest = null
        }

        override fun onResponseFailure(e: Exception?, extra: Any?) {
            Logger2.error("config", "update config fail", e)
            RemoteConfig.settings ?.let { ctx ->
                ctx.appContext ?.let {
                    ThreadUtils.mainHandler.post(NotifyUpdateFailTask(it))
                }
            }
            notifyFetchEnd()
            Logger2.event("config_request_fail")
                .put("wait_time", (System.currentTimeMillis() - requestTime).toString())
                .put("reason", "request_error_${e?.toString()}")
                .send()
            currentRequest = null
        }
    }

    /**
     * Shared by parseConfig and by ConfigSaveTask, which serializes the cache to cacheFile.
     */
    val gson = Gson()

    /**
     * Set by BackgroundLoader just before it opens fileReady; once true, callers skip the blocking
     * wait.
     */
    @Volatile
    var initialized = false
    /**
     * Starts closed; fetchRemoteConfig and getFunction block on it until BackgroundLoader has read
     * the cache files.
     */
    val fileReady = ConditionVariable()

    @SuppressLint("StaticFieldLeak")
    var hostContext: ConfigSettings? = null
    /**
     * cacheFile holds the merged cache as JSON, and localConfigFile holds the section key that
     * cache was fetched with.
     */
    var cacheFile: File? = null
    var localConfigFile: File? = null

    /**
     * Guards remoteConfigCache and functionListeners, which are written on background threads and
     * read from main-handler tasks.
     */
    val lock = Any()

    private val fetchListeners: ArrayList<UpdateCallback> by lazyValue { arrayListOf<UpdateCallback>() }

    /**
     * Observers keyed by section key and function key joined with no separator, which is how
     * ConfigChangeNotifier looks them up.
     */
    private val functionUpdateListeners: HashMap<String, ArrayList<ConfigObserver>> by lazyValue { hashMapOf<String, ArrayList<ConfigObserver>>() }
    /**
     * Cached FunctionConfig objects per section and function. It is cleared whenever the cache
     * changes, so getFunction rebuilds them from new data.
     */
    val functionListeners = HashMap<String, HashMap<String, FunctionConfig>>()

    /**
     * Compared with the current key in fetchRemoteConfig. It is empty until read from
     * localConfigFile or set after a save.
     */
    var lastSectionKey = ""

    /**
     * Maps each section key to that section's functions, each held as a JSON element.
     */
    val remoteConfigCache = HashMap<String, Map<String, JsonElement>>()

    /**
     * Non-null while a fetch is in flight.
     */
    var currentRequest: ConfigRequest? = null

    fun latestUpdateTime() {
        synchronized(lock) {
            var currentMax: Long = -1
            remoteConfigCache.forEach { t ->
                currentMax = maxOf(getMapUpdateTime(t.value), currentMax)
            }
        }
    }

    /**
     * Builds one "key_utime" entry per cached section. Example: section "a" with utime 5 and
     * section "b" with none give "a_5,b_0", and an empty cache gives "".
     */
    fun buildSectionTimes(): String {
        val arrayList: ArrayList<String> = arrayListOf<String>()
        synchronized(lock) {
            remoteConfigCache.forEach { t ->
                arrayList.add("${t.key}_${getMapUpdateTime(t.value)}")
            }
        }
        return if (arrayList.isEmpty()) {
            ""
        } else {
            arrayList.joinToString(",")
        }
    }

    /**
     * Returns 0 when the map is null or its "utime" entry is missing or not a number.
     */
    fun getMapUpdateTime(
        remoteConfig: Map<String, JsonElement>?
    ): Long {
        remoteConfig ?: return 0
        var updateTime: Long = 0L
        remoteConfig["utime"] ?.let {
            if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber) {
                updateTime = it.asJsonPrimitive.asLong
            }
        }
        return updateTime
    }

    /**
     * Same rule as getMapUpdateTime, applied to one function's JSON object; anything that is not
     * an object gives 0.
     */
    fun getElementUpdateTime(jsonElement: JsonElement?): Long {
        var updateTime = 0L
        jsonElement ?.let {
            if (!it.isJsonObject) {
                return@let
            }
            it.asJsonObject["utime"] ?.let{ jo ->
                if (!jo.isJsonPrimitive || !jo.asJsonPrimitive.isNumber) {
                    return@let
                }
                updateTime = jo.asJsonPrimitive.asLong
            }
        }
        return updateTime
    }

    /**
     * A function counts as changed when it is new, or when both versions are objects with
     * different utime values, e.g. 10 and 12. Equal values, including both missing, count as
     * unchanged, and other shapes are logged and treated as unchanged.
     */
    fun isFunctionChanged(
        oldFunction: JsonElement?,
        newFunction: JsonElement,
    ): Boolean {
        if (oldFunction == null) {
            return true
        }
        if (oldFunction.isJsonObject && newFunction.isJsonObject) {
            return getElementUpdateTime(oldFunction) != getElementUpdateTime(newFunction)
        }

        Logger2.warn("config", "oldFunction isJsonObject=" + oldFunction.isJsonObject + ", newFunction isJsonObject=" + newFunction.isJsonObject)

        return false
    }

    /**
     * On malformed JSON this logs the failure and returns null, so applyRemoteConfig and
     * BackgroundLoader skip the update.
     */
    fun parseConfig(config: String): Map<String, Map<String, JsonElement>>? {
        val mapType: Type = object : TypeToken<Map<String, Map<String, JsonElement>>>() {}.getType()
        try {
            return gson.fromJson<Map<String, Map<String, JsonElement>>>(config, mapType)
        } catch (e: Exception) {
            Logger2.error("config", "gson parse error!", e)
            Logger2.event("config_data_parse_fail").put("reason", e.toString()).put("item_name", config).send()
        }
        return null
    }

    /**
     * Deletes the cache files and clears in-memory state now.
     */
    fun clearCache() {
        synchronized(lock) {
            functionListeners.clear()
            remoteConfigCache.clear()
        }
        // Memory is cleared under the lock first; deleting the files means the next
        // BackgroundLoader run finds no cache.
        localConfigFile ?.let {
            it.delete()
        }
        cacheFile ?.let {
            it.delete()
        }
    }

    /**
     * Merges a response section by section: each section in the response replaces the cached one,
     * and sections it omits stay as they were.
     */
    fun applyRemoteConfig(remoteConfigString: String) {
        val configMap = parseConfig(remoteConfigString)
        val updateSectionKeys = ArrayList<String>()
        val updateConfigKeys = ArrayList<String>()
        configMap ?.let {
            if (it.isNotEmpty()) {
                synchronized(lock) {
                    it.forEach { entry ->
                        val oldSection = remoteConfigCache[entry.key]
                        val hashMap = entry.value
                        hashMap.forEach { function ->
                            if (oldSection == null || isFunctionChanged(oldSection[function.key], function.value)) {
                                updateSectionKeys.add(entry.key)
                                updateConfigKeys.add(function.key)
                            }
                        }
                        // Functions that disappeared from the new section also count as updated
                        oldSection ?.forEach { old ->
                            if (hashMap[old.key] == null) {
                                updateSectionKeys.add(entry.key)
                                updateConfigKeys.add(old.key)
                            }
                        }
                        remoteConfigCache[entry.key] = hashMap
                    }
                    // Cached FunctionConfig objects may hold replaced elements, so all of them are
                    // dropped.
                    functionListeners.clear()
                }
                latestUpdateTime()
            }
        }
        // Posted even when nothing parsed or changed, so fetch listeners still get onResult(true).
        ThreadUtils.mainHandler.post(ConfigChangeNotifier(updateConfigKeys, updateSectionKeys))
    }

    /**
     * Sends at most one request at a time. Without a host context or network info it only posts
     * the fetch-end notice.
     */
    fun fetchRemoteConfig() {
        if (!initialized) {
            fileReady.block()
        }
        if (currentRequest != null) {
            return
        }
        hostContext?.let { ctx ->
            Logger2.getNetworkInfo(ctx.appContext)?.let {
                // Stays empty when the current key differs from lastSectionKey.
                var sectionKeys = ""
                val sectionKey = ctx.keyProvider?.getKey().orEmpty()
                // Only send section update times when the cached sections belong to the same key
                if (sectionKey == lastSectionKey) {
                    sectionKeys = buildSectionTimes()
                }
                val currentTime = System.currentTimeMillis()
                val responseListener = ConfigResponseListener(sectionKey, currentTime)
                val params = RequestParams<Any>()
                ConfigFileUtil.ensure(hostContext, "please call init method first")
                params.baseUrl = hostContext !!.serverHost
                params.path = hostContext !!.serverPath
                params.method = 2
                params.listener = ResponseCallback(2, responseListener)
                params.useCache = false
                val publicParams = NemoRequest.getPublicParams()
                publicParams.put("section_utimes", sectionKeys)
                params.params = publicParams
                params.headers = Logger2.getHeaders()
                params.cacheConfig = Logger2.getCacheConfig()
                // Stored before sending, so a call made while this request is pending returns at
                // the check above.
                currentRequest = ConfigRequest(params)
                currentRequest ?.sendRequest()
                return
            }
        }
        notifyFetchEnd()
    }

    fun notifyFetchEnd() {
        ThreadUtils.mainHandler.post(FetchCompleteNotifier)
    }

    /** This manager, for callers that check it is there before use. */
    val instance: RemoteConfigManager get() = this

    /**
     * Same as getFunction.
     */
    fun getFunctionConfig(sectionKey: String, functionKey: String): FunctionConfig = getFunction(sectionKey, functionKey)

    /**
     * Returns one shared FunctionConfig per section and function. It is built from the cached
     * element on first use, with null when the element is absent, and reused until the cache next
     * changes. The call blocks until the cache files are loaded.
     */
    fun getFunction(sectionKey: String, functionKey: String): FunctionConfig {
        if (!initialized) {
            fileReady.block()
        }
        synchronized(lock) {
            return functionListeners.getOrPut(sectionKey) {
                hashMapOf()
            }.getOrPut(functionKey) {
                FunctionConfig(sectionKey, functionKey, remoteConfigCache[sectionKey] ?.get(functionKey))
            }
        }
    }

    /**
     * Runs on the main handler after a failed or skipped fetch and reports onResult(false) to each
     * fetch listener.
     */
    object FetchCompleteNotifier : Runnable {
        override fun run() {
            fetchListeners.forEach { listener -> listener.onResult(false) }
        }
    }

    class ConfigChangeNotifier(
        private val functionKeys: List<String>,
        private val sectionKeys: List<String>
    ) : Runnable {
        override fun run() {
            // Iterates a copy, so changes to the listener list during a callback do not affect
            // this loop.
            fetchListeners.toList().forEach {
                    listener -> listener.onResult(true) }
            if (functionKeys.isNotEmpty()) {
                // Walks the two parallel lists; observers registered under section key plus
                // function key receive the FunctionConfig that getFunction builds from the new
                // data.
                for (i in sectionKeys.indices) {
                    val sectionKey = sectionKeys[i]
                    val functionKey = functionKeys[i]
                    functionUpdateListeners[sectionKey + functionKey] ?.let {

                        val function = getFunction(sectionKey, functionKey)
                        it.toList().forEach { listener ->
                            listener.onConfigChanged(sectionKey, functionKey, function)
                        }
                    }
                }
            }
        }
    }
}
