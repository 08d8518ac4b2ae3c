package app.module.core.framework.base.delegate

/** Property delegates computed on first read. */
object LazyUtil {
    @JvmStatic
    fun <T> create(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
}
