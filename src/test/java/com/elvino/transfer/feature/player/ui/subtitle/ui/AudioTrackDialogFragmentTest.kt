package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import player.exo.source.twoLanguageMkv
import java.nio.file.Files
import app.player.controller.endPlayerSessions
import org.junit.After

/** The audio track row of the player's "more" menu lists the video's audio tracks, and a tap plays the chosen one. */
@RunWith(RobolectricTestRunner::class)
class AudioTrackDialogFragmentTest {

    @After
    fun endSessions() = endPlayerSessions()

    @Test
    fun theMoreMenuSwitchesThePlayingAudioTrack() {
        val video = twoLanguageMkv(Files.createTempDirectory("mkv").toFile(), 60)
        val (activity, presenter) = openPlayer(video, wav(40.0))
        // the video repeats (loop mode "single"), so that the looper's idling, which runs the clock, keeps it on screen
        presenter.playlistState.cycleState = 0
        stepUntil { presenter.mediaInfo?.extraTracks?.size == 2 }
        activity.findViewById<View>(R.id.video_More).performClick()
        ShadowLooper.idleMainLooper()

        val menu = activity.supportFragmentManager.findFragmentByTag("VideoSettingDialogFragment")!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        val title = activity.getString(R.string.video_setting_audio_track)
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
        awaitInList(menu, "the audio track row") {
            (0 until menu.childCount).map { menu.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv)?.text?.toString() == title }
        }.performClick()
        ShadowLooper.idleMainLooper()

        val dialog = activity.supportFragmentManager.findFragmentByTag("AudioTrackDialogFragment") as AudioTrackDialogFragment
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.video_track_list)
        assertEquals(3, list.adapter!!.itemCount)
        awaitInList(list, "the French track's row") { list.getChildAt(2) }.performClick()
        stepUntil { presenter.mediaInfo?.title == "2" }
        assertEquals("2", presenter.mediaInfo?.title)
        assertEquals("2", presenter.videoInfo.audioTrackId)
    }
}
