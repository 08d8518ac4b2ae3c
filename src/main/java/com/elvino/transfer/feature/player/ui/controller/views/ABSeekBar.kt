package com.elvino.transfer.feature.player.ui.controller.views

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The player's progress bar. Its one SeekChangeListener hears when the user lets go of the
 * thumb (fromUser true), with the bar at the chosen progress.
 */
class ABSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    interface SeekChangeListener {
        fun onSeekChanged(bar: SeekBar, fromUser: Boolean)
    }

    fun setSeekChangeListener(listener: SeekChangeListener?) {
        setOnSeekBarChangeListener(if (listener == null) null else object : OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {
                listener.onSeekChanged(bar, true)
            }
        })
    }
}
