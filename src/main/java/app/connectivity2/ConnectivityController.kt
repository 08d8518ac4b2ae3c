/*
 * Declares the operations callers use to read and switch Wi-Fi, Bluetooth, hotspot and location
 * state and to open the matching system settings screens. Methods taking an ActivityResultLauncher
 * start those screens through it so the caller receives the result. ConnectivityHelper picks one
 * implementation by SDK level and forwards every call to it.
 */
package app.connectivity2

import android.content.Intent
import android.net.wifi.WifiConfiguration
import androidx.activity.result.ActivityResultLauncher

/**
 * Shared contract for hotspot, Wi-Fi, Bluetooth, and location routines.
 */
interface ConnectivityController {

  fun setHotspotEnabled(enabled: Boolean)

  fun isBluetoothEnabled(): Boolean

  fun setWifiEnabled(enabled: Boolean, launcher: ActivityResultLauncher<Intent>?): Boolean

  fun setBluetoothEnabled(enabled: Boolean): Boolean

  fun isWifiEnabled(): Boolean

  fun isLocationEnabled(): Boolean

  fun isSupportedOnDevice(): Boolean

  fun isHotspotEnabled(): Boolean

  fun setHotspotConfig(config: WifiConfiguration): Boolean

  fun openTetheringSettings(launcher: ActivityResultLauncher<Intent>?)

  fun openLocationSettings(launcher: ActivityResultLauncher<Intent>?)

  fun openWifiSettings(launcher: ActivityResultLauncher<Intent>?)

  fun openWriteSettings(launcher: ActivityResultLauncher<Intent>?)

  fun requestHotspotPermission(launcher: ActivityResultLauncher<Intent>?): Boolean
}
