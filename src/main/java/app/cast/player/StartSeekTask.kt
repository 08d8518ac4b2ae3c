package app.cast.player

/**
 * Applies the start position of the loaded model once playback has begun at 0.
 */
class StartSeekTask(private val player: CastPlayer) : Runnable {
    override fun run() {
        player.seek(player.getCastModel().currentTime, null)
    }
}
