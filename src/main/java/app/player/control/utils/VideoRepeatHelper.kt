/*
 * Loops playback over a time range by polling a callback on a coroutine. Each tick reads the
 * current position, seeks back to the start once the position passes the end, and reports a
 * position for display. Only one job is kept for the whole process, so startRepeat cancels any
 * earlier loop before starting a new one.
 */
package app.player.control.utils

import app.common.util.createDefaultScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

object VideoRepeatHelper {
    private var repeatJob: Job? = null
    /**
     * Kept between calls, so each new interval is derived from the previous one.
     */
    private var repeatIntervalMs: Float = 500f

    @JvmStatic
    fun startRepeat(
        startPos: Long,
        endTime: Long,
        callback: RepeatCallback
    ) {
        if (endTime == 0L) return
        stopRepeat()

        // The repeated range lasts at least 500 ms
        var end = endTime
        if (end - startPos < 500) {
            // Start 1000 and end 1200 give end 1500.
            end = endTime + 500 - (end - startPos)
        }
        // Split the range into whole steps close to the previous interval
        val gap: Float = (end - startPos).toFloat()
        // Example: a gap of 1200 over the old 500 is 2.4 steps, which rounds to 2 and gives an
        // interval of 600 ms.
        repeatIntervalMs = gap / gap.div(repeatIntervalMs.toFloat()).roundToInt().coerceAtLeast(1)
        repeatJob = createDefaultScope().launch {
            repeat(Int.MAX_VALUE) {
                val position = callback.getCurrentPosition()
                if (position > end) {
                    callback.seekTo(startPos)
                    callback.updatePosition(position)
                } else if (position + repeatIntervalMs > end) {
                    callback.updatePosition(end)
                } else {
                    callback.updatePosition(position)
                }
                delay(repeatIntervalMs.toLong())
            }
        }
    }

    @JvmStatic
    fun stopRepeat() {
        repeatJob?.cancel()
        repeatJob = null
    }

    interface RepeatCallback {
        fun updatePosition(position: Long)
        fun getCurrentPosition(): Long
        fun seekTo(position: Long)
    }
}
