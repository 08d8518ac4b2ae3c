/*
 * A confirmation dialog of fixed width that touches outside it cannot close. BaseDialog supplies
 * the layout, width and height from the overrides. initView then reads the title, message, button
 * labels and click callbacks from the constructor properties.
 */
package com.elvino.transfer.feature.player.ui.utils

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import kotlinx.android.synthetic.main.player_ui_dialog_common.*

class PlayerUICommonDialog(
    context: Context,
    var title: String? = null,
    var content: String? = null,
    var leftText: String? = null,
    var rightText: String? = null,
    var onLeftClickListener: (() -> Unit)? = null,
    var onRightClickListener: (() -> Unit)? = null
) : BaseDialog(context, R.style.setting_dialog) {

    override fun getLayoutId(): Int = R.layout.player_ui_dialog_common

    override fun getWidth(): Int = context.resources.getDimensionPixelOffset(R.dimen.qb_px_260)

    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun initView(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        tvTitle.text = title
        tvContent.text = content
        // A null or empty label leaves the button text from the layout in place.
        if (!TextUtils.isEmpty(leftText)) tvCancel.text = leftText
        if (!TextUtils.isEmpty(rightText)) tvOK.text = rightText
        // The right button (tvOK) and the left button (tvCancel) each run their optional callback
        // and then dismiss the dialog, so a null callback just closes it.
        tvOK.setOnClickListener {
            onRightClickListener?.invoke()
            dismiss()
        }
        tvCancel.setOnClickListener {
            onLeftClickListener?.invoke()
            dismiss()
        }
    }
}
