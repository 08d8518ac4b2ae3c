/*
 * Wraps one JSON element and converts it on demand to int, long, String, boolean or an object
 * parsed with Gson. The numeric and boolean getters return 0, 0L or false for anything they cannot
 * convert, logging only when a string fails to parse. The object getters keep their first
 * successful result in a field and return it on later calls.
 */
package app.config

import app.activation.state.Logger2
import app.config.settings.ConfigValues
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

internal class JsonConfigValue(val jsonElement: JsonElement) : ConfigValues {

    /**
     * Hold the first non-null result of getObject and getGeneric; null results are never stored,
     * so a failing parse is retried on each call.
     */
    var objectCache: Any? = null
    var typeCache: Any? = null

    /**
     * Numbers go through Gson's asInt, which truncates, so 4.7 gives 4. Numeric strings are
     * parsed, so "42" gives 42, while "4.2" logs an error and gives 0. Booleans, arrays, objects
     * and JSON null give 0.
     */
    override val int: Int
        get() {
            return if (jsonElement.isJsonPrimitive) {
                val asJsonPrimitive = jsonElement as JsonPrimitive
                when {
                    asJsonPrimitive.isNumber -> asJsonPrimitive.asInt
                    asJsonPrimitive.isString -> try {
                        asJsonPrimitive.asString.toInt()
                    } catch (e: NumberFormatException) {
                        @Suppress("NON_CONST_METHOD_CALL_FROM_COMPANION")
                        Logger2.error("config", "configValue is $jsonElement and asInt error", e)
                        0
                    }
                    else -> 0
                }
            } else {
                0
            }
        }

    /**
     * Same rules as int, but with 64-bit range; for example, "9000000000" parses here but would
     * fail in int.
     */
    override val long: Long
        get() {
            return if (jsonElement.isJsonPrimitive) {
                val asJsonPrimitive = jsonElement as JsonPrimitive
                when {
                    asJsonPrimitive.isNumber -> asJsonPrimitive.asLong
                    asJsonPrimitive.isString -> try {
                        asJsonPrimitive.asString.toLong()
                    } catch (e: NumberFormatException) {
                        @Suppress("NON_CONST_METHOD_CALL_FROM_COMPANION")
                        Logger2.error("config", "configValue is $jsonElement and asLong error", e)
                        0L
                    }
                    else -> 0L
                }
            } else 0L
        }

    /**
     * A string primitive is returned without quotes. Anything else becomes its JSON text, so the
     * number 5 gives "5" and an object gives its serialized braces.
     */
    override val string: String
        get() {
            return if (jsonElement.isJsonPrimitive && (jsonElement as JsonPrimitive).isString) jsonElement.asString
            else jsonElement.toString()
        }

    override val boolean: Boolean
        get() {
            return if (jsonElement.isJsonPrimitive) {
                val element = jsonElement as JsonPrimitive
                when {
                    element.isBoolean -> element.asBoolean
                    element.isString -> try {
                        // String.toBoolean is true only for "true" in any letter case, so "yes" or
                        // "1" give false.
                        element.asString.toBoolean()
                    } catch (e: Exception) {
                        @Suppress("NON_CONST_METHOD_CALL_FROM_COMPANION")
                        Logger2.error("config", "configValue is $jsonElement and asBoolean error", e)
                        false
                    }
                    else -> false
                }
            } else false
        }

    /**
     * The stored object is returned for every later call, whatever classOfT is passed, so the
     * first successful class decides what this value yields.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> getObject(classOfT: Class<T>): T? {
        return if (objectCache !== null)
            objectCache as T?
        else {
            try {
                RemoteConfigManager.gson.fromJson(jsonElement, classOfT).also { objectCache = it }
            } catch (e: Exception) {
                @Suppress("NON_CONST_METHOD_CALL_FROM_COMPANION")
                Logger2.error("config", "configValue is $jsonElement and asObject($classOfT) error", e)
                null
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getGeneric(typeOfT: Type): T? {
        return if (typeCache !== null)
            typeCache as? T
        else {
            try {
                RemoteConfigManager.gson.fromJson<T>(jsonElement, typeOfT).also { typeCache = it }
            } catch (e: Exception) {
                Logger2.error("config", "configValue is $jsonElement and asObject($typeOfT) error", e)
                null
            }
        }
    }

}
