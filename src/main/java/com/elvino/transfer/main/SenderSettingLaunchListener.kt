/*
 * Whatever the check result, sends RecentFragment to the permission page, waiting until the
 * fragment is resumed.
 */
package com.elvino.transfer.main

import androidx.lifecycle.lifecycleScope
import app.sender.nav.SenderSettingLauncher

internal class SenderSettingLaunchListener(
    private val fragment: RecentFragment
) : SenderSettingLauncher.SettingCheckListener {

    override fun onCheckResult(result: Boolean) {
        fragment.lifecycleScope.launchWhenResumed {
            fragment.handleSenderToPermissionPage()
        }
    }


}
