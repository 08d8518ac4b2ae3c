package app.common.util

/**
 * A value made on first use and kept, safe across threads.
 */
fun <T> lazyValue(initializer: () -> T): Lazy<T> = lazy(initializer)

/**
 * A value made on first use and kept, with the given thread-safety mode.
 */
fun <T> lazyWithMode(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> = lazy(mode, initializer)
