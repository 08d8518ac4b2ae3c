/*
 * Shows a subtitle styling panel for one player session, where the user picks a text size on a
 * seek bar and a color from a grid of nine swatches. initView loads the current size and color,
 * either from shared preferences or from the session's video record. It then builds the grid and
 * seek bar from those values and attaches their listeners. Every color tap or bar movement goes
 * through callback(), which stores the values on the presenter's video info, persists it, and
 * passes a new SubtitleCustomization to customizationListener.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.media.player.apollo.DrawableFactory
import app.player.db.VideoDataUpdater
import app.player.controller.VideoPlayerPresenter
import app.player.subtitle2.SubtitleManager
import app.common.util.getIntPref
import app.common.util.prefs
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseChildDialogFragment
import com.elvino.transfer.feature.player.ui.model.SubtitleColor
import com.elvino.transfer.feature.player.ui.model.SubtitleCustomization
import com.elvino.transfer.feature.player.ui.ui.adapter.SubtitleColorAdapter
import kotlin.math.roundToInt

class SubtitleCustomizationDialogFragment : BaseChildDialogFragment() {

    companion object {
        /** The session tag selects the player presenter (read back from the arguments). */
        @JvmStatic
        fun newInstance(sessionTag: String) = SubtitleCustomizationDialogFragment().apply {
            arguments = Bundle().apply { putString("session_tag", sessionTag) }
        }
    }

    /**
     * Receives each size or color change from callback(); changes made while it is null are only
     * stored on the video info.
     */
    var customizationListener: ((SubtitleCustomization) -> Unit)? = null

    /**
     * Falls back to an empty tag when the argument is missing, so getOrCreate still gets a
     * non-null key.
     */
    private val sessionTag by lazy { requireArguments().getString("session_tag", "") }

    /**
     * The seek bar maps 0..max onto this 15..50 range, and a loaded size outside it is clamped in
     * initView.
     */
    private val maxTextSize = 50
    private val minTextSize = 15
    private var curTextSize = SubtitleManager.DEFAULT_TEXT_SIZE
    private var curColor = "#FFFFFF".toColorInt()

    /**
     * Shown six per row; the loaded color is highlighted only if it equals one of these ints
     * exactly.
     */
    private val colors = listOf(
        "#FFFFFF".toColorInt(), "#8E8E93".toColorInt(), "#FF3B30".toColorInt(),
        "#FF9500".toColorInt(), "#FFCC00".toColorInt(), "#4CD964".toColorInt(),
        "#5AC8FA".toColorInt(), "#007AFF".toColorInt(), "#5856D6".toColorInt()
    )

    private lateinit var subtitleColorAdapter: SubtitleColorAdapter

    override fun getLayoutId(): Int {
        return R.layout.player_ui_subtitle_customization
    }

    /**
     * Portrait gets a full-width panel half the screen tall, while landscape gets a half-width
     * panel at full height.
     */
    override fun getWidth(): Int {
        return if (isPortrait()) WindowManager.LayoutParams.MATCH_PARENT
        else Logger2.getScreenWidth(context) / 2
    }

    override fun getHeight(): Int {
        return if (isPortrait()) Logger2.getScreenHeight(context) / 2
        else WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun initView(savedInstanceState: Bundle?) {
        val playerPresenter = VideoPlayerPresenter.getOrCreate(sessionTag)
        // Defaults used when nothing is stored: size 20 and -1, the ARGB int for opaque white.
        val subtitleCustomization = SubtitleCustomization(20, -1)

        // Shared settings apply to every video unless turned off; then this video's own values are used
        if (TextUtils.isEmpty("key_is_subtitle_customization_all") ||
            prefs?.getBoolean("key_is_subtitle_customization_all", true) ?: true
        ) {
            subtitleCustomization.textSize =
                getIntPref("key_subtitle_text_size", subtitleCustomization.textSize)
            subtitleCustomization.color =
                getIntPref("key_subtitle_text_color", subtitleCustomization.color)
        } else {
            val videoInfo = playerPresenter.videoInfo
            // Zero on the video record means no per-video value was saved, so the default is kept.
            if (videoInfo.subtitleTextSize != 0) {
                subtitleCustomization.textSize = videoInfo.subtitleTextSize
            }
            if (videoInfo.subtitleColor != 0) {
                subtitleCustomization.color = videoInfo.subtitleColor
            }
        }

        this.curTextSize = subtitleCustomization.textSize
        this.curColor = subtitleCustomization.color

        val data = arrayListOf<SubtitleColor>()
        colors.forEach { color ->
            data.add(SubtitleColor(color, color == curColor))
        }

        subtitleColorAdapter = SubtitleColorAdapter(data)
        // Single selection: every flag is cleared, the tapped swatch is marked, and the whole grid
        // is redrawn before the color is applied. The event reports the 1-based swatch position.
        subtitleColorAdapter.setOnItemClickListener { adapter, view, position ->
            subtitleColorAdapter.data.forEach {
                it.isSelect = false
            }
            subtitleColorAdapter.data[position].isSelect = true
            subtitleColorAdapter.notifyDataSetChanged()

            curColor = subtitleColorAdapter.data[position].color

            callback()

            Logger2.createEvent("subtitle_action").apply {
                addParam("act", "customization")
                addParam("state", (position + 1).toString())
                send()
            }
        }

        requireView().findViewById<TextView>(R.id.tvMax).text = maxTextSize.toString()
        requireView().findViewById<TextView>(R.id.tvMin).text = minTextSize.toString()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(context, 6)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = subtitleColorAdapter

        // The size is clamped before the bar position is computed, so the progress stays within
        // 0..max.
        if (curTextSize < minTextSize) {
            curTextSize = minTextSize
        } else if (curTextSize > maxTextSize) {
            curTextSize = maxTextSize
        }

        requireView().findViewById<SeekBar>(R.id.seekBar).progressDrawable =
            DrawableFactory.createLayerDrawable(
                "#66FFFFFF".toColorInt(), 0, "#99FFFFFF".toColorInt(), 0, ContextCompat.getColor(
                    requireContext(), R.color.player_ui_colorAccent
                ), 0
            )
        requireView().findViewById<SeekBar>(R.id.seekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                // Logs once when the drag ends, with the final size, rather than on every step.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    Logger2.createEvent("subtitle_action").apply {
                        addParam("act", "customization")
                        addParam("state", curTextSize.toString())
                        send()
                    }
                }

                // With a max of 100, progress 50 gives 0.5 * 35 + 15 = 32.5, rounded to 33.
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Map the bar position linearly onto the text size range
                    curTextSize =
                        ((progress * 1f / seekBar!!.max) * (maxTextSize - minTextSize) + minTextSize).roundToInt()
                    callback()
                }

            })
        // This reverses the mapping in onProgressChanged, and toInt truncates. With a max of 100,
        // size 20 gives 5/35*100 = 14.28, which becomes 14 and maps back to 19.9, rounded to 20.
        // The listener is already attached here, so a changed progress fires onProgressChanged and
        // runs callback() with the loaded values.
        requireView().findViewById<SeekBar>(R.id.seekBar).progress =
            (((curTextSize * 1f - minTextSize) / (maxTextSize - minTextSize)) * requireView().findViewById<SeekBar>(
                R.id.seekBar
            ).max).toInt()
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Writes the size and color to the session's video info and queues a database update when that
     * info exists, then notifies the listener in either case.
     */
    private fun callback() {
        val presenter = VideoPlayerPresenter.getOrCreate(sessionTag)
        presenter.videoInfo?.let {
            it.subtitleTextSize = curTextSize
            it.subtitleColor = curColor
            VideoDataUpdater.launchVideoUpdate(it)
        }
        customizationListener?.invoke(
            SubtitleCustomization(curTextSize, curColor)
        )
    }

}
