package app.base.audio

import android.content.SharedPreferences
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import app.activation.state.Logger2
import app.common.CommonEnv
import app.player.subtitle.VolumeUtils
import com.elvino.transfer.feature.player.base.R
import com.elvino.transfer.feature.player.base.equalizer.EqualizerStyleAdapter

/**
 * Holds the player's audio effects (equalizer, bass boost, virtualizer, reverb) on the current audio
 * session and applies the settings saved in the "equalizer" preferences by EqualizerDialogFragment:
 * "switch", "style_name", "slide1".."slide5", "bbslider", "virslider", "selected_reverb".
 */
class EqualizerPresenter private constructor() {

    companion object {
        @JvmStatic
        val instance: EqualizerPresenter by lazy { EqualizerPresenter() }
    }

    @JvmField
    var equalizer: Equalizer? = null
    @JvmField
    var bassBoost: BassBoost? = null
    @JvmField
    var virtualizer: Virtualizer? = null
    @JvmField
    var presetReverb: PresetReverb? = null
    @JvmField
    var isReleased = true

    var view: EqualizerView? = null

    var currentStyleName: String? = null

    val sharedPreferences: SharedPreferences
        get() = CommonEnv.getContext().getSharedPreferences("equalizer", 0)

    fun isOn(): Boolean = sharedPreferences.getBoolean("switch", false)

    /**
     * Creates the effects on the player's audio session (0, the output mix, before one is known)
     * when there are none yet, they were released, or [force] is set; applies the saved settings and
     * tells the view.
     */
    fun init(force: Boolean) {
        val on = isOn()
        if (force || isReleased || equalizer == null) {
            if (!isReleased) listOf(equalizer, bassBoost, virtualizer, presetReverb).forEach { it?.release() }
            val session = VolumeUtils.audioSessionId ?: 0
            equalizer = create { Equalizer(0, session) }
            bassBoost = create { BassBoost(0, session) }
            virtualizer = create { Virtualizer(0, session) }
            presetReverb = create { PresetReverb(0, session) }
            isReleased = false
            applySaved(on)
        }
        val context = CommonEnv.getContext()
        val custom = context.getString(R.string.video_custom)
        if (currentStyleName == null) currentStyleName = sharedPreferences.getString("style_name", custom)
        val eq = equalizer
        if (eq != null) {
            val styles = ArrayList<EqualizerStyleAdapter.StyleItem>()
            styles.add(EqualizerStyleAdapter.StyleItem(custom))
            for (i in 0 until eq.numberOfPresets) {
                styles.add(EqualizerStyleAdapter.StyleItem(eq.getPresetName(i.toShort())))
            }
            var selected = styles.indexOfFirst { it.styleName == currentStyleName }
            if (selected < 0) selected = 0
            styles[selected].selected = true
            view?.onEqualizerSetup(styles, selected)
        }
        view?.onBassSetUp()
        view?.onVirtualizerSetUp()
        view?.onPresetReverbSetUp(sharedPreferences.getInt("selected_reverb", 0))
    }

    private fun applySaved(on: Boolean) {
        val context = CommonEnv.getContext()
        try {
            equalizer?.let { eq ->
                eq.enabled = on
                val style = sharedPreferences.getString("style_name", null)
                val preset = (0 until eq.numberOfPresets).firstOrNull { eq.getPresetName(it.toShort()) == style }
                if (preset != null) eq.usePreset(preset.toShort()) else Logger2.setEqualizerModel(eq, context)
            }
            bassBoost?.let {
                it.enabled = on
                it.setStrength(sharedPreferences.getInt("bbslider", 0).toShort())
            }
            virtualizer?.let {
                it.enabled = on
                if (it.strengthSupported) it.setStrength(sharedPreferences.getInt("virslider", 0).toShort())
            }
            presetReverb?.let {
                val reverb = sharedPreferences.getInt("selected_reverb", 0)
                it.enabled = on && reverb != 0
                it.preset = reverb.toShort()
            }
        } catch (e: Exception) {
            Logger2.error("EqualizerPresenter", e.message, e)
        }
    }

    private fun <T> create(block: () -> T): T? = try {
        block()
    } catch (e: Throwable) {
        Logger2.error("EqualizerPresenter", e.message, e)
        null
    }
}
