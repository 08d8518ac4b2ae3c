package app.video.sdk.core.player.subtitle

import android.app.Application
import java.io.File
import media.library.player.kit.core.subtitle.SubtitleInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import player.core.subtitle.SubtitleEntity

/** Loading a subtitle file: the suffix picks the parser; MicroDVD frames count at 24 fps. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubtitleLoadThreadTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun load(name: String, text: String): SubtitleInfo {
        val file = File(folder.root, name).apply { writeText(text) }
        var info: SubtitleInfo? = null
        SubtitleLoadThread(file.path) { info = it }.run()
        return info!!
    }

    @Test
    fun microDvdFramesBecomeMilliseconds() {
        val info = load("movie.SUB", "{24}{48}Hello|<i>World</i>\nnot a cue\n\n{1}{120}Bye\n")
        assertEquals(SubtitleLoadThread.STATUS_OK, info.status)
        val entity = info.subtitle as SubtitleEntity
        val cues = entity.cueMap.getValue(entity.tracks.single().language)
        assertEquals(listOf(1000L, 2000L, 41L, 5000L), cues.map { it.startTime })
        assertEquals(listOf("Hello\nWorld", "", "Bye", ""), cues.map { it.text })
    }

    @Test
    fun unknownSuffixFails() {
        val info = load("movie.ass", "[Script Info]")
        assertEquals(SubtitleLoadThread.STATUS_FAILED, info.status)
        assertEquals("unsupported subtitle: ass", info.msg)
        assertNull(info.subtitle)
    }
}
