/*
 * Dialog asking the user to grant the floating-window (overlay) permission, with body text chosen
 * by the source tag in from. Both buttons are handled by FloatAuthorizationClickListener, which
 * reads mContext, from, mPlayerPresenter and iFloatPermission back from this instance and calls
 * neverRemind before dismissing. show logs an "auth_float" show event and starts playback when the
 * presenter is ready. mContext keeps the constructor's context so the listener can cast it to an
 * Activity.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatCheckBox
import app.activation.state.Logger2
import app.player.controller.PlayerControls
import app.player.permission.AuthResultListener
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog

class FloatAuthorizationDialog @JvmOverloads constructor(
    context: Context, var mPlayerPresenter: PlayerControls? = null,
    var iFloatPermission: AuthResultListener? = null, var from: String = ""
) : BaseDialog(context) {
    var mContext: Context = context
    override fun getLayoutId(): Int = R.layout.dialog_float_permission
    /**
     * Width is 280 dp in portrait and 350 dp in any other orientation, converted to pixels.
     */
    override fun getWidth(): Int = Logger2.dpToPx(context, if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 280f else 350f)

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun initView(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)!!
        tvTitle.text = context.getString(R.string.authorization)
        // Only the sources "youtube" and "youtube_share" get their own body text; any other tag,
        // including the default "", gets the generic text.
        if (from == "youtube" || from == "youtube_share") {
            val tvContent = findViewById<TextView>(R.id.tvContent)!!
            tvContent.text = context.getString(R.string.youtube_using_float)
        } else {
            val tvContent = findViewById<TextView>(R.id.tvContent)!!
            tvContent.text = context.getString(R.string.using_float)
        }

        val checkBox = findViewById<AppCompatCheckBox>(R.id.checkBox)!!
        // The checkbox is hidden, yet neverRemind still reads and stores its checked state.
        checkBox.visibility = View.GONE
        val tvPositive = findViewById<TextView>(R.id.tvPositive)!!
        tvPositive.text = context.getString(R.string.video_operate)
        val tvNegative = findViewById<TextView>(R.id.tvNegative)!!
        tvNegative.text = context.getString(R.string.video_cancel)
        val tvNeg = findViewById<TextView>(R.id.tvNegative)!!
        tvNeg.setTextColor(context.resources.getColor(R.color.dialog_guide_txt))
        // Action 0 is the positive button and action 1 the negative one, matching the branches in
        // FloatAuthorizationClickListener.
        findViewById<TextView>(R.id.tvPositive)!!.setOnClickListener(FloatAuthorizationClickListener(action = 0, dialog = this))
        findViewById<TextView>(R.id.tvNegative)!!.setOnClickListener(FloatAuthorizationClickListener(action = 1, dialog = this))

    }

    override fun show() {
        super.show()
        val event = Logger2.startEvent("auth_float")
        event.put("from", from)
        event.put("act", "show")
        event.send()
        // Playback starts only for a presenter that exists and is ready.
        if (mPlayerPresenter?.isReady() == true) {
            mPlayerPresenter?.play()
        }
    }

    fun neverRemind() {
        // Called from both button branches before dismiss; the !! throws if the layout has no
        // checkBox view.
        val checkBox = findViewById<AppCompatCheckBox>(R.id.checkBox)!!
        Logger2.putBoolean("never_remind_dialog", checkBox.isChecked)
    }

    override fun getBackgroundColor(): Int = 0
}
