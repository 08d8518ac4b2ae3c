/*
 * Handles the close and upgrade buttons of PlayerUIUpgradeDialog by index, and logs an
 * encrypt_play_guide event for each. The upgrade path reads a deeplink and a package from the
 * player_ui upgrade remote config entry and passes them to the dialog's launchApp.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.view.View
import app.stats.event.EventBuilder
import app.config.ConfigFileUtil
import app.config.RemoteConfigManager
import app.activation.state.Logger2

// type 0 = R.id.ivClose
// type 1 = R.id.btnUpgrade
class UpgradeClickListener(
    private val index: Int,
    private val target: Any,
) : View.OnClickListener {
    /**
     * target must be a PlayerUIUpgradeDialog or the cast throws; indexes other than 0 and 1 do
     * nothing.
     */
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                (target as PlayerUIUpgradeDialog).dismiss()
                Logger2.analytics<EventBuilder>("encrypt_play_guide").apply {
                    param("act", "close")
                }.send()
            }
            1 -> {
                // Each remote config read is preceded by ensure on the host context, with the init
                // message.
                ConfigFileUtil.ensure(RemoteConfigManager.hostContext, "please call init method first")
                // When no deeplink is configured, the dialog's store link is used.
                val deeplink = RemoteConfigManager.getFunction(
                    "player_ui", "upgrade"
                ).getString(
                    "deeplink", (target as PlayerUIUpgradeDialog).shareLine()
                )
                ConfigFileUtil.ensure(RemoteConfigManager.hostContext, "please call init method first")
                // The default empty package makes launchApp leave the intent unrestricted to any
                // package.
                val launchPackage = RemoteConfigManager.getFunction(
                    "player_ui", "upgrade"
                ).getString("package", "")
                (target as PlayerUIUpgradeDialog).apply {
                    // The dialog is not dismissed here; it stays open whether or not launchApp
                    // started an activity.
                    launchApp(context, launchPackage, deeplink)
                }
                Logger2.analytics<EventBuilder>("encrypt_play_guide").apply {
                    param("act", "upgrade")
                }.send()
            }
        }
    }
}
