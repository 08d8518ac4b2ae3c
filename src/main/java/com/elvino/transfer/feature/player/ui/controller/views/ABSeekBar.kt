package com.elvino.transfer.feature.player.ui.controller.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The player's progress bar. Its one SeekChangeListener hears when the user takes the thumb
 * (onSeekStart) and when they let go of it (fromUser true), with the bar at the chosen progress.
 */
class ABSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    interface SeekChangeListener {
        fun onSeekChanged(bar: SeekBar, fromUser: Boolean)
        fun onSeekStart()
    }

    /** The A-B repeat range in ms while A-B repeat is on, else null; it is marked over the track. */
    private var abRange: IntRange? = null
    private val abPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xCCFFC107.toInt() }

    fun enterABRepeatMode(start: Int, end: Int) {
        abRange = start..end
        invalidate()
    }

    fun exitABRepeatMode() {
        abRange = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val range = abRange ?: return
        if (max <= 0) return
        val track = width - paddingLeft - paddingRight
        val left = paddingLeft + track * range.first.toFloat() / max
        val right = paddingLeft + track * range.last.toFloat() / max
        val centerY = height / 2f
        canvas.drawRect(left, centerY - 3f, right, centerY + 3f, abPaint)
    }

    fun setSeekChangeListener(listener: SeekChangeListener?) {
        setOnSeekBarChangeListener(if (listener == null) null else object : OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(bar: SeekBar) = listener.onSeekStart()

            override fun onStopTrackingTouch(bar: SeekBar) {
                listener.onSeekChanged(bar, true)
            }
        })
    }
}
