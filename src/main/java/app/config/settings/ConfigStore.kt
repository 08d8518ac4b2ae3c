package app.config.settings

import java.lang.reflect.Type

/**
 * The values of one remote config function, read by key with a default.
 */
interface ConfigStore {
    fun getBoolean(key: String, defValue: Boolean): Boolean
    fun getString(key: String, default: String): String
    fun getInt(key: String, defValue: Int): Int
    fun getLong(key: String, defValue: Long): Long
    fun <T> getObject(key: String, classOfT: Class<T>, defValue: T): T
    fun <T> getObject(key: String, typeOfT: Type, defValue: T): T
}
