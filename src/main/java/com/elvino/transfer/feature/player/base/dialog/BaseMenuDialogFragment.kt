/*
 * Menu fragment that always builds a BaseMenuDialog.DialogForFragment, since getCustomDialog is
 * sealed to return null. Size, manager flag and animation are forwarded to this fragment, while
 * background and corner radius keep BaseMenuDialog's values. The fragment dismisses itself on any
 * configuration change and on onStop, so it never outlives a rotation or the app going to the
 * background.
 */
package com.elvino.transfer.feature.player.base.dialog

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle

abstract class BaseMenuDialogFragment : BaseDialogFragment() {

    companion object {
        const val SESSION_TAG = "session_tag"
    }

    var fullScreen = true

    fun isPortrait(): Boolean {
        // Before the dialog exists, portrait is assumed.
        if (mDialog is BaseMenuDialog) return (mDialog as BaseMenuDialog).isPortrait()
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // An existing mDialog is returned again rather than a new dialog being built.
        if (mDialog == null) {
            mDialog = object : BaseMenuDialog.DialogForFragment(requireActivity(), fullScreen) {
                override fun getWidth(): Int {
                    return this@BaseMenuDialogFragment.getWidth()
                }
                override fun getHeight(): Int {
                    return this@BaseMenuDialogFragment.getHeight()
                }
                override val needAddToDialogManager: Boolean
                    get() = this@BaseMenuDialogFragment.getNeedAddToDialogManager()

                // BaseMenuDialog.onCreate replaces this animation with its orientation-specific
                // one, so the value has effect only until then.
                override val windowAnimStyleId: Int
                    get() = this@BaseMenuDialogFragment.windowAnimStyleId
            }
        }
        return mDialog!!
    }

    @Suppress("FunctionOnlyReturningConstant")
    final override fun getCustomDialog(): Dialog? {
        return null
    }

    override fun onStop() {
        super.onStop()
        dismissAllowingStateLoss()
    }

    open fun updateOrientation() {
        // This does nothing until the dialog has been created.
        if (mDialog is BaseMenuDialog) (mDialog as BaseMenuDialog).updateOrientation()
    }
}
