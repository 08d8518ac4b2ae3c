/*
 * Offers preset sleep-timer lengths, a turn-off option and a way into the custom picker. onClick
 * converts the 15, 30, 45 and 60 minute entries to milliseconds and starts SleepTimer.
 * MenuClickListener handles back, cancel and opening SleepCustomDialogFragment. Starting or
 * cancelling from this dialog reports to timeSelectListener with false as the flag, while the
 * custom picker reports with true.
 */
package com.elvino.transfer.feature.player.base.sleep

import skin.support.content.res.SkinCompatResources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.common.core.lib.util.ext.dpToPx
import app.common.core.lib.util.ext.showFragment
import app.media.player.apollo.DimenUtils
import app.media.player.apollo.ToastUtils
import com.elvino.transfer.feature.player.base.R
import com.elvino.transfer.feature.player.base.dialog.BaseChildDialogFragment
import app.common.core.lib.media.player.sleep.SleepTimer

class SleepDialogFragment : BaseChildDialogFragment(), View.OnClickListener {

    /**
     * Handed to the custom dialog when it opens, so the caller gets the result through this one
     * listener whichever dialog sets the time.
     */
    var timeSelectListener: ((Long, Boolean) -> Unit)?=null

    /**
     * 设置弹框大小
     */
    override fun getWidth(): Int {
        return if (isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT
        else if (requireContext().resources.displayMetrics.density <= 1.5) dpToPx(context, 280f) else dpToPx(context, 256f)
    }

    /**
     * 设置弹框大小
     */
    override fun getHeight(): Int {
        return if (isPortrait()) DimenUtils.dp(333) else ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId() = R.layout.dialog_sleep

    override fun initView(bundle: Bundle?) {
        // Shows "turn off" in the skin's primary color when no timer is running.
        if (!SleepTimer.isActive()) { //关闭颜色主题色
            requireView().findViewById<TextView>(R.id.tvTurnOff)?.setTextColor(SkinCompatResources.getColor(context, R.color.player_base_colorPrimary))
        }
        requireView().findViewById<ImageView>(R.id.ivBack)?.run {
            setOnClickListener(SleepDialogFragment.MenuClickListener(0, this@SleepDialogFragment))
        }
        requireView().findViewById<TextView>(R.id.tvTurnOff)?.run {
            setOnClickListener(SleepDialogFragment.MenuClickListener(1, this@SleepDialogFragment))
        }

        requireView().findViewById<TextView>(R.id.tvCustom)?.run {
            setOnClickListener(SleepDialogFragment.MenuClickListener(2, this@SleepDialogFragment))
        }

        requireView().findViewById<TextView>(R.id.tvMin15)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMin30)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMin45)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMin60)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvToEnd)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // For example, tvMin45 gives 45 × 60 × 1000 = 2,700,000 ms. Any other id gives 0.
        val totalTime = when (v?.id) {
            R.id.tvMin15 -> 15 * 60 * 1000L
            R.id.tvMin30 -> 30 * 60 * 1000L
            R.id.tvMin45 -> 45 * 60 * 1000L
            R.id.tvMin60 -> 60 * 60 * 1000L
            else -> 0L
        }
        // A zero total starts nothing and leaves the dialog open.
        if (totalTime > 0) {
            SleepTimer.start(totalTime)
            ToastUtils.showResToast(R.string.player_ui_sleep_is_set)
            timeSelectListener?.invoke(totalTime, false)
            dismiss()
        }
    }

    /**
     * owner must be a SleepDialogFragment. Index 0 is back, 1 turns the timer off and 2 opens the
     * custom picker.
     */
    internal class MenuClickListener(private val index: Int, private val owner: Any) : View.OnClickListener {
        override fun onClick(v: View?) {
            val dialog = owner as SleepDialogFragment
            when (index) {
                0 -> {
                    dialog.dismiss()
                }
                1 -> {
                    // Cancelling reports 0 ms, with false, through the same listener used for
                    // starts.
                    SleepTimer.cancel()
                    dialog.timeSelectListener?.invoke(0L, false)
                    dialog.dismiss()
                }

                2 -> {
                    // fullScreen and the listener are copied before this dialog dismisses itself.
                    // The custom dialog then uses the same display mode and reports to the same
                    // caller.
                    SleepCustomDialogFragment().also {

                        it.fullScreen = dialog.fullScreen
                        it.timeSelectListener = dialog.timeSelectListener
                    }.showFragment(dialog.requireContext())
                    dialog.dismiss()
                }
            }
        }
    }
}
