/*
 * On click, opens the settings intent through the helper's launcher after clearing its location,
 * SD-card and denial flags. It always drops the final permission dialog reference.
 */
package app.connectivity

import android.content.Intent
import android.view.View
import app.common.AppContext
import app.common.SettingsIntents

internal class LaunchIntentClickListener(val helper: CorePermissionHelper) : View.OnClickListener {

    override fun onClick(v: View?) {
        with(helper) {
            val intent: Intent = SettingsIntents.settingsIntent()
            // Only leave for the settings screen when something can handle the intent
            if (intent.resolveActivity(AppContext.get().packageManager) != null) {
                // The flags are reset only when the launch happens; otherwise they keep their
                // values.
                locationRequested = false
                sdCardRequested = false
                locationDenied = false
                settingsLauncher.launch(intent)
            }
            finalPermissionDialog = null
        }
    }
}
