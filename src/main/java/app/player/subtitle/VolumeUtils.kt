/*
 * Controls music-stream volume on a scale that reaches twice the device maximum. The part up to
 * the maximum goes to AudioManager, and the rest becomes gain on a LoudnessEnhancer tied to
 * audioSessionId. Percent values use 1000 for the stream maximum and 2000 for the top. setVolume
 * records currentVolume and then calls setupLoudnessEnhancer, which reads that value back.
 */
package app.player.subtitle

import android.content.Context
import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import androidx.annotation.RequiresApi
import app.activation.state.Logger2
import app.common.CommonEnv
import kotlin.math.min
import kotlin.math.roundToInt

object VolumeUtils {

    private var audioManager: AudioManager? = null

    @JvmField
    var maxVolume: Int = 1

    @JvmField
    var currentVolume: Int = 0

    var audioSessionId: Int? = null

    init {
        try {
            audioManager = CommonEnv.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                .let { max -> if (max == 0) 1 else max }
            currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun setVolume(newVolume: Int, from: String) {
        val volume = when {
            newVolume < 0 -> 0
            else -> {
                val max = (maxVolume * 2)
                min(newVolume, max)
            }
        }

        // An unchanged volume skips both the stream call and the enhancer update.
        if (volume == currentVolume) return

        if (audioManager != null) {
            try {
                // Above the stream maximum the rest is boosted by the loudness enhancer
                var streamVolume = volume
                if (volume > maxVolume) {
                    val marker = Logger2.getMarker("play_action")
                    marker.put("type", "video")
                    marker.put("from", from)
                    marker.put("act", "volume_up")
                    marker.send()

                    streamVolume = maxVolume
                }
                // Holds the full requested value, including any part above the stream maximum.
                currentVolume = volume
                audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0)
                setupLoudnessEnhancer()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun percentToVolume(percent: Int): Int {
        // With maxVolume 15, a percent of 1500 gives 22.5, which rounds to 23 and is capped at 30.
        return (percent.toFloat() * maxVolume / 1000f)
            .roundToInt()
            .clampGain(maxVolume * 2)
    }

    @JvmStatic
    fun volumeToPercent(volume: Int): Int {
        // Uses integer division: volume 20 with a maximum of 15 gives 1333.
        return (volume * 1000 / maxVolume)
            .clampGain(2000)
    }

    @JvmStatic
    fun clampPercent(percent: Int): Int {
        return percent.clampGain(2000)
    }

    @RequiresApi(19)
    fun setupLoudnessEnhancer() {
        val volume = volumeToPercent(currentVolume)
        // Below the stream maximum any existing enhancer is reset to no gain before returning.
        if (volume < 1000) {
            loudnessEnhancer?.setTargetGain(0)
            return
        }

        if (loudnessEnhancer == null) {
            // Without a known session no enhancer is made; a later call made after audioSessionId
            // is set creates it.
            val sessionId = audioSessionId ?: return
            loudnessEnhancer = LoudnessEnhancer(sessionId)
            loudnessEnhancer!!.enabled = true
        }

        // Gain in millibels for the part above 1000
        val mb = when {
            volume < 1000 -> 0
            else -> {
                val offset = volume - 1000
                // The offset is at most 1000 because percent is capped at 2000, so the gain stays
                // between 0 and 3000; an offset of 333 gives 999 mb.
                if (offset > minLoud)
                    maxLoud
                else
                    offset * maxLoud / 1000
            }
        }

        Logger2.log("VolumeUtils", "mb = $mb")
        loudnessEnhancer!!.setTargetGain(mb)
    }

    private fun Int.clampGain(maxVolume: Int): Int {
        return when {
            this < 0 -> 0
            this > maxVolume -> maxVolume
            else -> this
        }
    }

    @JvmField
    var loudnessEnhancer: LoudnessEnhancer? = null
    private const val minLoud = 3000
    private const val maxLoud = 3000

}
