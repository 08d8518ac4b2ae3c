/*
 * A menu dialog fragment that also dismisses its parentDialog through dismissParentDialog when it
 * is dismissed, unless that dismissal follows a configuration change.
 */
package com.elvino.transfer.feature.player.base.dialog

import android.content.DialogInterface
import android.content.res.Configuration
import app.base.common.module.ui.ext.dismissParentDialog

abstract class BaseChildDialogFragment : BaseMenuDialogFragment() {

    private var mIsConfigurationChanged = false
    var parentDialog: BaseDialogFragment? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The flag makes the next onDismiss skip the parent and is then cleared, so each change
        // skips one dismissal.
        mIsConfigurationChanged = true
        super.onConfigurationChanged(newConfig)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (mIsConfigurationChanged) {
            // 配置变更引起的关闭不处理父 Dialog
            mIsConfigurationChanged = false
        } else {
            if (parentDialog != null) {
                // requireContext throws if the fragment is no longer attached at this point.
                dismissParentDialog(parentDialog as BaseDialogFragment, requireContext())
            }
        }
    }
}
