package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.player.controller.RepeatOnePlayerRule
import app.player.stepUntil
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.opensubtitles.OpenSubtitlesServer

/** A search that meets a network error offers a retry, which pauses the playing video and opens the search again. */
@RunWith(RobolectricTestRunner::class)
class SubtitleOnlineRetryTest {

    @get:Rule
    val player = RepeatOnePlayerRule()

    @After
    fun clear() {
        System.clearProperty("opensubtitles.url")
    }

    @Test
    fun retryAfterANetworkErrorPausesPlaybackAndShowsTheSearchAgain() {
        // A server that has gone away: the search cannot connect
        val server = OpenSubtitlesServer()
        System.setProperty("opensubtitles.url", server.url())
        server.stop()
        val (_, presenter, search) = openOnlineSearch()
        search.searchFor("tone film")
        stepUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertFalse(search.isShowing)
        stepUntil { presenter.isPlaying }
        assertTrue(presenter.isPlaying)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        stepUntil { search.isShowing }
        assertTrue(search.isShowing)
        assertFalse(presenter.isPlaying)
    }
}
