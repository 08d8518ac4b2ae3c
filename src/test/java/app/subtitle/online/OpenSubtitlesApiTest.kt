package app.subtitle.online

import android.os.Looper
import app.subtitle.download.SubtitleDownloader
import app.subtitle.model.SubtitleEntry
import com.elvino.transfer.feature.subtitle.language.SubLanguage
import java.io.File
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.opensubtitles.OpenSubtitlesServer

/** Online subtitles: search by title and language, then download the gzip subtitle next to the video. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OpenSubtitlesApiTest {

    private lateinit var server: OpenSubtitlesServer
    private val english = SubLanguage("eng", "en", "English", true, true)
    private val srt = "1\n00:00:01,000 --> 00:00:02,000\nHello road\n"

    @Before
    fun setUp() {
        server = OpenSubtitlesServer()
        server.add("Road.Trip.2000.srt", "eng", "srt", "01:30:05", "ann", srt)
        server.add("Road.Trip.2000.fr.srt", "fre", "srt", "01:30:05", "luc", "1\n")
        server.add("Other.Film.srt", "eng", "srt", "", "bob", "1\n")
        System.setProperty("opensubtitles.url", server.url())
        OpenSubtitlesApi.userAgentList = listOf("TemporaryUserAgent")
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("opensubtitles.url")
    }

    private fun search(keyword: String): Pair<List<SubtitleEntry>, Boolean> {
        var result: Pair<List<SubtitleEntry>, Boolean>? = null
        OpenSubtitlesApi.search(listOf(english), URLEncoder.encode(keyword), 0) { list, ok -> result = list to ok }
        val end = System.currentTimeMillis() + 30_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    @Test
    fun findsASubtitleByTitleAndLanguageAndDownloadsIt() {
        val (list, ok) = search("road trip")
        assertTrue(ok)
        assertEquals(listOf("Road.Trip.2000"), list.map { it.title })
        val entry = list[0]
        assertEquals("srt", entry.extension)
        assertEquals(5_405_000L, entry.time)
        val target = File(RuntimeEnvironment.getApplication().cacheDir, "Road.Trip.2000.srt")
        assertTrue(SubtitleDownloader.download(target.path, entry))
        assertEquals(srt, target.readText())
    }

    @Test
    fun unknownLengthIsZeroAndARefusedSearchReportsFailure() {
        assertEquals(listOf(0L), search("other film").first.map { it.time })
        OpenSubtitlesApi.userAgentList = listOf("")
        assertEquals(emptyList<SubtitleEntry>() to false, search("road trip"))
    }

    @Test
    fun aDownloadThatIsNotThereFails() {
        val missing = SubtitleEntry("x", "y", "1", server.url() + "/download/99.gz", "srt", 0)
        assertFalse(SubtitleDownloader.download(File(RuntimeEnvironment.getApplication().cacheDir, "x.srt").path, missing))
    }
}
