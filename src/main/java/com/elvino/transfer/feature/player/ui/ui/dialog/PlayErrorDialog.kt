/*
 * Shows the playback error dialog, logs its impression and attaches a PlayErrorClickListener to
 * each of its two buttons. Every dismissal calls cancelListener unless the feedback button has set
 * isGofeedback first. So when a button closes the dialog, exactly one of cancelListener or
 * feedbackListener runs.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import app.stats.event.EventBuilder
import app.activation.state.Logger2
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog

class PlayErrorDialog(
        context: Context,
        var cancelListener: () -> Unit,
        var feedbackListener: () -> Unit
) : BaseDialog(context) {

    /**
     * Never reset once true, so any later dismissal of the same instance also skips
     * cancelListener.
     */
    var isGofeedback = false

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.qb_px_310)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_play_error
    }

    override fun initView(savedInstanceState: Bundle?) {
        Logger2.analytics<EventBuilder>("playback_error").apply {
            param("act", "imp")
        }.send()
        findViewById<TextView>(R.id.tvGotIt)!!.setOnClickListener(PlayErrorClickListener(0, this))
        findViewById<TextView>(R.id.tvFeedback)!!.setOnClickListener(PlayErrorClickListener(1, this))
        setOnDismissListener {
            if (!isGofeedback) {
                cancelListener.invoke()
            }
        }
    }
}
