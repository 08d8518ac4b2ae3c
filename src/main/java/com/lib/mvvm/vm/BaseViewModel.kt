package com.lib.mvvm.vm

import android.os.Looper
import android.util.Log

import androidx.collection.ArrayMap
import androidx.lifecycle.BindingLiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.binding.ValueBinding

import app.event.EventBinding
import app.event.EventDispatcher
import app.event.ViewEventListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * NOTE: subclasses that override any of the interface methods must make sure that everything inside is done in main thread.
 */
open class BaseViewModel : ViewModel(), ViewEventListener {

    /**
     * key-binding map
     *
     */
    private val mBindingMap = ArrayMap<String, ValueBinding<*>>()

    /**
     *  key-handler map
     *
     */
    private val mEventListenerMap = ArrayMap<String, MutableLiveData<*>>()


    /**
     * Set once in onCleared and never reset; from then on binds and handler registrations are
     * ignored, and posted main-thread actions are skipped.
     */
    private var isViewDetached: Boolean = false


    private fun <T> doBind(
            key: String?,
            initialValue: T?,
            binding: ValueBinding<T>?,
            isLiveDataInitializedWithInitialValue: Boolean
    ) {
        if (key == null || binding == null)
            throw IllegalArgumentException("key or binding object cannot be null")

        // A null initialValue is accepted only when the binding's live data is expected to hold
        // the value already. The overload taking an explicit initialValue passes false, so null
        // throws there.
        if (initialValue == null && !isLiveDataInitializedWithInitialValue)
            throw IllegalArgumentException("initialValue cannot be null if provided")

        // After onCleared the binding is silently dropped, with no validation and no onKeyBound
        // call.
        if (isViewDetached)
            return

        // Only a non-null value overwrites the live data. Otherwise the value the binding already
        // holds is the one validated and reported.
        if (initialValue != null)
            binding.liveData.value = initialValue

        val tempValue: T? = binding.liveData.value

        // The key is stored only if the value passes validation. Binding an existing key again
        // replaces the earlier entry.
        if (!isInitialValueValidForKey(key, tempValue)) {
            throw InvalidBindingException("initial value [$initialValue] for key [$key] is invalid")
        }

        mBindingMap.put(key, binding)
        onKeyBound(key, tempValue)
    }

    /**
     * Check whether supplied value is valid for binded key with {@link #bind(String, ValueBinding)}.
     * <i>called in main thread</i>
     *
     * @param key the binding key
     * @param value the binding value, nullable
     *
     */
    open fun isInitialValueValidForKey(key: String, value: Any?): Boolean {
        return true
    }

    /**
     * Notify view model that a key is bound to a value in this view model.
     *
     * <i>called in main thread</i>
     * @param key the binding key
     * @param value initial binding value, nullable
     */
    open fun onKeyBound(key: String, value: Any?) {
    }

    /**
     *
     * @param event event name
     * @param eventHandler event handler
     */
    fun <T> bindVmEventHandler(lifecycleOwner: LifecycleOwner? = null, event: String, eventHandler: (T) -> Unit) {

        if (isViewDetached)
            return

        // There is one live data per event name, so handlers bound later for the same event are
        // added to it as extra observers.
        var liveData = mEventListenerMap.get(event) as BindingLiveData<T>?

        if (liveData == null) {
            liveData = BindingLiveData()
            mEventListenerMap[event] = liveData
        }

        // With an owner, the handler stops when the owner is destroyed. Without one, it stays
        // registered until it is removed from the live data.
        if (lifecycleOwner != null)
            liveData.observe(lifecycleOwner, Observer(eventHandler))
        else
            liveData.observeForever(Observer(eventHandler))

        // This is posted rather than called, so it runs after this method returns and not at all
        // once the view model is cleared.
        runOnMainSafe({
            onEventHandlerBound(event, eventHandler as (Any?) -> Unit)
        })
    }

    /**
     * Notify view model that a event handler is bound in this view model.
     *
     * <i>called in main thread</i>
     *
     * @param event event name
     * @param eventHandler binding event handler
     */
    open fun onEventHandlerBound(event: String, eventHandler: (Any?) -> Unit) {

    }

