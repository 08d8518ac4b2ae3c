package app.player.config

import android.view.View
import app.base.audio.EqualizerPresenter
import app.player.control.view.PlayerControllerView
import app.player.controller.RepeatOnePlayerRule
import app.player.qt.QtMediaPlayer
import app.player.stepUntil
import app.player.subtitle.VolumeUtils
import app.player.wav
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.exo.source.ExoMediaPlayer

/** What the playing engine hands on to the player page: its audio session and the seek preview. */
@RunWith(RobolectricTestRunner::class)
class PresenterEventForwarderTest {

    @get:Rule
    val player = RepeatOnePlayerRule()

    @After
    fun tearDown() {
        VolumeUtils.audioSessionId = null
    }

    @Test
    fun theEqualizerOfThePlayerWorksOnThePlayersAudioSession() {
        val (activity, presenter) = openPlayer(wav(40.0))
        val engine = (presenter.playerWrapper.playerManager.playerCore.player as QtMediaPlayer).player as ExoMediaPlayer
        val session = engine.exoPlayer.audioSessionId
        assertNotEquals(0, session)

        activity.findViewById<View>(R.id.ivEqualizer).performClick()
        stepUntil { EqualizerPresenter.instance.equalizer != null }

        // the session the effects are made on
        assertEquals(session, VolumeUtils.audioSessionId)
    }

    @Test
    fun aSeekGestureShowsTheFramePreview() {
        val (_, presenter) = openPlayer(wav(40.0))
        val controls = presenter.playerView as PlayerControllerView
        val preview = controls.seekPreview.surfaceView
        assertEquals(View.GONE, preview.visibility)

        // what a horizontal swipe over the picture reports to the controls
        controls.touchView.mIControllerTouchCallBack!!.updateProgress(40_000, 5_000L, 5_000L)

        assertEquals(View.VISIBLE, preview.visibility)
    }
}
