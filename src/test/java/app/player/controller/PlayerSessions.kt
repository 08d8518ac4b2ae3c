package app.player.controller

import app.activation.state.Logger2
import org.junit.rules.ExternalResource

/** Ends the player sessions that a test leaves, as leaving the page does, so that none plays on into the next test. */
fun endPlayerSessions() {
    VideoPlayerPresenter.instancesByTag.values.toList().forEach { it.release("normal") }
    VideoPlayerPresenter.instancesByTag.clear()
}

/**
 * Before a player test: loop mode "repeat one" (video_loop_mode 0), which keeps a clip on (Robolectric's audio output
 * plays a whole clip at once, so a clip would end at once). After it: [endPlayerSessions], and the setting cleared
 * (Logger2 keeps one preferences object), so that the next tests start from its default.
 */
class RepeatOnePlayerRule : ExternalResource() {
    override fun before() = Logger2.putInt("video_loop_mode", 0)

    override fun after() {
        endPlayerSessions()
        Logger2.preferences().edit().remove("video_loop_mode").apply()
    }
}
