package app.player.callback

/**
 * Playback, buffering and back events; CastPlayerView extends it for the cast screen. Every event
 * has an empty default, so a listener overrides only those it handles (PlayerFragment takes the
 * back and error events of the player view).
 */
interface CastEventListener {
    fun onPlaybackStart() {}

    fun onPlaybackPause() {}

    fun onPlaying() {}

    fun onPlaybackCompleted() {}

    fun onSeekComplete() {}

    fun onBuffering() {}

    fun onReset() {}

    fun onPlayerError() {}

    fun onBackEvent(isFromBackPress: Boolean) {}

    fun onMediaInfoBufferingStart() {}

    fun onMediaInfoBufferingEnd() {}

    fun onCastBackEvent() {}
}
