/*
 * On API 29 and later with a launcher, Wi-Fi switching opens the system Wi-Fi panel if one
 * resolves. Otherwise nothing happens. The result is false on every path, since Wi-Fi is never
 * switched directly here.
 */
package app.connectivity2

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher

/**
 * Opens the Wi-Fi panel on Android 10 instead of toggling Wi-Fi directly.
 */
open class Android10Connectivity : OreoConnectivity() {

  @SuppressLint("InlinedApi")
  override fun setWifiEnabled(enabled: Boolean, launcher: ActivityResultLauncher<Intent>?): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && launcher != null) {
      val intent = Intent(Settings.Panel.ACTION_WIFI)
      if (intent.resolveActivity(context.packageManager) != null) {
        launcher.launch(intent)
      }
    }
    return false
  }
}
