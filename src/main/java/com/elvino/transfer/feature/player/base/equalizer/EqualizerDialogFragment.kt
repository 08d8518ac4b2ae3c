/*
 * Shows an equalizer panel with per-band sliders, style presets, bass boost, virtualizer and a
 * reverb picker, and forwards each change to the audio effects held by the shared
 * EqualizerPresenter. Each control is built in its EqualizerView callback (onEqualizerSetup,
 * onBassSetUp, onVirtualizerSetUp, onPresetReverbSetUp). Each one also saves its value to the
 * "equalizer" preferences file. Band sliders work on an offset scale: minEQLevel is subtracted
 * when a level is shown and added back when it is applied, so onEqualizerSetup must set it before
 * any band is drawn or moved. The hasChanged flag gathers edits so that dismiss reports at most
 * one analytics event.
 */
package com.elvino.transfer.feature.player.base.equalizer

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.base.audio.EqualizerPresenter
import app.base.audio.EqualizerView
import app.media.player.apollo.CountEventTracker
import app.media.player.apollo.DrawableFactory
import app.common.CommonEnv
import app.module.core.framework.base.delegate.LazyUtil
import com.elvino.transfer.feature.player.base.R
import com.elvino.transfer.feature.player.base.dialog.BaseChildDialogFragment
import com.elvino.transfer.feature.player.base.widget.VideoCatchGridLayout
import com.elvino.transfer.feature.player.base.widget.VideoCatchLinearLayout
import skin.support.content.res.SkinCompatResources
import kotlinx.android.synthetic.main.dialog_equalizer.*

