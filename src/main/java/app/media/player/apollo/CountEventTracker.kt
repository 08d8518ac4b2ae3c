package app.media.player.apollo

import android.content.Context
import app.common.CommonEnv

/** Counts how often a named event happened, kept in the "count_event" preferences. */
object CountEventTracker {
    @JvmStatic
    fun track(name: String) {
        val prefs = CommonEnv.getContext().getSharedPreferences("count_event", Context.MODE_PRIVATE)
        prefs.edit().putInt(name, prefs.getInt(name, 0) + 1).apply()
    }
}
