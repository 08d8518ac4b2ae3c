package app.stats.counter

import app.activation.state.Logger2

/** Counts how often the user did a thing (float play, subtitle menu, video to music), kept in the app's key-value preferences. */
object KVDataCounter {

    @JvmStatic
    fun plus(key: String) {
        Logger2.putInt(key, Logger2.getInt(key, 0) + 1)
    }
}
