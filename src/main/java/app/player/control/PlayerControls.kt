/*
 * Declares what a video player's control layer must handle: visibility with optional animation,
 * mute and volume display, brightness, scaling, fullscreen, double-tap seeking and progress
 * updates.
 */
package app.player.control

interface PlayerControls {
    fun showControls()
    fun onDoubleTapRewind()
    fun toggleControls()
    fun pause()
    fun updateProgress(duration: Int, currentPosition: Long, startPosition: Long)
    fun setVideoScale(scale: Float)
    fun unmute()
    fun mute()
    fun onDoubleTapFastForward()
    fun postHideControls()
    fun showBrightness(width: Int, height: Int)
    fun toggleFullscreen()
    fun hideControls()
    fun setControlsVisibility(
        isVisible: Boolean,
        animate: Boolean,
        requestLayout: Boolean,
    )

    fun isEncrypted(): Boolean

    fun showVolumeLevel(volume: Float)

}
