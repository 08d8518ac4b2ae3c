package com.elvino.transfer.feature.player.base.dialog

import android.app.Dialog
import android.os.Bundle

abstract class BaseBottomDialogFragment : BaseDialogFragment() {

    /**
     * A dialog from getCustomDialog wins; otherwise a bare bottom dialog is built whose size,
     * colors and dialog-manager flag are read from this fragment on each access.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mDialog = getCustomDialog()
        if (mDialog == null) {
            val activity = requireActivity()
            mDialog = object : BaseBottomDialog.DialogForFragment(activity) {
                override val width: Int
                    get() = this@BaseBottomDialogFragment.width
                override val height: Int
                    get() = this@BaseBottomDialogFragment.height
                override val backgroundColor: Int
                    get() = this@BaseBottomDialogFragment.backgroundColor
                override val backgroundRoundRadius: Int
                    get() = this@BaseBottomDialogFragment.backgroundRoundRadius
                override val needAddToDialogManager: Boolean
                    get() = this@BaseBottomDialogFragment.needAddToDialogManager
            }
        }
        // Never null here: both branches above assign it.
        return mDialog!!
    }

}
