package app.subtitle.client

import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.opensubtitles.OpenSubtitlesServer

/** Online subtitles over XML-RPC: log in, then find a video's subtitles by its file hash or IMDb id. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SubtitleClientTest {

    private lateinit var server: OpenSubtitlesServer
    private val video = File(RuntimeEnvironment.getApplication().cacheDir, "movie.mkv")

    @Before
    fun setUp() {
        video.writeBytes(ByteArray(200_000) { (it * 7).toByte() })
        server = OpenSubtitlesServer()
        server.addForVideo(SubtitleRpcClient.hash(video), "0215129", "Road.Trip.2000.srt", "eng", "srt", "01:30:05", "ann", "1\n")
        server.addForVideo("00000000000000ff", "0000001", "Other.Film.srt", "eng", "srt", "", "bob", "1\n")
        System.setProperty("opensubtitles.url", server.url())
        SubtitleRpcClient.userAgent = "TemporaryUserAgent"
        SubtitleClient.lastLoginTime = 0
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("opensubtitles.url")
    }

    private fun search(query: SearchQuery): SearchResult? {
        var found: SearchResult? = null
        val client = SubtitleClient { found = it }
        client.languageId = "eng"
        client.query = query
        val task = client.SearchTask()
        task.onPostExecute(task.doInBackground())
        return found
    }

    @Test
    fun findsTheSubtitlesOfAVideoByItsHashAndByImdbId() {
        val byFile = search(SearchQuery().apply { filePath = video.path })!!
        assertEquals(listOf("Road.Trip.2000.srt"), byFile.subtitles.map { it.title })
        assertEquals(5405000L, byFile.subtitles[0].time)
        val byImdb = search(SearchQuery().apply { imdbId = "0000001" })!!
        assertEquals(listOf("Other.Film.srt"), byImdb.subtitles.map { it.title })
    }

    @Test
    fun aRefusedLoginReportsTheServersStatus() {
        SubtitleRpcClient.userAgent = ""
        val result = search(SearchQuery().apply { text = "road trip" })!!
        assertEquals(414, result.subtitleInfo.status)
        assertNull(result.subtitles)
    }
}
