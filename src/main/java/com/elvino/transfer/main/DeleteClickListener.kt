/*
 * Runs the delete action for RecentFragment's bottom bar. Clicks are ignored once the fragment is
 * detached. Otherwise the user is asked to confirm in a dialog whose positive action goes to a
 * DeleteFilesClickListener built around this listener.
 */
package com.elvino.transfer.main

import android.view.View
import android.widget.Toast
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import app.common.AppContext
import app.transfer.navigation3.DeleteFilesClickListener

class DeleteClickListener(
    val fragment: RecentFragment
) : (View) -> Unit {

    override fun invoke(v: View) {
        if (fragment.isDetached) {
            return
        }
        // A count of zero stops here, so the confirm dialog only appears when at least one file is
        // selected.
        if (fragment.senderFileSelectedViewModel.getFileCount() == 0) {
            Toast.makeText(fragment.requireContext(), R.string.text_please_select_file, Toast.LENGTH_SHORT)
                .show()
            return
        }
        val title = AppContext.getString2(R.string.dialog_common_delete_title)
        val message = AppContext.getString2(R.string.dialog_common_delete_content)
        val positiveText = AppContext.getString2(R.string.dialog_common_position)
        val negativeText = AppContext.getString2(R.string.dialog_common_negative)
        CustomDialog.showWhenResumed(
            fragment, title, message,
            positiveText, negativeText, DeleteFilesClickListener(this)
        )
    }
}
