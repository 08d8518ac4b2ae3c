package app.media.player.common

import android.content.DialogInterface

/** Cancel listener of the cast loading dialog: runs [onCancel] when the user cancels it. */
class LoadingCancelListener(private val onCancel: () -> Unit) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        onCancel()
    }
}
