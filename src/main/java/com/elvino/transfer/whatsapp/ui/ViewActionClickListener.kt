package com.elvino.transfer.whatsapp.ui

import android.view.View
import android.widget.Toast
import com.elvino.share.transfer.R
import app.transfer.navigation.FileAnalytics
import app.common.StatisticsReporter

internal class ViewActionClickListener(
    private val mode: Int,
    val f: CategoryWhatsAppFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> f.onBackPressed()
            1 -> {
                f.clickSendOrReceiveVM.sorClick()
                if (f.senderFileSelectedViewModel.getFileCount() > 0) {
                    FileAnalytics.reportSelectFileSend(
                        f.senderFileSelectedViewModel,
                        f.pageName()
                    )
                    f.senderSettingLauncher.checkSettingLaunch(
                        f.childFragmentManager,
                        "TYPE_CATEGORY_WHATSAPP_SENDER",
                        pageName = f.pageName()
                    )
                } else {
                    Toast.makeText(
                        f.requireActivity(),
                        f.getString(R.string.text_please_select_file),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            2 -> {
                StatisticsReporter.reportEvent("act_click", mapOf())
                f.editModelViewModel.enterEditMode(true)
            }
            else -> throw NullPointerException()
        }
    }
}