class EqualizerDialogFragment : BaseChildDialogFragment(), EqualizerView,
    EqualizerAdapter.SeekBarChangeCallback {

    companion object {
        const val VIDEO_TO_AUDIO = "video_to_audio"

        /**
         * Passes the flag through the fragment arguments; videoToAudio reads it back lazily with
         * requireArguments, so building the fragment another way makes that read throw.
         */
        @JvmStatic
        fun newInstance(videoToAudio: Boolean): EqualizerDialogFragment {
            val fragment = EqualizerDialogFragment()
            val args = Bundle()
            args.putBoolean(VIDEO_TO_AUDIO, videoToAudio)
            fragment.arguments = args
            return fragment
        }
    }

    private val videoToAudio by LazyUtil.create { requireArguments().getBoolean(VIDEO_TO_AUDIO) }


    // Picks the analytics source: full screen gives "audio_play" or "video_play" by videoToAudio,
    // and any other mode gives "music_play".
    private val analyticsFrom
        get() = if (fullScreen) {
            if (videoToAudio) "audio_play" else "video_play"
        } else "music_play"

    override fun getLayoutId() = R.layout.dialog_equalizer

    private lateinit var mEqualizerAdapter: EqualizerAdapter
    private lateinit var mEqualizerStyleAdapter: EqualizerStyleAdapter
    // Mode 0 is the private mode, and this file stores slider values, the style name and the
    // reverb index. The on/off switch is stored through the presenter's own preferences instead.
    private val mSharedPreferences = CommonEnv.getContext().getSharedPreferences("equalizer", 0)

    private val presetReverb = CommonEnv.getContext().resources.getStringArray(R.array.player_reverb)
    private var mEqualizerStyles: MutableList<EqualizerStyleAdapter.StyleItem> = ArrayList()
    private var mPresenter: EqualizerPresenter = EqualizerPresenter.instance

    private var hasChanged = false

    private var reverbDialog: ReverbDialog? = null

    // Rebuilds the band list from the live Equalizer. getCenterFreq returns milliHertz, so 60000
    // becomes the label "60Hz". Level -1500 with minEQLevel -1500 becomes progress 0. Nothing
    // happens while the presenter has no equalizer.
    private fun refreshEqualizer() {
        val equalizer = mPresenter.equalizer ?: return
        bands = equalizer.numberOfBands
        val list = ArrayList<Pair<String, Int>>()
        for (i in 0 until bands) {
            list.add(
                Pair(
                    "${mPresenter.equalizer!!.getCenterFreq(i.toShort()) / 1000}Hz",
                    mPresenter.equalizer!!.getBandLevel(i.toShort()) - minEQLevel
                )
            )
        }
        // Uses a grid with one column per band, so every band sits in one row.
        rvEqualizer.layoutManager = VideoCatchGridLayout(context, list.size)
        mEqualizerAdapter.setNewData(list)
    }

    // Off leaves the panel at 20% opacity and shows disableView over it; on restores full opacity
    // and hides the overlay.
    private fun setDisableViewStatus(isOn: Boolean) {
        if (isOn) {
            clPanel.alpha = 1f
            disableView.visibility = View.GONE
        } else {
            clPanel.alpha = 0.2f
            disableView.visibility = View.VISIBLE
        }
    }

    override fun getHeight() = if (isPortrait()) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT

    // In landscape the dialog takes half the window, plus 20dp on screens of density 1.5 or less.
    // For example, 1280px at density 1.5 gives 640 + 30 = 670px.
    override fun getWidth() = if (isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else {
        if (requireContext().resources.displayMetrics.density <= 1.5)
            Logger2.windowWidth(context) / 2 + Logger2.dp2pxInt(context, 20f)
        else Logger2.windowWidth(context) / 2
    }

    override fun initEvent() {
        ivBack.setOnClickListener { dismissAllowingStateLoss() }
        switchEqualizer.setOnCheckedChangeListener { compoundButton, isChecked ->
            // Persist the switch state and toggle every audio effect
            mPresenter.sharedPreferences.edit().putBoolean("switch", isChecked).apply()
            // Each effect may be null and is skipped then. An exception from any effect is logged,
            // and the UI still updates below.
            try {
                mPresenter.equalizer?.setEnabled(isChecked)
                mPresenter.bassBoost?.setEnabled(isChecked)
                mPresenter.virtualizer?.setEnabled(isChecked)
                mPresenter.presetReverb?.setEnabled(isChecked)
                Logger2.info("EqualizerPresenter", "isOn:$isChecked")
            } catch (e: Exception) {
                Logger2.error("EqualizerPresenter", e.message, e)
            }

            // Analytics state "1" means switched on and "2" switched off; dismiss uses "3" for
            // "edited".
            val newState = if (isChecked) {
                tvSwitch.text = requireContext().getString(R.string.video_on)
                "1"
            } else {
                tvSwitch.text = requireContext().getString(R.string.video_off)
                "2"
            }
            Logger2.newEvent("play_action").addParams("type", "video").addParams("from", analyticsFrom)
                .addParams("act", "equalizer").addParams("state", newState).report()

            setDisableViewStatus(isChecked)
        }
    }

    // Read from the live Equalizer by refreshEqualizer; used only for the loop count there.
    private var bands: Short = 0
    // Lowest band level from bandLevelRange, set in onEqualizerSetup. It maps levels to 0-based
    // slider progress and back.
    private var minEQLevel: Short = 0
    override fun initView(savedInstanceState: Bundle?) {
        mPresenter.view = this
        // Registers this fragment as the presenter's view before init so the setup callbacks can
        // reach it. Both dismiss paths clear it again.
        mPresenter.init(false)
        switchEqualizer.isChecked = mPresenter.isOn()
        setDisableViewStatus(mPresenter.isOn())
        tvSwitch.text = if (mPresenter.isOn()) requireContext().getString(R.string.video_on)
        else requireContext().getString(R.string.video_off)
         // In landscape the bass and virtualizer sliders get a 2dp end gap and their labels a 12dp
         // start gap. Left and right swap under RTL so the gaps stay on the logical sides.
         if (!isPortrait()) {
             run {
                 seekBarBassBooster.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                     if (Logger2.isRtl(requireContext())) leftMargin = Logger2.dp2pxInt(context, 2f)
                     else rightMargin = Logger2.dp2pxInt(context, 2f)
                 }
                 tvBassBooster.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                     if (Logger2.isRtl(requireContext())) rightMargin = Logger2.dp2pxInt(context, 12f)
                     else leftMargin = Logger2.dp2pxInt(context, 12f)
                 }
             }

             run {
                 seekVirtualizer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                     if (Logger2.isRtl(requireContext())) leftMargin = Logger2.dp2pxInt(context, 2f)
                     else rightMargin = Logger2.dp2pxInt(context, 2f)
                 }
                 tvVirtualizer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                     if (Logger2.isRtl(requireContext())) rightMargin = Logger2.dp2pxInt(context, 12f)
                     else leftMargin = Logger2.dp2pxInt(context, 12f)
                 }
             }
         }

        seekBarBassBooster.progressDrawable=
            DrawableFactory.createLayerDrawable(Color.parseColor("#DDDDDD"), 0, 0, 0, SkinCompatResources.getColor(context, R.color.player_base_colorAccent), 0)
        seekVirtualizer.progressDrawable=
            DrawableFactory.createLayerDrawable(Color.parseColor("#DDDDDD"), 0, 0, 0, SkinCompatResources.getColor(context, R.color.player_base_colorAccent), 0)
    }

    // Bass strength runs 0..1000. The saved value is applied to the effect at once, so the effect
    // matches the slider before any touch.
    override fun onBassSetUp() {
        seekBarBassBooster.max = 1000
        val savedVolume = mSharedPreferences.getInt("bbslider", 0)
        seekBarBassBooster.progress = savedVolume
        mPresenter.bassBoost?.setStrength(savedVolume.toShort())
        seekBarBassBooster.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Applies strength live on every progress step. Errors are swallowed so a failing
            // effect does not crash while dragging.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                try {
                    mPresenter.bassBoost?.setStrength(progress.toShort())
                } catch (e: Exception) {
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Persists only when the drag ends, to avoid a write per progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mSharedPreferences.edit().putInt("bbslider", seekBar.progress).apply()
                hasChanged = true
            }
        })
    }

    override fun onVirtualizerSetUp() {
        seekVirtualizer.max = 1000
        val savedVolume = mSharedPreferences.getInt("virslider", 0)
        seekVirtualizer.progress = savedVolume

        seekVirtualizer.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                try {
                    // Strength is set only when the virtualizer reports strength support;
                    // otherwise the slider moves without effect.
                    if (mPresenter.virtualizer?.strengthSupported == true) mPresenter.virtualizer?.setStrength(
                        progress.toShort()
                    )
                } catch (e: Exception) {
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                hasChanged = true
                mSharedPreferences.edit().putInt("virslider", seekBar.progress).apply()
            }
        })
    }

    override fun onEqualizerSetup(equalizerStyles: MutableList<EqualizerStyleAdapter.StyleItem>, selected: Int) {
        mEqualizerStyles = equalizerStyles
        mEqualizerAdapter = EqualizerAdapter()
        rvEqualizer.adapter = mEqualizerAdapter

        // The slider max is the full level span, and the lower bound is kept in minEQLevel. For
        // example, range [-1500, 1500] gives max 3000 and minEQLevel -1500.
        mEqualizerAdapter.maxProgress = (mPresenter.equalizer!!.bandLevelRange[1] - mPresenter.equalizer!!
            .bandLevelRange[0].also { minEQLevel = it })

        val layoutManager = VideoCatchLinearLayout(context).apply { orientation = RecyclerView.HORIZONTAL }
        rvStyle.layoutManager = layoutManager

        mEqualizerStyleAdapter = EqualizerStyleAdapter()
        rvStyle.adapter = mEqualizerStyleAdapter

        // Scrolls the style row so the saved selection is visible on open.
        layoutManager.scrollToPositionWithOffset(selected, 0)
        refreshEqualizer()

        mEqualizerStyleAdapter.setNewData(mEqualizerStyles)
        // Marks only the tapped style as selected and saves its name. Position 0 goes to
        // Logger2.setEqualizerModel; any other position n uses system preset n-1, so position 3
        // loads preset 2. The band sliders are then redrawn from the new levels.
        mEqualizerStyleAdapter.setOnItemClickListener { _, _, position ->
            hasChanged = true
            for (i in mEqualizerStyles.indices) {
                if (i != position) {
                    mEqualizerStyles[i].selected = false
                }
            }
            mEqualizerStyles[position].selected = true
            mPresenter.currentStyleName = mEqualizerStyles[position].styleName
            mSharedPreferences.edit().putString("style_name", mEqualizerStyles[position].styleName).apply()

            if (position == 0) {
                mPresenter.equalizer?.run {
                    Logger2.setEqualizerModel(this, requireContext())
                }
            } else {
                mPresenter.equalizer?.usePreset((position - 1).toShort())
            }
            mEqualizerStyleAdapter.notifyDataSetChanged()
            refreshEqualizer()
        }

        mEqualizerAdapter.seekBarAdapterChangeListener = this@EqualizerDialogFragment
    }

    // Live band change: progress 1800 with minEQLevel -1500 sets level 300. Errors are ignored so
    // dragging continues.
    override fun onProgressChanged(position: Int, seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        try {
            mPresenter.equalizer?.setBandLevel(position.toShort(), (progress + minEQLevel).toShort())
        } catch (e: Exception) {
        }
    }

    override fun onStartTrackingTouch(position: Int, seekBar: SeekBar) {
    }

    // Moving a band by hand turns the style into the custom one. The selection flags follow it,
    // and the row scrolls to its start. This is done only when the style is not already custom.
    override fun onStopTrackingTouch(position: Int, seekBar: SeekBar) {
        hasChanged = true

        if (mPresenter.currentStyleName != requireContext().getString(R.string.video_custom)) {
            mPresenter.currentStyleName = requireContext().getString(R.string.video_custom)
            mSharedPreferences.edit().putString("style_name", requireContext().getString(R.string.video_custom))
                .apply()

            for (style in mEqualizerStyles) {
                style.selected = style.styleName == mPresenter.currentStyleName
            }
            mEqualizerStyleAdapter.notifyDataSetChanged()
            rvStyle.scrollToPosition(0)
        }

        // Applies the final level once more and persists it. Bands 0..4 map to keys
        // slide1..slide5, and higher bands are applied but not saved.
        val progress = seekBar!!.progress + minEQLevel
        try {
            mPresenter.equalizer?.setBandLevel(position.toShort(), progress.toShort())
        } catch (e: Exception) {
        }
        when (position) {
            0 -> mSharedPreferences.edit().putInt("slide1", progress).apply()
            1 -> mSharedPreferences.edit().putInt("slide2", progress).apply()
            2 -> mSharedPreferences.edit().putInt("slide3", progress).apply()
            3 -> mSharedPreferences.edit().putInt("slide4", progress).apply()
            4 -> mSharedPreferences.edit().putInt("slide5", progress).apply()
        }
    }

    // The label shows the starting preset name, and each tap builds a fresh ReverbDialog anchored
    // to llSpinner.
    override fun onPresetReverbSetUp(initPreset: Int) {
        tvSpinner.text = presetReverb[initPreset]
        llSpinner.setOnClickListener {
            reverbDialog = ReverbDialog(requireContext(), llSpinner, presetReverb, fullScreen)
            // Index 0 turns reverb off; any other index turns it on and uses that index as the
            // preset number.
            reverbDialog!!.onItemClickListener = {
                hasChanged = true
                tvSpinner.text = presetReverb[it]
                mPresenter.presetReverb?.setEnabled(it != 0)
                mPresenter.presetReverb?.preset = it.toShort()
                mSharedPreferences.edit().putInt("selected_reverb", it).apply()
            }
            reverbDialog!!.show()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Closes the reverb picker before the layout changes, since it is anchored to a view of
        // the old layout.
        reverbDialog?.dismiss()
        super.onConfigurationChanged(newConfig)
    }


    // Reports one "edited" event if anything changed, then clears hasChanged so a repeated dismiss
    // does not report again.
    override fun dismiss() {
        super.dismiss()
        mPresenter.view = null

        if(hasChanged){
            CountEventTracker.track("equalizer_count")
            Logger2.newEvent("play_action").addParams("type", "video").addParams("from", analyticsFrom)
                .addParams("act", "equalizer").addParams("state", "3").report()

            hasChanged = false
        }
    }
   // Also clears the presenter's view here, because a dialog closed by back or outside touch may
   // not go through dismiss().
   override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
       mPresenter.view = null
    }
}
