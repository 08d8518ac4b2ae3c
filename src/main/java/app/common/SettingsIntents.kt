package app.common

import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Intents that open pages of the system settings. */
object SettingsIntents {

    fun getLocationSettingsIntent(): Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

    /** This app's page of the system settings, where its permissions are granted. */
    fun settingsIntent(): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", AppContext.get().packageName, null))
}
