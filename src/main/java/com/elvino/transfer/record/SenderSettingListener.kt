package com.elvino.transfer.record

import androidx.lifecycle.lifecycleScope
import app.sender.nav.SenderSettingLauncher

/** When the sender settings are checked, the history goes on to the send permission page. */
internal class SenderSettingListener(
    private val fragment: ReceiveRecordFragment
) : SenderSettingLauncher.SettingCheckListener {

    override fun onCheckResult(result: Boolean) {
        fragment.lifecycleScope.launchWhenResumed {
            fragment.handleSenderToPermissionPage()
        }
    }
}
