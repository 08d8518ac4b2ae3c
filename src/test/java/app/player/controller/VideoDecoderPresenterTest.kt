package app.player.controller

import app.player.config.PlayerVideoInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Hardware/software decoder switch: the choice is kept on the playing video and handed to the player. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoDecoderPresenterTest {

    @Test
    fun chosenDecoderIsKeptOnTheVideoAndReported() {
        val decoder = VideoDecoderPresenter.getInstance()
        assertSame(decoder, VideoDecoderPresenter.getInstance())
        val chosen = mutableListOf<Int>()
        decoder.onIndexChanged = { chosen += it }
        decoder.videoInfo = null
        decoder.setCurrentCore(1)
        val video = PlayerVideoInfo().apply { videoId = "v1"; path = "/sdcard/a.mp4" }
        decoder.videoInfo = video
        decoder.setCurrentCore(2)
        assertEquals(2, video.decoderType)
        assertEquals(listOf(1, 2), chosen)
    }
}
