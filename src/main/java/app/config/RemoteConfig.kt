/*
 * Serves typed config values for one section and function from a JSON element that may be null.
 * Each getter looks up the key in the root object, wraps the child in a JsonConfigValue and caches
 * that wrapper per key. The getters fall back to the caller's default only when the key cannot be
 * found.
 */
package app.config

import app.activation.state.Logger2
import app.config.settings.ConfigStore
import app.config.settings.ConfigValues
import com.google.gson.JsonElement
import java.lang.reflect.Type

class RemoteConfig(sectionKey: String, functionKey: String, val remoteJsonElement: JsonElement?) : ConfigStore {

    /**
     * A null element is allowed and only logged; every getter then returns its default.
     */
    init {
        if (remoteJsonElement == null) {
            Logger2.warn("config", "sectionKey=$sectionKey, functionKey=$functionKey, remoteJsonElement is empty!")
        }
    }

    /**
     * The default applies only to a missing key. A present value of the wrong type yields the
     * converter's fallback instead; for example, "abc" under an int key gives 0, not defValue.
     */
    override fun getBoolean(key: String, defValue: Boolean): Boolean = getConfigValue(key)?.boolean ?: defValue

    override fun getString(key: String, default: String): String = getConfigValue(key)?.string ?: default

    override fun getInt(key: String, defValue: Int): Int = getConfigValue(key)?.int ?: defValue

    override fun getLong(key: String, defValue: Long): Long = getConfigValue(key)?.long ?: defValue

    override fun <T> getObject(key: String, classOfT: Class<T>, defValue: T): T = getConfigValue(key)?.getObject(classOfT)
            ?: defValue

    override fun <T> getObject(key: String, typeOfT: Type, defValue: T): T = getConfigValue(key)?.getGeneric(typeOfT)
            ?: defValue


    private val valueCache: HashMap<String, ConfigValues> by lazy { HashMap<String, ConfigValues>() }

    /**
     * The containsKey check and the fetch are separate synchronized blocks. Misses are never
     * cached, so a missing key is searched and logged again on every call.
     */
    private fun getConfigValue(key: String): ConfigValues? {
        return if (synchronized(valueCache) { valueCache.containsKey(key) })
            synchronized(valueCache) { valueCache[key] }
        else {
            synchronized(valueCache) {
                when {
                    // A root that is not a JSON object counts as missing for every key.
                    remoteJsonElement == null || !remoteJsonElement.isJsonObject || !remoteJsonElement.asJsonObject.has(key) -> {

                        Logger2.info("config", "can not find the value by $key!")
                        null
                    }
                    else -> remoteJsonElement.asJsonObject[key].let { elm -> JsonConfigValue(elm).also { valueCache[key] = it } }
                }
            }
        }
    }


}
