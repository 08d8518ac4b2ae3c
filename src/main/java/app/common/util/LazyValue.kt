package app.common.util

/**
 * A value made on first use and kept, safe across threads.
 */
fun <T> lazyValue(initializer: () -> T): Lazy<T> = lazy(initializer)
