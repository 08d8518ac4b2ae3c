package com.elvino.transfer.feature.player.ui.ui.dialog

import android.media.MediaFormat
import android.view.View
import android.widget.TextView
import app.audio.mp3convert.Mp3ConvertOperator
import app.player.control.view.PlayerControllerView
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import app.player.controller.endPlayerSessions
import org.junit.After

/** In the player's audio mode, the download button saves the playing video's audio track as a file, which it then opens. */
@RunWith(RobolectricTestRunner::class)
class Mp3ConvertDialogTest {

    @After
    fun endSessions() = endPlayerSessions()

    @Test
    fun theAudioOfThePlayingVideoIsSavedAndTheButtonThenOpensIt() {
        val clip = wav(40.0)
        // what the platform's media extractor finds in the file: one audio track
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.path), MediaFormat.createAudioFormat("audio/raw", 8000, 1).apply {
            setLong(MediaFormat.KEY_DURATION, 40_000_000L)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096)
        }, ByteArray(4096))
        val (activity, presenter) = openPlayer(clip, wav(40.0))
        // the video repeats (loop mode "single"), so that the looper's idling, which runs the clock, keeps it on screen
        presenter.playlistState.cycleState = 0
        activity.findViewById<View>(R.id.music).performClick()
        stepUntil { presenter.isAudioMode && presenter.isPlaying }

        // the button of the controller's audio-mode panel
        val button = (presenter.playerView as PlayerControllerView).pureAudioLayout.findViewById<TextView>(R.id.tvDownload)
        button.performClick()
        // the dialog's progress bar animates without end: stepUntil runs the looper a task at a time
        stepUntil { button.text.toString() == activity.getString(R.string.open_in_music) }
        assertTrue(File(Mp3ConvertOperator.OutputPathBuilder.build(clip.path)).exists())
        assertEquals(activity.getString(R.string.open_in_music), button.text.toString())
    }
}
