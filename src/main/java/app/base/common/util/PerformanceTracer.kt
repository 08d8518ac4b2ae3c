package app.base.common.util

import android.os.SystemClock
import app.activation.state.Logger2

/** Logs how long after the process start a numbered point of the start-up is reached. */
object PerformanceTracer {
    private val startTime = SystemClock.elapsedRealtime()

    fun trace(point: Double) {
        Logger2.debug("PerformanceTracer", "point $point at ${SystemClock.elapsedRealtime() - startTime} ms")
    }
}
