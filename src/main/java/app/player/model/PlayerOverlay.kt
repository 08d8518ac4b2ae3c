/*
 * Contract for an overlay drawn over the player: showAd takes a duration, a container and
 * callbacks for time updates and completion; the other members are lifecycle and state hooks.
 */
package app.player.model

import android.view.ViewGroup

interface PlayerOverlay {
    fun showAd(
        durationMs: Int,
        container: ViewGroup,
        onTimeUpdate: () -> Boolean,
        onFinished: (Boolean) -> Unit
    )
    fun reset()
    fun onAdComingFinished()
    fun onPlayerCreated(
        text: String?,
        visible: Boolean
    )
    fun isAdLoaded(timeMs: Int): Boolean
    fun onVideoEnd(
        visible: Boolean,
        liveMode: Boolean,
        animate: Boolean
    )
    fun setVideoModeListener(
        listener: (Int) -> Unit
    )
}
