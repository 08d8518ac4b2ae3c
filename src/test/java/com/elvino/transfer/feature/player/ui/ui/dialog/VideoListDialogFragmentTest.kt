package com.elvino.transfer.feature.player.ui.ui.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.controller.RepeatOnePlayerRule
import app.player.wav
import com.elvino.share.transfer.R
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.media.openPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The playlist panel of the player, opened from the controller's own button, switches the video. */
@RunWith(RobolectricTestRunner::class)
class VideoListDialogFragmentTest {

    /** "Repeat one" keeps the first video on (the host plays a tone at once): only the tap moves on to the second. */
    @get:Rule
    val player = RepeatOnePlayerRule()

    @Test
    fun thePlaylistPanelShowsTheFoldersVideosAndATapPlaysOne() {
        val clips = arrayOf(wav(40.0), wav(40.0))
        val (activity, presenter) = openPlayer(*clips)
        activity.findViewById<View>(R.id.video_list).performClick()
        ShadowLooper.idleMainLooper()

        val panel = activity.supportFragmentManager.findFragmentByTag("VideoListDialogFragment") as VideoListDialogFragment
        val list = panel.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(clips.map { it.path }, presenter.playlistState.videoInfos.map { it.path })
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(panel.requireView().findViewById<TextView>(R.id.tvLoop).text.isNotEmpty())

        awaitInList(list, "the second video's row") { list.getChildAt(1) }.performClick()
        app.player.stepUntil { presenter.videoInfo.path == clips[1].path }
        assertEquals(clips[1].path, presenter.videoInfo.path)
        assertEquals(1, presenter.playlistState.currentPos)
    }
}
