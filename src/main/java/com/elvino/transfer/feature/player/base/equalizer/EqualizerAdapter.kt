/*
 * Shows one vertical seek bar per equalizer band: each item's first value labels the band and its
 * second sets the bar's progress, with maxProgress as the shared upper bound. Every bar event is
 * forwarded to seekBarAdapterChangeListener with the row's adapter position, so the caller knows
 * which band moved. maxProgress is only read in convert, so it must be set before rows bind.
 */
package com.elvino.transfer.feature.player.base.equalizer

import android.graphics.Color
import android.util.Pair
import android.view.View
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.media.player.apollo.DrawableFactory
import com.elvino.transfer.feature.player.base.R
import com.elvino.transfer.feature.player.base.widget.verticalseekbar.VerticalSeekBar

class EqualizerAdapter : BaseQuickAdapter<Pair<String, Int>, EqualizerAdapter.Holder>(R.layout.player_item_equalizer) {

    var maxProgress = 0
    var seekBarAdapterChangeListener: SeekBarChangeCallback? = null

    override fun convert(holder: Holder?, item: Pair<String, Int>?) {
        if (holder != null) {
            holder.setText(R.id.tvHz, item!!.first)
            val seekBar = holder.seekBar
            // Max is set before progress so the stored value is not clamped to an older, smaller
            // max; with max 10, a progress of 15 would become 10.
            seekBar.max = maxProgress
            // Each bind attaches a new listener that replaces the old one, so a recycled holder
            // does not report for its previous item.
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // The position is read when the event fires, not at bind time, and can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    seekBarAdapterChangeListener?.onProgressChanged(
                        holder.adapterPosition,
                        seekBar,
                        progress,
                        fromUser
                    )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    seekBarAdapterChangeListener?.onStartTrackingTouch(
                        holder.adapterPosition,
                        seekBar
                    )
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    seekBarAdapterChangeListener?.onStopTrackingTouch(
                        holder.adapterPosition,
                        seekBar
                    )
                   }
            })
            // This is set after the listener is attached, so a changed value also reaches the
            // callback, with fromUser false.
            holder.seekBar.progress = item.second //设置进度
        }
    }

    class Holder(itemView: View) : BaseViewHolder(itemView) {

        val seekBar: VerticalSeekBar = itemView.findViewById(R.id.seekBar)

        /**
         * The track drawable is built once per holder and kept across rebinds.
         */
        init {
            val seekbarDrawable = DrawableFactory.createLayerDrawable(
                Color.parseColor("#DDDDDD"),
                0,
                0,
                0,
                ContextCompat.getColor(itemView.context, R.color.player_base_colorAccent),  // 设置进度条颜色
                0
            )
            seekBar.progressDrawable = seekbarDrawable
        }
    }

    interface SeekBarChangeCallback {
        fun onProgressChanged(position: Int, seekBar: SeekBar, progress: Int, fromUser: Boolean)

        fun onStartTrackingTouch(position: Int, seekBar: SeekBar)

        fun onStopTrackingTouch(position: Int, seekBar: SeekBar)
    }
}
