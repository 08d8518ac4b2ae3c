package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.player.control.view.PlayerControllerView
import app.player.controller.RepeatOnePlayerRule
import app.player.stepUntil
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.opensubtitles.OpenSubtitlesServer
import java.io.File

/** From the player's subtitle settings, an online search finds a subtitle whose download the player then shows. */
@RunWith(RobolectricTestRunner::class)
class SubtitleOnlineDialogTest {

    private val server = OpenSubtitlesServer()

    @get:Rule
    val player = RepeatOnePlayerRule()

    @After
    fun stop() {
        System.clearProperty("opensubtitles.url")
        server.stop()
    }

    @Test
    fun aSubtitleFoundOnlineIsDownloadedAndLoaded() {
        val srt = "1\n00:00:00,100 --> 00:00:50,000\nHello road\n"
        server.add("Tone.Film.srt", "eng", "srt", "", "ann", srt)
        System.setProperty("opensubtitles.url", server.url())
        val (_, presenter, search) = openOnlineSearch()
        // Paused, the repeating clip (Robolectric plays a whole clip at once) does not go round while the search and
        // the download run: a round can end in the host player's "stuck buffering" error, after which no subtitle is taken
        presenter.pausePlay()
        ShadowLooper.idleMainLooper()

        search.searchFor("tone film")
        stepUntil { ShadowDialog.getLatestDialog() is SubtitleOnlineSelectDialog }
        val results = ShadowDialog.getLatestDialog() as SubtitleOnlineSelectDialog
        val list = results.findViewById<RecyclerView>(R.id.recyclerView)!!
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(0, 0)
        list.layout(0, 0, 600, 1200)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        results.findViewById<View>(R.id.tvOK)!!.performClick()

        // the player loads the saved file: its lines are the subtitle's
        val controller = presenter.playerView as PlayerControllerView
        stepUntil { controller.translateController.subtitleEntity != null }
        assertEquals(srt, File(presenter.videoInfo.subtitlePath!!).readText())
        assertEquals(listOf("Hello road"), controller.translateController.subtitleEntity!!.cueMap.values.flatten().map { it.text }.filter { it.isNotEmpty() })
    }
}
