package app.media.capture

import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.activation.state.Logger2
import androidx.recyclerview.widget.RecyclerView
import app.audio.mp3convert.AudioOperator
import app.player.control.view.PlayerControllerView
import app.player.controller.VideoPlayerPresenter
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import app.player.controller.endPlayerSessions
import org.junit.After

/** The player's "more" menu saves a screenshot of the playing video, and its cut row a clip or a GIF of it. */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenshotTest {

    @After
    fun endSessions() {
        endPlayerSessions()
        // the cut row's tip is gone once Cut is used; the preferences outlive the test
        Logger2.preferences().edit().remove("click_cut").apply()
    }

    /** Taps the row titled [title] in the player's "more" menu. */
    private fun tapMoreRow(activity: MainActivity, title: Int) {
        activity.findViewById<View>(R.id.video_More).performClick()
        ShadowLooper.idleMainLooper()
        val menu = activity.supportFragmentManager.findFragmentByTag("VideoSettingDialogFragment")!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        awaitInList(menu, "the row ${activity.getString(title)}") {
            (0 until menu.childCount).map { menu.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv)?.text?.toString() == activity.getString(title) }
        }.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Pause, then Cut -> [format] (rbVideo or rbGif) -> OK; gives the player's controller. */
    private fun record(activity: MainActivity, presenter: VideoPlayerPresenter, format: Int): PlayerControllerView {
        // the menu's cut row does nothing while the video plays
        presenter.pausePlay()
        stepUntil { !presenter.isReady() }
        tapMoreRow(activity, R.string.video_setting_cut)
        val repeat = (presenter.playerView as PlayerControllerView).getRepeatView()
        repeat.findViewById<View>(format).performClick()
        ShadowLooper.idleMainLooper()
        repeat.findViewById<View>(R.id.tvConfirm).performClick()
        return presenter.playerView as PlayerControllerView
    }

    @Test
    fun theMoreMenuSavesAScreenshotOfThePlayer() {
        val (activity, presenter) = openPlayer(wav(40.0), wav(40.0))
        // the video repeats (loop mode "single"), so that the looper's idling, which runs the clock, keeps it on screen
        presenter.playlistState.cycleState = 0
        val pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        pictures.listFiles()?.forEach { it.delete() }
        tapMoreRow(activity, R.string.video_setting_screenshot)

        val shots = pictures.listFiles()!!.filter { it.name.startsWith("Screenshot_") && it.name.endsWith(".png") }
        assertEquals(1, shots.size)
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(shots[0].path, options)
        assertTrue(options.outWidth > 0)
    }

    /** Plays a 10 s video of a test picture and a tone (made by the system's ffmpeg, as a phone's camera might make it). */
    private fun playVideo(): Triple<File, MainActivity, VideoPlayerPresenter> {
        val video = File.createTempFile("video", ".mp4").apply {
            ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine", "-t", "10", "-pix_fmt", "yuv420p", path).start().waitFor()
        }
        val (activity, presenter) = openPlayer(video, video)
        presenter.playlistState.cycleState = 0
        // the length a phone's media store tells (the test host renders no frame, which would tell it too)
        presenter.videoInfo.durationTime = 10_000
        return Triple(video, activity, presenter)
    }

    @Test
    fun theCutRowMakesAClipAndAGifToShare() {
        val (video, activity, presenter) = playVideo()
        // the size a phone's media store tells
        presenter.videoInfo.apply { width = 160; height = 120 }
        // a second clip of the video takes the place of the first
        val saved = listOf(R.id.rbVideo to "_clip.mp4", R.id.rbGif to ".gif", R.id.rbVideo to "_clip.mp4").map { (format, suffix) ->
            val recorder = record(activity, presenter, format).getRecorderView()
            val share = recorder.findViewById<View>(R.id.rvShare)
            stepUntil { share.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, share.visibility)
            recorder.findViewById<View>(R.id.tvConfirm).performClick()
            File(AudioOperator.getDefaultOutputDir(), video.nameWithoutExtension + suffix)
        }
        // an MP4 clip and a GIF of more than one frame
        assertEquals("ftyp", String(saved[0].readBytes(), 4, 4))
        val gif = ImageIO.getImageReadersByFormatName("gif").next().apply { input = ImageIO.createImageInputStream(saved[1]) }
        assertTrue(gif.getNumImages(true) > 1)
    }

    @Test
    fun aFailedGifClosesThePanelOnTheMainThread() {
        // no size known for the video: GifConverter refuses it
        val (_, activity, presenter) = playVideo()
        val controller = presenter.playerView as PlayerControllerView
        // the panel's closing turns the controller's views back; it must not run on the operator's thread
        val recorder = controller.getRecorderView()
        val closing = recorder.onHideCallback!!
        var closedOffMain = false
        recorder.onHideCallback = { closedOffMain = closedOffMain || Looper.myLooper() != Looper.getMainLooper(); closing() }
        record(activity, presenter, R.id.rbGif)
        assertTrue(controller.isRecording)
        stepUntil { !controller.isRecording }
        assertFalse(controller.isRecording)
        assertFalse(closedOffMain)
        assertEquals(View.GONE, recorder.visibility)
    }
}
