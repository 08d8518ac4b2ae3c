package app.player.callback

/**
 * Playback, buffering and back events; CastPlayerView extends it for the cast screen.
 */
interface CastEventListener {
    fun onPlaybackStart()

    fun onPlaybackPause()

    fun onSeekComplete()

    fun onBuffering()

    fun onReset()

    fun onPlayerError()

    fun onBackEvent(isFromBackPress: Boolean)

    fun onMediaInfoBufferingStart()

    fun onMediaInfoBufferingEnd()

    fun onCastBackEvent()
}
