package app.base.audio

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.player.wav
import com.elvino.transfer.feature.player.base.equalizer.EqualizerDialogFragment
import com.elvino.transfer.media.openPlayer
import com.player.ui.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import app.player.controller.endPlayerSessions
import org.junit.After

/** The player's equalizer button opens the equalizer, whose switch turns the audio effects on and keeps the choice. */
@RunWith(RobolectricTestRunner::class)
class PlayerEqualizerTest {

    @After
    fun endSessions() = endPlayerSessions()

    @Test
    fun theEqualizerButtonOfThePlayerTurnsTheEffectsOn() {
        val (activity, presenter) = openPlayer(wav(40.0), wav(40.0))
        // the video repeats (loop mode "single"): the effects are let go when a video ends
        presenter.playlistState.cycleState = 0
        activity.findViewById<View>(R.id.ivEqualizer).performClick()
        ShadowLooper.idleMainLooper()

        val dialog = activity.supportFragmentManager.findFragmentByTag("EqualizerDialogFragment") as EqualizerDialogFragment
        dialog.requireView().findViewById<SwitchCompat>(com.elvino.transfer.feature.player.base.R.id.switchEqualizer).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(EqualizerPresenter.instance.isOn())
        assertTrue(EqualizerPresenter.instance.equalizer!!.enabled)
        assertTrue(EqualizerPresenter.instance.bassBoost!!.enabled)
    }
}
