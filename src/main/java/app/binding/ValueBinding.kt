package app.binding

import androidx.lifecycle.BindingLiveData
import androidx.lifecycle.LifecycleOwner

/**
 * One bound value of a view model: the live data that holds it, and the lifecycle the view
 * observes it under (null: no particular one).
 */
open class ValueBinding<T>(val lifecycleOwner: LifecycleOwner?, initialValue: T?) {
    val liveData = BindingLiveData<T>()

    init {
        if (initialValue != null) liveData.value = initialValue
    }
}
