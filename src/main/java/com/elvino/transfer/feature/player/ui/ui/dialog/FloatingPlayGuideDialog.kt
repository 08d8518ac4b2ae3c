/*
 * Dialog introducing floating playback. Its positive button either switches the feature on
 * directly when overlay drawing is already allowed, or opens FloatAuthorizationDialog with source
 * "guide" to ask for the permission. The result reaches the caller through resultCallback: true on
 * the direct path, or whatever the authorization dialog's listener reports. Both buttons log a
 * "float_play_guide" event and dismiss, and show logs the show event and starts playback if the
 * presenter is ready. A presenter that is not ready is released on the direct path and on the
 * negative button.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.activation.state.Logger2
import app.player.controller.PlayerControls
import app.player.permission.AuthResultListener
import app.player.permission.OverlayPermission
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog

/**
 * mPresent is kept as a property so the click handlers and show can reach it; when resultCallback
 * is null, results are dropped.
 */
class FloatingPlayGuideDialog @JvmOverloads constructor(context: Context, mPresent: PlayerControls?, var resultCallback: ((Boolean) -> Unit)?=null) : BaseDialog(context) {
    var mContext: Context = context
    var mPresent: PlayerControls? = mPresent
    override fun getLayoutId(): Int {
        return R.layout.player_dialog_guide
    }

    /**
     * 280 dp in portrait and 350 dp in any other orientation, converted to pixels.
     */
    override fun getWidth(): Int {
        return Logger2.dpToPx(context, if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 280f else 350f)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        val ivTop = findViewById<ImageView>(R.id.ivTop)!!
        ivTop.setImageResource(R.drawable.img_floating_play)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)!!
        tvTitle.text = context.getString(R.string.floating_play)
        val tvContent = findViewById<TextView>(R.id.tvContent)!!
        tvContent.text = context.getString(R.string.floating_play_dialog_tips)
        val tvPositive = findViewById<TextView>(R.id.tvPositive)!!
        tvPositive.text = context.getString(R.string.try_it)
        val tvNegative = findViewById<TextView>(R.id.tvNegative)!!
        tvNegative.text = context.getString(R.string.dialog_later)
        val tvNeg = findViewById<TextView>(R.id.tvNegative)!!
        tvNeg.setTextColor(context.resources.getColor(R.color.dialog_guide_txt))
        findViewById<TextView>(R.id.tvPositive)!!.setOnClickListener {
            // With the permission already granted, the setting is stored and a setting_action
            // event records the switch from off to on.
            if (OverlayPermission.canDrawOverlays(mContext)) {
                Logger2.putBoolean("sw_floting_play", true)
                val settingEvent = Logger2.startEvent("setting_action")
                settingEvent.put("object", "float_play")
                settingEvent.put("old", "off")
                settingEvent.put("new", "on")
                settingEvent.send()
                // Released only on this branch; on the other, the presenter goes to
                // FloatAuthorizationDialog, whose cancel path does its own release.
                if (mPresent?.isReady()==false) {
                    mPresent?.release()
                }
                resultCallback?.invoke(true)
            } else {
                // The anonymous listener forwards the authorization result to resultCallback, so
                // false arrives when the user cancels there.
                FloatAuthorizationDialog(mContext ,mPresent, object :AuthResultListener{
                    override fun onResult(result: Boolean) {
                        resultCallback?.invoke(result)
                    }
                }, "guide").show()
            }
            val event = Logger2.startEvent("float_play_guide")
            event.put("act", "ok")
            event.send()
            // The guide closes right after showing the authorization dialog, which stays open on
            // its own.
            dismiss()
        }

        findViewById<TextView>(R.id.tvNegative)!!.setOnClickListener {
            val event = Logger2.startEvent("float_play_guide")
            event.put("act", "cancel")
            event.send()
            // The negative button releases a not-ready presenter but never invokes resultCallback.
            if (mPresent?.isReady()==false) {
                mPresent?.release()
            }
            dismiss()
        }
    }

    override fun show() {
        super.show()
        val event = Logger2.startEvent("float_play_guide")
        event.put("act", "show")
        event.send()
        // Playback starts only for a presenter that exists and is ready.
        if (mPresent?.isReady()==true) {
            mPresent?.play()
        }
    }
}
