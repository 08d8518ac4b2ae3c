/*
 * Holds one shared registry of TimeMonitor instances keyed by id, created lazily through
 * getInstance.
 */
package app.media.player.apollo

import app.common.util.lazyValue

class TimeMonitorHub private constructor() {

    @JvmField
    var monitors = HashMap<String, TimeMonitor>()

    /**
     * An existing monitor is returned unchanged, so logLevel applies only to the first request for
     * an id.
     */
    fun getMonitor(id: String, logLevel: Int): TimeMonitor {
        var monitor = monitors[id]
        return monitor ?: TimeMonitor(id, logLevel).apply {
            monitors[id] = this
        }
    }

    companion object {
        @JvmStatic
        fun getInstance() = instance

        @get:JvmName("hubInstance")
        private val instance by lazyValue {
            TimeMonitorHub()
        }
    }
}
