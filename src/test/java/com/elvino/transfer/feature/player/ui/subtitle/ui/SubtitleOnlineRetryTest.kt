package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.player.controller.endPlayerSessions
import app.player.stepUntil
import app.player.wav
import app.subtitle.online.OpenSubtitlesApi
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.opensubtitles.OpenSubtitlesServer

/** H15: a search that meets a network error offers a retry, which pauses the playing video and opens the search again. */
@RunWith(RobolectricTestRunner::class)
class SubtitleOnlineRetryTest {

    @After
    fun clear() {
        System.clearProperty("opensubtitles.url")
        endPlayerSessions()
    }

    @Test
    fun retryAfterANetworkErrorPausesPlaybackAndShowsTheSearchAgain() {
        // A server that has gone away: the search cannot connect
        val server = OpenSubtitlesServer()
        System.setProperty("opensubtitles.url", server.url())
        server.stop()
        OpenSubtitlesApi.userAgentList = listOf("TemporaryUserAgent")
        val (activity, presenter) = openPlayer(wav(60.0), wav(60.0))
        // the video repeats, so that the looper's idling, which runs the clock, keeps it playing
        presenter.playlistState.cycleState = 0
        activity.findViewById<View>(R.id.ivSubTitle).performClick()
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.findFragmentByTag("SubtitleSettingDialogFragment")!!.requireView()
            .findViewById<View>(R.id.tvOnLineSubtitle).performClick()
        ShadowLooper.idleMainLooper()

        val search = ShadowDialog.getLatestDialog() as SubtitleOnlineDialog
        search.findViewById<EditText>(R.id.etSubtitle)!!.setText("tone film")
        search.findViewById<View>(R.id.tvSearch)!!.performClick()
        stepUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertFalse(search.isShowing)
        assertTrue(presenter.isPlaying)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        stepUntil { search.isShowing }
        assertTrue(search.isShowing)
        assertFalse(presenter.isPlaying)
    }
}
