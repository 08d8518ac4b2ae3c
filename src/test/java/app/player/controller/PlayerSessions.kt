package app.player.controller

/** Ends the player sessions that a test leaves, as leaving the page does, so that none plays on into the next test. */
fun endPlayerSessions() {
    VideoPlayerPresenter.instancesByTag.values.toList().forEach { it.release("normal") }
    VideoPlayerPresenter.instancesByTag.clear()
}
