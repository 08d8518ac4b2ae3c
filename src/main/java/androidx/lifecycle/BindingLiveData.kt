/*
 * Wraps each observer in a BindingObserver that drops its first delivery if a value was already
 * set before it registered, so new observers only see values set after they start observing.
 */
package androidx.lifecycle

/**
 * 描述: 已有数据时新注册的观察者会跳过注册前的那次数据
 **/
class BindingLiveData<T : Any?> : MutableLiveData<T>() {
    /**
     * Maps each forever observer to its wrapper, because LiveData holds the wrapper and
     * removeObserver must find that wrapper again.
     */
    private val foreverWrappers = HashMap<Observer<in T>, Observer<in T>>()

    public override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, BindingObserver(observer, super.getVersion() > START_VERSION))
    }

    public override fun observeForever(observer: Observer<in T>) {
        val wrapper = foreverWrappers.getOrPut(observer) {
            BindingObserver(observer, super.getVersion() > START_VERSION)
        }
        super.observeForever(wrapper)
    }

    public override fun removeObserver(observer: Observer<in T>) {
        val wrapper: Observer<in T> = foreverWrappers.remove(observer) ?: observer
        super.removeObserver(wrapper)
    }
}
