/*
 * Handles clicks on RecentFragment's bottom-bar buttons, with type choosing the action: 0 shares
 * the selected files, any other value starts a send. Both paths return early once the fragment is
 * detached. A send with no files selected shows a short toast instead of going on.
 */
package com.elvino.transfer.main

import android.view.View
import android.widget.Toast
import com.elvino.share.transfer.R
import app.transfer.navigation.FileAnalytics

internal class ButtonClickListener(
    private val type: Int,
    private val fragment: RecentFragment
) : (View) -> Unit {

    override fun invoke(v: View) {
        if (type == 0) {
            if (fragment.isDetached) {
                return
            }
            // Edit mode is left only when shareFile returns true; on false the selection and mode
            // stay as they were.
            if (fragment.shareFile()) {
                fragment.mainViewModel.enterEditMode(false)
            }
        } else {
            if (fragment.isDetached) {
                return
            }
            // The click is recorded before the count check, so it counts even when nothing is
            // selected and only the toast follows.
            fragment.clickSendOrReceiveVM.sorClick()
            if (fragment.senderFileSelectedViewModel.getFileCount() > 0) {
                FileAnalytics.reportSelectFileSend(
                    fragment.senderFileSelectedViewModel,
                    fragment.pageName()
                )
                // With at least one file selected, the selection is reported first and the sender
                // setting launcher then decides the next step under the "TYPE_RECENT_SENDER" type.
                fragment.senderSettingLauncher.checkSettingLaunch(
                    fragment.childFragmentManager,
                    "TYPE_RECENT_SENDER", pageName = fragment.pageName()
                )
            } else {
                Toast.makeText(
                    fragment.requireActivity(),
                    fragment.getString(R.string.text_please_select_file),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
