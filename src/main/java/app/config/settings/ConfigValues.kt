/*
 * Typed views of one config value, plus decoding into a Class or a generic reflect Type.
 */
package app.config.settings

import java.lang.reflect.Type

/**
 * 获取配置文档的Key值
 */
interface ConfigValues {
    val long: Long
    val int: Int
    val string: String
    val boolean: Boolean

    fun <T> getObject(clazz: Class<T>): T?

    fun <T> getGeneric(type: Type): T?
}
