/*
 * Builds the dialog for a bottom-sheet dialog fragment. A non-null getCustomDialog is used as is.
 * Otherwise a DialogForFragment is built on the host activity, with its width, height, colour,
 * corner radius and dialog-manager flag all calling back into this fragment.
 */
package com.elvino.transfer.feature.player.base.dialog

import android.app.Dialog
import android.os.Bundle

abstract class BaseBottomDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mDialog = getCustomDialog()
        if (mDialog == null) {
            val activity = requireActivity()
            mDialog = object : BaseBottomDialog.DialogForFragment(activity) {
                override fun getWidth(): Int = this@BaseBottomDialogFragment.getWidth()
                override fun getHeight(): Int = this@BaseBottomDialogFragment.getHeight()
                override fun getBackgroundColor(): Int = this@BaseBottomDialogFragment.getBackgroundColor()
                override fun getBackgroundRoundRadius(): Int = this@BaseBottomDialogFragment.getBackgroundRoundRadius()
                override val needAddToDialogManager: Boolean
                    get() = this@BaseBottomDialogFragment.getNeedAddToDialogManager()
            }
        }
        // Stored in mDialog before returning, so the fragment keeps the instance it shows.
        return mDialog!!
    }

}
