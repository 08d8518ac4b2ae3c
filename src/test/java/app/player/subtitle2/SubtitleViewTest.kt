package app.player.subtitle2

import android.app.Application
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.subtitle.srt.SrtParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import player.core.subtitle.Subtitle
import player.core.subtitle.SubtitleEntity
import java.io.File
import java.time.Duration

/** Local subtitles: an SRT file is parsed and its lines are shown in step with the playback position. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubtitleViewTest {

    private val srt = """
        1
        00:00:01,000 --> 00:00:02,000
        {\an8}<b>Hello</b>

        2
        00:00:03,000 --> 00:00:04,500
        World
        again

        x
        not a cue
    """.trimIndent()

    private class Playback : SubtitlePlaybackSource {
        @Volatile var position = 0L
        override fun getCC(): Subtitle? = null
        override fun getCurrPosition() = position
        override fun getDuration() = 10_000L
        override fun onDisplay(source: String, duration: Long, text: String) {}
        override fun isInPlaybackState() = true
    }

    private var view: SubtitleView? = null

    @After
    fun release() { view?.release() }

    /** Runs the main looper until [done], waiting for the cue thread however long a busy machine takes (at most 30 s). */
    private fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
    }

    private fun waitForText(text: TextView, expected: String) {
        awaitMain { text.text.toString() == expected }
        assertEquals(expected, text.text.toString())
    }

    @Test
    fun parsesAndShowsCuesInTime() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "movie.srt").apply { writeText(srt) }
        val subtitle = file.inputStream().use { SrtParser().parse(it, null, "movie.srt") } as SubtitleEntity
        val key = subtitle.tracks.single().language
        val cues = subtitle.cueMap[key]!!
        assertEquals(listOf(1000L, 2000L, 3000L, 4500L), cues.map { it.startTime })
        assertEquals(listOf("Hello", "", "World\nagain", ""), cues.map { it.text })

        val playback = Playback().apply { position = 1000 }
        val container = LinearLayout(context)
        val subtitleView = SubtitleView(context, playback, container).also { view = it }
        subtitleView.trackSet = subtitle
        subtitleView.enabledLanguages[key] = true
        subtitleView.showTracks()
        subtitleView.resume()
        val line = container.findViewWithTag<TextView>(key)
        waitForText(line, "Hello")
        // the clock moves on only once the cue thread waits for the end of the line
        val thread = subtitleView.threadsByLang[key]!!
        awaitMain { thread.getState() == Thread.State.WAITING }

        // The line ends after its 1000 ms; playback has moved on to the second line meanwhile.
        playback.position = 3000
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        waitForText(line, "World\nagain")
    }

    /** A view of [srt] over a playback standing at 3000 ms, its one track on, its lines in [container]; with the track's key. */
    private fun viewAt3000(container: LinearLayout): Pair<SubtitleView, String> {
        val subtitle = srt.byteInputStream().use { SrtParser().parse(it, null, "movie.srt") } as SubtitleEntity
        val key = subtitle.tracks.single().language
        val subtitleView = SubtitleView(container.context, Playback().apply { position = 3000 }, container).also { view = it }
        subtitleView.trackSet = subtitle
        subtitleView.enabledLanguages[key] = true
        return subtitleView to key
    }

    @Test
    fun offsetDelaysTheCues() {
        val container = LinearLayout(RuntimeEnvironment.getApplication())
        // without the offset, position 3000 would show the second line
        val (subtitleView, key) = viewAt3000(container)
        subtitleView.timeOffset = 2000
        subtitleView.showTracks()
        subtitleView.resume()
        waitForText(container.findViewWithTag(key), "Hello")
    }

    @Test
    fun anOffsetSetBeforeTheFirstResumeIsKept() {
        val container = LinearLayout(RuntimeEnvironment.getApplication())
        val (subtitleView, key) = viewAt3000(container)
        subtitleView.showTracks()
        subtitleView.setTimeOffset(2000)
        subtitleView.resume()
        waitForText(container.findViewWithTag(key), "Hello")
    }

    @Test
    fun disabledLanguageShowsNothing() {
        val context = RuntimeEnvironment.getApplication()
        val subtitle = srt.byteInputStream().use { SrtParser().parse(it, "utf-8", "movie.srt") } as SubtitleEntity
        val key = subtitle.tracks.single().language
        val container = LinearLayout(context)
        val subtitleView = SubtitleView(context, Playback().apply { position = 1000 }, container).also { view = it }
        subtitleView.trackSet = subtitle
        subtitleView.enabledLanguages[key] = false
        subtitleView.showTracks()
        subtitleView.resume()
        val line = container.findViewWithTag<TextView>(key)
        // the cue thread stops on its own, having handed no line to the view
        val thread = subtitleView.threadsByLang[key]!!
        thread.join(30_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(thread.isAlive)
        assertTrue(line.text.isEmpty())
    }
}
