/*
 * Passes every onChanged to the wrapped observer, except that it drops the first call when
 * skipPreEvent starts out true.
 */
package androidx.lifecycle

/**
 * 描述: 对LiveData的Observer装饰
 **/
class BindingObserver<T : Any?>(
    private val observer: Observer<in T>,
    private var skipPreEvent: Boolean
) : Observer<T> {
    override fun onChanged(t: T) {
        if (skipPreEvent) {
            skipPreEvent = false
            return
        }
        observer.onChanged(t)
    }
}
