/*
 * Whatever the settings check returns, this waits until the fragment is resumed and then opens the
 * permission page.
 */
package com.elvino.transfer.apk

import androidx.lifecycle.lifecycleScope
import app.sender.nav.SenderSettingLauncher

class SenderSettingListener(
    private val fragment: CategoryApkFragment
) : SenderSettingLauncher.SettingCheckListener {

    override fun onCheckResult(result: Boolean) {
        fragment.lifecycleScope.launchWhenResumed {
            fragment.handleSenderToPermissionPage()
        }
    }
}
