package app.common.core.lib.media.player.sleep

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * The player's sleep timer: start(ms) counts down on the main thread and tells every listener
 * the time left once a second; at 0 the listeners hear 0 (the player presenter pauses then) and
 * the timer stops. A new start replaces the running countdown, cancel stops it silently.
 */
object SleepTimer {

    /** duration is the time the countdown was started with, endTime its end on the uptime clock. */
    data class TimerState(val duration: Long, val endTime: Long)

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashSet<(Long) -> Unit>()
    private var state: TimerState? = null

    private val tick = object : Runnable {
        override fun run() {
            val current = state ?: return
            val left = (current.endTime - SystemClock.uptimeMillis()).coerceAtLeast(0L)
            if (left <= 0L) {
                state = null
            } else {
                handler.postDelayed(this, minOf(1000L, left))
            }
            for (listener in listeners.toList()) {
                listener(left)
            }
        }
    }

    @JvmStatic
    fun start(duration: Long) {
        handler.removeCallbacks(tick)
        state = TimerState(duration, SystemClock.uptimeMillis() + duration)
        handler.postDelayed(tick, minOf(1000L, duration))
    }

    @JvmStatic
    fun cancel() {
        handler.removeCallbacks(tick)
        state = null
    }

    @JvmStatic
    fun isActive(): Boolean = state != null

    /** The running countdown, or a zero state when none runs. */
    @JvmStatic
    fun getTimerState(): TimerState = state ?: TimerState(0L, 0L)

    @JvmStatic
    fun addListener(listener: (Long) -> Unit) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: (Long) -> Unit) {
        listeners.remove(listener)
    }
}
