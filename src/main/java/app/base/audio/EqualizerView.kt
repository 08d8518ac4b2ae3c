package app.base.audio

import com.elvino.transfer.feature.player.base.equalizer.EqualizerStyleAdapter

/** What EqualizerPresenter tells the equalizer screen once each effect is set up. */
interface EqualizerView {
    fun onEqualizerSetup(equalizerStyles: MutableList<EqualizerStyleAdapter.StyleItem>, selected: Int)

    fun onBassSetUp()

    fun onVirtualizerSetUp()

    fun onPresetReverbSetUp(initPreset: Int)
}
