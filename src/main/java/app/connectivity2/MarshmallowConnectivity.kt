/*
 * Adds the API 23 write-settings permission to the base behaviour. The device counts as supported
 * only when Permissions.canWriteSettings() is true. openWriteSettings sends the user to this app's
 * modify-system-settings page through the launcher.
 */
package app.connectivity2

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import app.common.AppContext
import app.common.Permissions

/**
 * Provides Marshmallow-specific permission flows while inheriting the base behaviour.
 */
open class MarshmallowConnectivity : ConnectivityImpl() {

  override fun isSupportedOnDevice(): Boolean {
    return Permissions.canWriteSettings()
  }

  override fun openWriteSettings(launcher: ActivityResultLauncher<Intent>?) {
    val intent =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
          data = Uri.parse("package:${AppContext.getContext().getPackageName()}")
        }
      } else {
        null
      }

    // The intent is null below API 23, and the safe call then skips the launch. A null launcher
    // also opens nothing.
    if (intent?.resolveActivity(context.packageManager) != null && launcher != null) {
      launcher.launch(intent)
    }
  }
}
