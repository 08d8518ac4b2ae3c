package com.elvino.transfer.feature.player.ui.ui.dialog

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.player.silentVideo
import app.player.stepUntil
import app.player.wav
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.media.openPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import app.player.controller.RepeatOnePlayerRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The "more" menu of a playing local video lists its actions; the loop item steps the loop mode on; its decoder
 * choice is kept on the video, which goes on with that core.
 */
@RunWith(RobolectricTestRunner::class)
class VideoSettingDialogFragmentTest {

    @get:Rule
    val player = RepeatOnePlayerRule()

    @Test
    fun theMoreMenuListsTheLocalVideosActionsAndItsLoopItemStepsTheLoopMode() {
        // "Repeat one" (the rule's) keeps the clip on; its next mode is shuffle
        val (activity, presenter) = openPlayer(wav(40.0))
        val dialog = openMoreMenu(activity)
        val items = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val loopRow = awaitInList(items, "no rows") { items.getChildAt(0) }
        val titles = (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.tv).text.toString() }
        val res = activity.resources
        assertEquals(res.getString(R.string.video_setting_loop), titles.first())
        assertEquals(res.getString(R.string.video_setting_tutorials), titles.last())
        assertTrue(titles.contains(res.getString(R.string.video_setting_audio_track)))
        assertTrue(titles.contains(res.getString(R.string.video_setting_screenshot)))
        assertTrue(titles.contains(res.getString(R.string.video_setting_cast)))

        loopRow.performClick()
        assertEquals(3, presenter.playlistState.cycleState)
        assertEquals(3, dialog.getLoopMode())
        assertEquals(3, Logger2.getIntPref("video_loop_mode", -1))
    }

    @Test
    fun theDecoderChoiceIsKeptOnTheVideoAndReopensItWithThatCore() {
        // A video with no sound keeps to the clock: a tone could play past the end and round again after the reopening
        val (activity, presenter) = openPlayer(silentVideo())
        presenter.seekTo(30_000)
        stepUntil { presenter.playerWrapper.currentPosition >= 30_000 }
        presenter.pausePlay()
        val position = presenter.playerWrapper.currentPosition

        // A video that chose no decoder shows the default setting, software: hardware is chosen, then software
        val menu = openMoreMenu(activity)
        menu.requireView().findViewById<RadioButton>(R.id.rbHW).performClick()
        menu.requireView().findViewById<RadioButton>(R.id.rbSW).performClick()
        ShadowLooper.idleMainLooper()

        // Software (1) is stored on the video, which opens again asking for the software core (1008), not 1004
        assertEquals(1, presenter.videoInfo.decoderType)
        assertEquals(1008, presenter.playerWrapper.playStats.playerType)
        stepUntil { presenter.isPlaying }
        assertTrue(presenter.playerWrapper.currentPosition >= position)
        menu.dismiss()
        ShadowLooper.idleMainLooper()
        assertTrue(openMoreMenu(activity).requireView().findViewById<RadioButton>(R.id.rbSW).isChecked)
    }

    private fun openMoreMenu(activity: MainActivity): VideoSettingDialogFragment {
        activity.findViewById<View>(R.id.video_More).performClick()
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.findFragmentByTag("VideoSettingDialogFragment") as VideoSettingDialogFragment
    }
}
