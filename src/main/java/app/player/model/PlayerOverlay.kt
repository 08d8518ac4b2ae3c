package app.player.model

import android.view.ViewGroup

interface PlayerOverlay {
    /**
     * durationMs is an Int, which caps durations at about 24.8 days (2,147,483,647 ms).
     */
    fun show(
        durationMs: Int,
        container: ViewGroup,
        onTimeUpdate: () -> Boolean,
        onFinished: (Boolean) -> Unit
    )
    fun reset()
    fun hide()
    fun setTitle(
        text: String,
        visible: Boolean
    )
    fun isVisibleAt(timeMs: Int): Boolean
    fun setControlsVisible(
        visible: Boolean,
        liveMode: Boolean,
        animate: Boolean
    )
    fun setTimeListener(
        listener: (Int) -> Unit
    )
}
