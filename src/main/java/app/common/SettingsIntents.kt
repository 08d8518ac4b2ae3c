package app.common

import android.content.Intent
import android.provider.Settings

/** Intents that open pages of the system settings. */
object SettingsIntents {

    fun getLocationSettingsIntent(): Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

    fun settingsIntent(): Intent = Intent(Settings.ACTION_SETTINGS)
}
