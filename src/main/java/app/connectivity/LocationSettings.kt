/*
 * Sends the user to the system location settings screen through the caller's launcher.
 */
package app.connectivity

import android.content.Intent
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import app.common.AppContext

object LocationSettings {
    @JvmStatic
    fun openLocationSettings(
        launcher: ActivityResultLauncher<Intent>?,
    ): Boolean {
        var success = true
        val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Returns false only when no activity handles the intent; a null launcher still returns
        // true, though nothing is launched.
        if (settingsIntent.resolveActivity(AppContext.getContext().packageManager) != null) {
            launcher?.launch(settingsIntent)
        } else {
            success = false
        }
        return success
    }
}
