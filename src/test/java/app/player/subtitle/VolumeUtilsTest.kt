package app.player.subtitle

import android.app.Application
import android.content.Context
import android.media.AudioManager
import app.common.CommonEnv
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Gesture volume: the 0..2×max scale drives the music stream, capped at its maximum; percent maps max to 1000. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VolumeUtilsTest {

    /** The app's AudioManager, with VolumeUtils started on it and its volume, as a fresh process does. */
    private fun musicStream(): AudioManager {
        val app = RuntimeEnvironment.getApplication()
        CommonEnv.context = app
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // VolumeUtils is one per process and keeps the AudioManager and volume of the app it was first used in: start it on this app's, as a fresh process does.
        VolumeUtils::class.java.getDeclaredField("audioManager").apply { isAccessible = true }.set(null, audio)
        VolumeUtils.maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        VolumeUtils.currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        return audio
    }

    @Test
    fun gestureVolumeDrivesTheMusicStream() {
        val audio = musicStream()
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        VolumeUtils.setVolume(max / 2, "test")
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Above the stream maximum the stream stays at its maximum (the rest is loudness gain).
        VolumeUtils.setVolume(max + 3, "test")
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        VolumeUtils.setVolume(-4, "test")
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        assertEquals(1000, VolumeUtils.volumeToPercent(max))
        assertEquals(2000, VolumeUtils.volumeToPercent(max * 5))
        assertEquals(max * 2, VolumeUtils.percentToVolume(2500))
        assertEquals(2000, VolumeUtils.clampPercent(2600))
        assertEquals(0, VolumeUtils.clampPercent(-1))
    }

    @Test
    fun loweringTheVolumeFromABoostEndsTheBoost() {
        val max = musicStream().getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        VolumeUtils.audioSessionId = 1
        VolumeUtils.loudnessEnhancer = null

        // twice the stream maximum is the full boost; back under the maximum there is none
        VolumeUtils.setVolume(max * 2, "test")
        val enhancer = VolumeUtils.loudnessEnhancer!!
        val boosted = enhancer.targetGain
        VolumeUtils.setVolume(max / 2, "test")
        val lowered = enhancer.targetGain
        enhancer.release()
        VolumeUtils.loudnessEnhancer = null
        VolumeUtils.audioSessionId = null

        assertEquals(3000f, boosted, 0f)
        assertEquals(0f, lowered, 0f)
    }
}
