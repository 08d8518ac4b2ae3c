package app.play.stats

import app.player.stats.PlayConfig
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.util.MimeTypes
import media.metadata.MediaTrackInfo
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.appserver.AppServerRule

@RunWith(RobolectricTestRunner::class)
class PlaySuccessReporterTest {

    companion object {
        @JvmField
        @ClassRule
        val appServer = AppServerRule()
    }

    @Test
    fun playSuccReportsTheTracksMimeTypes() {
        fun track(mime: String) = MediaTrackInfo.from(Format.Builder().setSampleMimeType(mime).setLanguage("en").build(), null)
        val request = PlayRequest.Request(PlayRequest.Builder().apply { urls = arrayOf("/sdcard/Movies/clip.mp4") })
        val record = PlayStatInfo.PlayStatRecord(PlayStatInfo.PlayStatBuilder())
        PlaySuccessReporter(request, record, PlayConfig(), 1004, RuntimeEnvironment.getApplication(),
            track(MimeTypes.VIDEO_H264), track(MimeTypes.AUDIO_AAC), null, 10_000, 0, "isom").run()
        val sent = { appServer.server.events.filter { it.get("action").asString == "play_succ" } }
        appServer.waitFor { sent().isNotEmpty() }
        assertEquals(MimeTypes.VIDEO_H264, sent().single().get("video_mime_type").asString)
        assertEquals(MimeTypes.AUDIO_AAC, sent().single().get("audio_mime_type").asString)
    }
}
