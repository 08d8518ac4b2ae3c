/*
 * Shows a help picture and a button that closes the dialog. If the caller enabled it through
 * setShowSubtitleSettingDialog before the click, the button first opens the full-screen subtitle
 * settings fragment for sessionTag. The fragment's offset and customization callbacks are wired to
 * SubtitleManager through two stateless objects.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import androidx.core.content.ContextCompat
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import app.activation.state.Logger2
import app.player.subtitle2.SubtitleManager
import com.bumptech.glide.Glide
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import com.elvino.transfer.feature.player.ui.model.SubtitleCustomization
import com.elvino.transfer.feature.player.ui.subtitle.ui.SubtitleSettingDialogFragment

/**
 * sessionTag defaults to an empty string and is used only to create the settings fragment.
 */
class SubtitleTranslateHelpDialog constructor(context: Context, private val sessionTag: String = "") : BaseDialog(context) {

    /**
     * False unless the setter is called, so the plain help dialog opened from
     * SubtitleTranslateDialog only closes.
     */
    private var isShowSubtitleSettingDialog = false

    override fun getWidth(): Int {
        return Logger2.dpToPx(context, 320.0f)
    }

    override fun getHeight(): Int {
        return Logger2.dpToPx(context, 335.0f)
    }

    public override fun getLayoutId(): Int {
        return R.layout.layout_subtitle_translate_help
    }

    @ColorInt
    public override fun getBackgroundColor(): Int {
        return Color.parseColor("#cc292929")
    }

    public override fun getBackgroundRoundRadius(): Int {
        return Logger2.dpToPx(context, 4.0f)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.gotItTv)!!.setTextColor(
            ContextCompat.getColor(context, R.color.player_ui_colorPrimary)
        )
        Glide.with(context)
            .load(R.drawable.icon_translate_help_top_pic)
            .into(findViewById<ImageView>(R.id.logoIv)!!)
        findViewById<TextView>(R.id.gotItTv)!!.setOnClickListener {
            showSubtitleSettingDialog()
            dismiss()
        }
    }

    /**
     * Returns this so it can be chained before show(), and it must run before the button is
     * clicked to take effect.
     */
    fun setShowSubtitleSettingDialog(show: Boolean): SubtitleTranslateHelpDialog {
        isShowSubtitleSettingDialog = show
        return this
    }

    /**
     * Does nothing unless the flag is set; otherwise it builds the fragment, attaches both
     * callbacks and shows it through Logger2.
     */
    private fun showSubtitleSettingDialog() {
        if (isShowSubtitleSettingDialog) {
            val subtitleSettingDialog = SubtitleSettingDialogFragment.create(sessionTag)
            subtitleSettingDialog.fullScreen = true
            subtitleSettingDialog.updateOffsetListener = updateOffsetListener
            subtitleSettingDialog.customizationListener = customizationListener

            Logger2.showFragment(subtitleSettingDialog, context)
        }
    }

    /**
     * Forwards a new offset to the current SubtitleManager controller, and the safe call skips it
     * when there is none.
     */
    private object updateOffsetListener: (Long) -> Unit {
        override fun invoke(offset: Long) {
            SubtitleManager.controller?.setTimeOffset(offset)
        }
    }

    /**
     * Passes each customization from the settings fragment straight to SubtitleManager.
     */
    private object customizationListener: (SubtitleCustomization) -> Unit {
        override fun invoke(customization: SubtitleCustomization) {
            SubtitleManager.applyCustomization(customization)
        }
    }

}