    /**
     * Fire event for key.
     *
     * @param event event name
     * @param value event object
     */
    fun fireEvent(event: String, value: Any? = null) {

        // An unknown event name gives null, so the call does nothing. A value fired before any
        // handler is bound is lost.
        val liveData = mEventListenerMap[event] as? MutableLiveData<Any?>

        liveData?.let {
            // LiveData.setValue must run on the main thread, so calls from other threads are
            // posted there.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnMainSafe({ it.value = value })
            } else it.value = value
        }

    }

    override fun onViewEvent(event: String, value: Any) {

    }

    /**
     * Bind a key to a [initialValue], must be called in <tt>MainThread</tt>
     *
     *
     * @param key binding key
     * @param initialValue value to bind to key
     * @param lifecycleOwner mutable live data observing in
     */
    fun <T> bind(key: String, initialValue: T, lifecycleOwner: LifecycleOwner? = null) {

        // A ValueBinding passed as the value is used as it is, and lifecycleOwner is then ignored.
        if (initialValue is ValueBinding<*>) {
            // the value is itself a binding object
            @Suppress("UNCHECKED_CAST")
            doBind(
                    key,
                    null,
                    initialValue as ValueBinding<T>,
                    true
            )
        } else {
            // or create a binding object from initialValue value
            doBind(
                    key,
                    null,
                    ValueBinding(lifecycleOwner, initialValue),
                    true
            )
        }

    }

    /**
     * Bind a key and a value to a [binding], must be called in <tt>MainThread</tt>
     *
     *
     * @param key binding key
     * @param binding to bind
     * @throws IllegalArgumentException if key or binding is null
     */
    fun <T> bind(key: String, binding: ValueBinding<T>) {
        doBind(key, null, binding, true)
    }

    /**
     * Bind a key and a value to a [binding], must be called in <tt>MainThread</tt>
     *
     *
     * @param key binding key
     * @param binding to bind
     * @param initialValue initial binding value to [binding]
     * @throws IllegalArgumentException if key or binding is null
     */
    fun <T> bind(key: String, initialValue: T, binding: ValueBinding<T>) {
        doBind(key, initialValue, binding, false)
    }


    /**
     * Bind view event.
     *
     * @param event event name
     * @param bindingEvent value handed to the emitter
     * @param emitter event emitter
     */
    fun <T> bindViewEvent(event: String, bindingEvent: T, emitter: EventDispatcher<T>) {

        emitter.dispatch(bindingEvent, EventBinding(event, this))

    }

    /**
     * Clear all binding map.
     *
     */
    fun clearBindings() {
        // Only the map is cleared; the live data keep their values and observers.
        mBindingMap.clear()
    }

    /**
     * Clear all event handlers.
     *
     */
    fun clearEventHandlers() {
        mEventListenerMap.clear()
    }


    /**
     *
     * Get the binding object of generic type 'Binding' from binding map with key 'key'.
     *
     * @param key key of binding value
     * @return Binding object represented by key
     */
    fun <Binding : ValueBinding<*>> getBinding(key: String): Binding? {

        // A missing key logs a warning and returns null instead of throwing.
        val binding = mBindingMap[key] ?: run {
            Log.w("", "ValueBinding not found for key $key")
            return null
        }

        // This cast is unchecked. A wrong type argument surfaces as a ClassCastException where the
        // result is used.
        return binding as Binding
    }


    /**
     * Get the binded value from bind map with key [key].
     *
     * @param key
     */
    fun <T : Any> getBindingValue(key: String): T? {

        val bindingObject = getBinding<ValueBinding<T>>(key)

        return bindingObject?.liveData?.value

    }

    public override fun onCleared() {
        // The flag is set first so that actions already posted see the view model as detached.
        this.isViewDetached = true

        clearEventHandlers()
    }

    /**
     * remove event listener
     */
    fun removeEventHandler(lifecycleOwner: LifecycleOwner, event: String) {

        // The whole event entry is removed, but only observers tied to lifecycleOwner are
        // detached.
        mEventListenerMap.remove(event)?.removeObservers(lifecycleOwner)

    }


    /**
     *
     * Set value for binded key.
     *
     * <br></br>**Note that**: If the operation is called in worker thread, the value is set on the main thread.
     *
     * @param key key of binded value
     * @param value value to set
     */
    fun <T> setBindingValue(key: String, value: T) {
        // From a worker thread this re-enters itself on the main thread. An unbound key is
        // ignored.
        if (Looper.myLooper() != Looper.getMainLooper()) runOnMainSafe({ setBindingValue(key, value) })
        else {
            val binding = getBinding<ValueBinding<T>>(key)
            if (binding != null) {
                binding.liveData.value = value
            }
        }
    }

    /**
     * viewModelScope uses Dispatchers.Main.immediate and is cancelled on clear. Calls made on the
     * main thread run at once; pending ones are cancelled.
     */
    private fun runOnMainSafe(action: () -> Unit, delayMs: Long? = null) {
        if (delayMs == null) {
            viewModelScope.launch {
                if (!isViewDetached) {
                    action()
                }
            }
        } else {
            // wait off the main thread, then run the action on it
            viewModelScope.launch(Dispatchers.Default) {
                delay(delayMs)
                withContext(Dispatchers.Main) {
                    if (!isViewDetached) {
                        action()
                    }
                }
            }
        }
    }

    inner class InvalidBindingException(message:String):RuntimeException(message)

}
