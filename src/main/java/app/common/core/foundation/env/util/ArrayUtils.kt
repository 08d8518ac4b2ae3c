package app.common.core.foundation.env.util

/** True when [value] is one of the elements of [array]. */
fun <T> arrayContains(array: Array<T>, value: T): Boolean = array.contains(value)
