/*
 * Clears CastPlayer's dialog reference once that dialog is dismissed, so release() then finds
 * nothing.
 */
package app.player.model

import android.content.DialogInterface

class CastDialogDismissListener(private val castPlayer: CastPlayer) : DialogInterface.OnDismissListener {
    override fun onDismiss(dia: DialogInterface?) {
        castPlayer.dialog = null
    }
}
