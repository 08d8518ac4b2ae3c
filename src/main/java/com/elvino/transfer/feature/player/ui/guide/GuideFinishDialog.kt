package com.elvino.transfer.feature.player.ui.guide

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import app.install.StoreLauncher
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import com.player.ui.R
import kotlinx.android.synthetic.main.player_ui_dialog_common.*

/**
 * The last page of the player tutorial: "OK" closes it, "Rate us" opens the app's store page.
 * isRateUs tells the dismiss listener which way the user left.
 */
class GuideFinishDialog(private val activity: Activity, val from: String) :
    BaseDialog(activity, R.style.setting_dialog) {

    var isRateUs = false

    override fun getLayoutId(): Int = R.layout.player_ui_dialog_common

    override fun getWidth(): Int = context.resources.getDimensionPixelOffset(R.dimen.qb_px_260)

    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.setText(R.string.guide_finish_title)
        tvContent.setText(R.string.guide_finish_content)
        tvOK.setText(R.string.guide_finish_rate_us)
        tvOK.setOnClickListener {
            isRateUs = true
            StoreLauncher.openStorePage(activity, activity.packageName)
            dismiss()
        }
        tvCancel.setOnClickListener { dismiss() }
    }
}
