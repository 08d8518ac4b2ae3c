package app.media.player.common

import android.content.DialogInterface
import com.elvino.transfer.feature.player.base.dialog.LoadingDialog

/**
 * Dismiss listener of the shared cast loading dialog: drops LoadingDialog.sDialog when that dialog
 * closes, then hands the dismiss on to [next] if one is given.
 */
class LoadingDismissListener(private val next: DialogInterface.OnDismissListener?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (LoadingDialog.sDialog === dialog) {
            LoadingDialog.sDialog = null
        }
        next?.onDismiss(dialog)
    }
}
