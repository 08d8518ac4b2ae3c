/*
 * Handles the fragment's back, send and edit controls with one listener whose mode picks the
 * action: 0 runs the fragment's back handling, 1 starts sending, 2 enters edit mode, and any other
 * value throws.
 */
package com.elvino.transfer.whatsapp.ui

import android.view.View
import android.widget.Toast
import com.elvino.share.transfer.R
import app.transfer.navigation.FileAnalytics
import app.common.StatisticsReporter

internal class ViewActionClickListener(
    private val mode: Int,
    val fragment: CategoryWhatsAppFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> fragment.onBackPressed()
            1 -> {
                // Called before the count check, so each send tap is passed to sorClick even when
                // nothing is selected.
                fragment.clickSendOrReceiveVM.sorClick()
                // With at least one file selected, the send is reported and the setting check
                // starts; its result reaches the fragment's listener, which opens the permission
                // page. With none selected, only a toast appears.
                if (fragment.senderFileSelectedViewModel.getFileCount() > 0) {
                    FileAnalytics.reportSelectFileSend(
                        fragment.senderFileSelectedViewModel,
                        fragment.pageName()
                    )
                    fragment.senderSettingLauncher.checkSettingLaunch(
                        fragment.childFragmentManager,
                        "TYPE_CATEGORY_WHATSAPP_SENDER",
                        pageName = fragment.pageName()
                    )
                } else {
                    Toast.makeText(
                        fragment.requireActivity(),
                        fragment.getString(R.string.text_please_select_file),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            2 -> {
                StatisticsReporter.reportEvent("act_click", mapOf())
                fragment.editModelViewModel.enterEditMode(true)
            }
            else -> throw NullPointerException()
        }
    }
}
