package com.elvino.transfer.feature.player.base.equalizer

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.base.audio.EqualizerPresenter
import com.elvino.transfer.feature.player.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EqualizerDialogFragmentTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val prefs = activity.getSharedPreferences("equalizer", Context.MODE_PRIVATE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(): EqualizerDialogFragment {
        EqualizerPresenter.instance.isReleased = true
        val fragment = EqualizerDialogFragment.newInstance(false)
        fragment.show(activity.supportFragmentManager, "equalizer")
        idle()
        return fragment
    }

    private fun <T : View> EqualizerDialogFragment.find(id: Int): T = requireView().findViewById(id)

    @Test
    fun switchingTheEqualizerOnSavesItAndUnlocksThePanel() {
        val fragment = show()
        assertEquals("Off", fragment.find<TextView>(R.id.tvSwitch).text.toString())
        assertEquals(View.VISIBLE, fragment.find<View>(R.id.disableView).visibility)

        fragment.find<SwitchCompat>(R.id.switchEqualizer).performClick()
        idle()

        assertTrue(prefs.getBoolean("switch", false))
        assertEquals("On", fragment.find<TextView>(R.id.tvSwitch).text.toString())
        assertEquals(View.GONE, fragment.find<View>(R.id.disableView).visibility)
        assertTrue(EqualizerPresenter.instance.equalizer!!.enabled)
    }

    @Test
    fun stylesStartWithCustomAndOneSliderPerBand() {
        val fragment = show()
        val styles = fragment.find<RecyclerView>(R.id.rvStyle).adapter as EqualizerStyleAdapter
        assertEquals("Custom", styles.data[0].styleName)
        assertTrue(styles.data[0].selected)
        val bands = fragment.find<RecyclerView>(R.id.rvEqualizer).adapter!!.itemCount
        assertEquals(EqualizerPresenter.instance.equalizer!!.numberOfBands.toInt(), bands)
    }

    @Test
    fun movingABandSavesItsLevelAndTheSavedLevelIsAppliedNextTime() {
        val fragment = show()
        val band = fragment.find<RecyclerView>(R.id.rvEqualizer).adapter as EqualizerAdapter
        val seekBar = android.widget.SeekBar(activity).apply { max = band.maxProgress; progress = band.maxProgress }
        band.seekBarAdapterChangeListener!!.onStopTrackingTouch(1, seekBar)
        val top = EqualizerPresenter.instance.equalizer!!.bandLevelRange[1].toInt()
        assertEquals(top, prefs.getInt("slide2", 0))

        fragment.dismiss()
        idle()
        EqualizerPresenter.instance.isReleased = true
        EqualizerPresenter.instance.init(false)
        assertEquals(top, EqualizerPresenter.instance.equalizer!!.getBandLevel(1).toInt())
        assertNotNull(EqualizerPresenter.instance.equalizer)
        assertFalse(EqualizerPresenter.instance.isReleased)
    }
}
