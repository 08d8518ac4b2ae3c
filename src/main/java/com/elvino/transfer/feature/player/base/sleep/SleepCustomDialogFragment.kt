/*
 * Lets the user pick hours and minutes on two wheels and starts the sleep timer with their sum.
 * initView fills hourList and minList and gives them to the wheels. The confirm listener maps each
 * wheel's selected index back into those lists to compute milliseconds. If the total is positive,
 * it starts SleepTimer, shows a toast and passes the time to timeSelectListener with true before
 * dismissing.
 */
package com.elvino.transfer.feature.player.base.sleep

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.common.core.lib.util.ext.dpToPx
import app.common.core.lib.util.ext.getScreenWidth
import app.media.player.apollo.ToastUtils
import com.elvino.transfer.feature.player.base.R
import com.elvino.transfer.feature.player.base.dialog.BaseChildDialogFragment
import com.elvino.transfer.feature.player.base.widget.WheelView
import app.common.core.lib.media.player.sleep.SleepTimer

class SleepCustomDialogFragment : BaseChildDialogFragment() {

    /**
     * Filled by initWheelView. It must be set before the confirm click indexes it by wheel
     * position.
     */
    lateinit var hourList: MutableList<String>
    lateinit var minList: MutableList<String>


    /**
     * Receives the chosen milliseconds and a flag, and this dialog always passes true.
     */
    var timeSelectListener: ((Long, Boolean) -> Unit)? =null

    private fun initWheelView() {
        hourList = mutableListOf()
        // Yields "00" to "03", so the hour wheel offers at most three hours.
        for (i in 0..3) {
            if (i < 10) {
                hourList.add("0$i")
            } else {
                hourList.add("" + i)
            }
        }
        requireView().findViewById<WheelView>(R.id.wvHour).let {
            it.setItems(hourList)
        }

        minList = mutableListOf()
        // Twelve entries, from "00" to "55" in steps of five.
        for (i in 0..55 step 5) {
            if (i < 10) {
                minList.add("0$i")
            } else {
                minList.add("" + i)
            }
        }

        requireView().findViewById<WheelView>(R.id.wvMin).let {
            it.setItems(minList)
        }

        // Index 1 is "05" in minList.
        requireView().findViewById<WheelView>(R.id.wvMin).setSeletion(1)

    }

    override fun getHeight(): Int {
        return if (isPortrait()) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId() = R.layout.dialog_sleep_custom

    override fun getWidth(): Int {
        return if (isPortrait())
            ViewGroup.LayoutParams.MATCH_PARENT
        else {
            // For example, a 1280 px wide screen at density 1.5 gives 640 px plus 20 dp converted
            // to pixels.
            if (requireContext().resources.displayMetrics.density <= 1.5) getScreenWidth(context) / 2 + dpToPx(context, 20f)
            else getScreenWidth(context) / 2
        }

    }

    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener(ButtonClickListener(0, this))
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(ButtonClickListener(1, this))
        requireView().findViewById<TextView>(R.id.tvConfim).setOnClickListener(ButtonClickListener(2, this))
    }

    override fun initView(bundle: Bundle?) {
        initWheelView()
    }


    /**
     * owner must be a SleepCustomDialogFragment, or the cast fails. Index 0 (title) and index 1
     * (back) only dismiss, and index 2 confirms.
     */
    class ButtonClickListener(private val index: Int, private val owner: Any) : View.OnClickListener {
        override fun onClick(v: View?) {
            val dialog = owner as SleepCustomDialogFragment
            when (index) {
                0 -> {
                    dialog.dismiss()
                }
                1 -> {
                    dialog.dismiss()
                }

                2 -> {

                    //一点确定
                    val selectHour = dialog.hourList[dialog.requireView().findViewById<WheelView>(R.id.wvHour).getSeletedIndex()].toInt() * 60 * 60 * 1000L
                    val selectMin = dialog.minList[dialog.requireView().findViewById<WheelView>(R.id.wvMin).getSeletedIndex()].toInt() * 60 * 1000L
                    val totalTime = selectHour + selectMin
                    // Choosing "00" and "00" gives zero, so no timer starts and the dialog stays
                    // open.
                    if (totalTime > 0) {
                        SleepTimer.start(totalTime)
                        ToastUtils.showResToast(R.string.player_ui_sleep_is_set)
                        dialog.timeSelectListener?.invoke(totalTime, true)
                        dialog.dismiss()
                    }

                }
            }


        }
    }
}
