/*
 * Starts playback, releases the player and reports whether it is ready.
 */
package app.player.controller

interface PlayerControls {
    fun play()

    fun release()

    fun isReady(): Boolean
}
