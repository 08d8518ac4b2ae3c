package app.player.model

import com.elvino.transfer.feature.player.ui.ui.dialog.CastControllerDialog

class CastPlayer {
    var dialog: CastControllerDialog? = null

    /** Ends the cast session's controller sheet: dismisses it if shown and drops the reference. */
    fun release() {
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }

    companion object {
        /**
         * A single instance for the process, created under a lock on first access.
         */
        val instance: CastPlayer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CastPlayer() }
    }
}
