package app.play.stats

import android.content.Intent
import android.media.AudioManager
import app.player.silentVideo
import app.player.stepUntil
import app.player.wav
import com.elvino.transfer.media.openPlayer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import app.player.controller.endPlayerSessions
import org.junit.After

/** Unplugging the headset pauses the video that the player plays; so does the screen going off. */
@RunWith(RobolectricTestRunner::class)
class HeadsetUnplugTest {

    @After
    fun endSessions() = endPlayerSessions()

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun unpluggingTheHeadsetPausesThePlayer() {
        // A video with no sound keeps to the clock: tones would play out in the 5 s below. Each pause is looked for as
        // soon as the broadcast is in, before the clock runs on, where the end of the clips would pass for one
        val (_, presenter) = openPlayer(silentVideo(), wav(40.0))
        app.sendBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0))
        ShadowLooper.idleMainLooper()
        assertFalse(presenter.isPlaying)

        presenter.startPlay()
        stepUntil { presenter.isPlaying }
        assertTrue(presenter.isPlaying)
        // once the controls have faded out
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        ShadowLooper.idleMainLooper()
        assertFalse(presenter.isPlaying)
    }
}
