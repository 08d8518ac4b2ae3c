package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.feature.player.ui.ui.adapter.FileSelectorAdapter
import com.elvino.transfer.feature.player.ui.ui.dialog.FileSelectorDialog
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import app.player.controller.endPlayerSessions
import app.player.qt.QtMediaPlayer
import app.player.subtitle2.SubtitleManager
import org.junit.After
import org.junit.Assert.assertTrue
import player.exo.source.ExoMediaPlayer

/**
 * A subtitle file picked in the subtitle settings of a playing video is loaded for it: its line
 * shows on the player's subtitle view at its time and the sound plays on; the settings then show it,
 * and a tap on "+" shifts it by a tenth of a second, stored on the video.
 */
@RunWith(RobolectricTestRunner::class)
class SubtitleSettingDialogFragmentTest {

    @After
    fun endSessions() = endPlayerSessions()

    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        ShadowLooper.idleMainLooper()
    }

    private fun openSettings(activity: MainActivity): View {
        activity.findViewById<View>(R.id.ivSubTitle).performClick()
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.findFragmentByTag("SubtitleSettingDialogFragment")!!.requireView()
    }

    @Test
    fun aPickedSubtitleFileIsLoadedAndATapOnPlusDelaysItByATenthOfASecond() {
        // a folder of its own, which the file selector opens
        val clip = wav(40.0).let { File(Files.createTempDirectory("movie").toFile(), it.name).apply { it.renameTo(this) } }
        val srt = File(clip.parentFile, "picked-${clip.nameWithoutExtension}.srt")
            .apply { writeText("1\n00:00:00,000 --> 00:00:01,500\nHello\n\n2\n00:00:01,500 --> 00:00:59,000\nWorld\n\n") }
        val (activity, presenter) = openPlayer(clip, wav(40.0))
        // the video repeats (loop mode "single"), so that the looper's idling, which runs the clock, keeps it on screen
        presenter.playlistState.cycleState = 0
        openSettings(activity).findViewById<View>(R.id.tvOpenFile).performClick()
        ShadowLooper.idleMainLooper()

        val selector = ShadowDialog.getLatestDialog() as FileSelectorDialog
        val list = selector.findViewById<RecyclerView>(R.id.recyclerView)!!
        val files = list.adapter as FileSelectorAdapter
        // the folder is listed on the IO dispatcher
        stepUntil { files.data.any { it.name == srt.name } }
        list.measure(0, 0)
        list.layout(0, 0, 600, 4000)
        list.findViewHolderForAdapterPosition(files.data.indexOfFirst { it.name == srt.name })!!.itemView.performClick()
        // the selector hands the file on after its tap feedback
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        assertEquals(srt.path, presenter.videoInfo.subtitlePath)
        // the subtitle thread shows the line whose time the playing video has reached
        val lines = { SubtitleManager.controller?.container?.let { c -> (0 until c.childCount).map { (c.getChildAt(it) as TextView).text.toString() } } }
        stepUntil { lines()?.contains("World") == true }
        assertEquals(listOf("World"), lines())
        val engine = (presenter.playerWrapper.playerManager.playerCore.player as QtMediaPlayer).player as ExoMediaPlayer
        val selections = engine.exoPlayer.currentTrackSelections
        assertTrue((0 until selections.length).any { selections[it]?.getFormat(0)?.sampleMimeType?.startsWith("audio/") == true })

        val settings = openSettings(activity)
        assertEquals(srt.name, settings.findViewById<TextView>(R.id.tvCurSubtitleName).text.toString())
        assertEquals("0.0s", settings.findViewById<TextView>(R.id.tvSyncTime).text.toString())
        tap(settings.findViewById(R.id.pvPlus))
        assertEquals("0.1s", settings.findViewById<TextView>(R.id.tvSyncTime).text.toString())
        assertEquals(100L, presenter.videoInfo.subtitleOffset)
    }
}
