/*
 * Handles the two buttons of PlayErrorDialog, chosen by index: each one closes the dialog and logs
 * a playback_error event for the chosen action.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.view.View
import app.stats.event.EventBuilder
import app.activation.state.Logger2

// type 0 = R.id.tvGotIt
// type 1 = R.id.tvFeedback
class PlayErrorClickListener(
    private val index: Int,
    private val target: Any,
) : View.OnClickListener {
    /**
     * target must be a PlayErrorDialog or the cast throws; any index other than 0 or 1 does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                (target as PlayErrorDialog).dismiss()
                Logger2.analytics<EventBuilder>("playback_error").apply {
                    param("act", "gotit")
                }.send()
            }
            1 -> {
                (target as PlayErrorDialog).apply {
                    // Set before dismiss so the dialog's dismiss listener skips cancelListener;
                    // feedbackListener then runs after the dialog has closed.
                    isGofeedback = true
                    dismiss()
                    feedbackListener.invoke()
                }
                Logger2.analytics<EventBuilder>("playback_error").apply {
                    param("act", "feedback")
                }.send()
            }
        }
    }
}
