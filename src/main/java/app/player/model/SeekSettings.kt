/*
 * Caches the double-tap seek length, read once from the doube_tap_seek pref with 10 as fallback.
 */
package app.player.model

import app.common.util.getIntPref

object SeekSettings {
    private var seekSeconds = -1

    fun getSeekSeconds(): Int {
        if (seekSeconds == -1) {
            seekSeconds = getIntPref("doube_tap_seek", 10)
        }
        return seekSeconds
    }
}
