package app.activation.state

import app.session.contract.Marker
import app.stats.event.EventBuilder

/** Starts statistics events; each one goes to the StatsService when it is sent. */
object StatisticsProxy {

    @JvmStatic
    fun getReporter(action: String): Marker = EventBuilder(action)

    /** Sends one event at once; the arguments after the action are key, value, key, value... */
    @JvmStatic
    fun onEvent(action: String, vararg keyValues: String) {
        val event = EventBuilder(action)
        for (i in 0 until keyValues.size - 1 step 2) {
            event.add(keyValues[i], keyValues[i + 1])
        }
        event.send()
    }
}
