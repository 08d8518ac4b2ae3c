package com.elvino.transfer.feature.player.ui.ui.dialog

import android.view.View
import app.player.controller.RepeatOnePlayerRule
import app.player.controller.VideoPlayerPresenter
import app.player.qt.QtMediaPlayer
import app.player.stepUntil
import app.player.wav
import com.elvino.share.transfer.R
import com.elvino.transfer.main.awaitRow
import com.elvino.transfer.media.openPlayer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import player.exo.source.ExoMediaPlayer

/** Rule: a speed chosen in the speed list holds for the playing video only; the next one starts at 1.0. */
@RunWith(RobolectricTestRunner::class)
class VideoRateDialogFragmentTest {

    @get:Rule
    val player = RepeatOnePlayerRule()

    private fun engineSpeed(presenter: VideoPlayerPresenter): Float {
        val core = presenter.playerWrapper.playerManager.playerCore.player as QtMediaPlayer
        return (core.player as ExoMediaPlayer).exoPlayer.playbackParameters.speed
    }

    @Test
    fun theNextVideoOfTheFolderStartsAtNormalSpeed() {
        // The rule's "repeat one" keeps the first clip on until "next"
        val (activity, presenter) = openPlayer(wav(40.0), wav(40.0))
        activity.findViewById<View>(R.id.rate_video).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag("VideoRateDialogFragment") as VideoRateDialogFragment
        awaitRow(dialog.requireView().findViewById(R.id.rateRecycle), "2.0x", R.id.txt_video_rate).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(2.0f, engineSpeed(presenter))
        val first = presenter.videoInfo.path

        activity.findViewById<View>(R.id.next_btn).performClick()
        stepUntil { presenter.videoInfo.path != first && presenter.isPlaying }

        assertEquals(1.0f, presenter.playbackSpeed)
        assertEquals(1.0f, engineSpeed(presenter))
    }
}
