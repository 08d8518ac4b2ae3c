package app.events

import android.os.SystemClock
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Click listeners that drop a second click within the interval, and named event channels: one
 * screen posts to a key, another observes it.
 */
object ViewClickHelper {

    const val CLICK_INTERVAL = 500L

    private val channels = HashMap<String, EventChannel>()

    fun setThrottledClick(view: View, interval: Long = CLICK_INTERVAL, action: (View) -> Unit) {
        var lastClick = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= interval) {
                lastClick = now
                action(it)
            }
        }
    }

    fun setOnClick(view: View, action: (View) -> Unit) = setThrottledClick(view, CLICK_INTERVAL, action)

    fun setClickListener(view: View, action: (View) -> Unit) = setThrottledClick(view, CLICK_INTERVAL, action)

    @Synchronized
    fun channel(key: String): EventChannel = channels.getOrPut(key) { EventChannel() }

    @Suppress("UNCHECKED_CAST")
    fun <T> getEvent(key: String, type: Class<T>): LiveData<T> = channel(key) as LiveData<T>

    fun track(key: String): EventChannel = channel(key)

    /** The last value posted stays, so an observer that comes later still gets it. */
    class EventChannel : MutableLiveData<Any>() {
        fun post(value: Any) = postValue(value)

        fun setMessage(message: Any) = postValue(message)
    }
}
