/*
 * Notified when the tracks change.
 */
package app.player.controller

interface TrackChangeListener {
    fun onTracksChanged()
}
