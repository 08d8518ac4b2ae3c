/*
 * Implements the controller on top of system services: WifiManager for Wi-Fi, the BluetoothManager
 * adapter for Bluetooth, HotspotHelper for the hotspot and LocationManager for location. The
 * context and services are fetched lazily on first use, so AppContext must be ready before then.
 * Settings screens open only when the intent resolves and a launcher is given; otherwise the call
 * does nothing. MarshmallowConnectivity and its subclasses override parts of it.
 */
package app.connectivity2

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import app.common.AppContext
import app.common.SettingsIntents
import app.connectivity.BluetoothHelper
import app.connectivity.HotspotHelper
import app.connectivity.LocationSettings

/**
 * Baseline implementation used below Android 6.0 and extended by the newer variants.
 */
open class ConnectivityImpl : ConnectivityController {

  val context: Context by lazy {
    AppContext.getContext()
  }

  /**
   * NONE skips locking, so concurrent first access may run this block more than once. The adapter
   * is null on devices without Bluetooth, which makes isBluetoothEnabled return false.
   */
  private val bluetoothAdapter: BluetoothAdapter? by lazy(mode = LazyThreadSafetyMode.NONE) {
    val bluetoothManager: BluetoothManager =
      context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    bluetoothManager.getAdapter()
  }

  private val wifiManager: WifiManager by lazy {
    context.getSystemService(Context.WIFI_SERVICE) as WifiManager
  }

  val hotspotHelper: HotspotHelper by lazy {
    HotspotHelper.getInstance()
  }

  override fun setHotspotEnabled(enabled: Boolean) {
    hotspotHelper.cancelHotspot(enabled)
  }

  override fun isBluetoothEnabled(): Boolean {
    return bluetoothAdapter?.isEnabled ?: false
  }

  override fun setWifiEnabled(enabled: Boolean, launcher: ActivityResultLauncher<Intent>?): Boolean {
    return wifiManager.setWifiEnabled(enabled)
  }

  override fun setBluetoothEnabled(enabled: Boolean): Boolean {
    return BluetoothHelper.setBluetoothEnabled(enabled, bluetoothAdapter)
  }

  override fun isWifiEnabled(): Boolean {
    // ENABLING counts as on, so a switch that is still in progress already reads as enabled.
    return wifiManager.isWifiEnabled || wifiManager.wifiState == WifiManager.WIFI_STATE_ENABLING
  }

  override fun isLocationEnabled(): Boolean {
    // The result is true if either the GPS or the network provider is on. Any Exception is printed
    // and any other Throwable is ignored, and both leave the result false.
    var enabled = false
    try {
      try {
        val manager: LocationManager =
          AppContext.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    } catch (e: Throwable) {
    }

    return enabled
  }

  override fun isSupportedOnDevice(): Boolean {
    // The base reports no support. MarshmallowConnectivity replaces this with the write-settings
    // check.
    return false
  }

  override fun isHotspotEnabled(): Boolean {
    return hotspotHelper.isWifiApEnabled()
  }

  override fun setHotspotConfig(config: WifiConfiguration): Boolean {
    return hotspotHelper.setWifiApConfiguration(config)
  }

  override fun openTetheringSettings(launcher: ActivityResultLauncher<Intent>?) {
    // The fallback to the main settings screen runs only when an exception is thrown. A
    // TetherSettings intent that merely fails to resolve opens nothing.
    try {
      val intent = Intent().apply {
        action = Intent.ACTION_MAIN
        component = ComponentName(
          "com.android.settings",
          "com.android.settings.TetherSettings"
        )
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
      }
      if (intent.resolveActivity(context.packageManager) != null && launcher != null) {
        launcher.launch(intent)
      }
    } catch (e: Exception) {
      // Fall back to the main settings screen
      val intent = Intent().apply {
        action = Intent.ACTION_MAIN
        component = ComponentName(
          "com.android.settings",
          "com.android.settings.Settings"
        )
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
      }
      if (intent.resolveActivity(context.packageManager) != null && launcher != null) {
        launcher.launch(intent)
      }
    }
  }

  override fun openLocationSettings(launcher: ActivityResultLauncher<Intent>?) {
    val intent: Intent = SettingsIntents.getLocationSettingsIntent()
    if (intent.resolveActivity(context.packageManager) != null && launcher != null) {
      launcher.launch(intent)
    }
  }

  override fun openWifiSettings(launcher: ActivityResultLauncher<Intent>?) {
    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
    if (intent.resolveActivity(context.packageManager) != null && launcher != null) {
      launcher.launch(intent)
    }
  }

  /**
   * This is empty here, so below API 23 no write-settings screen opens.
   */
  override fun openWriteSettings(launcher: ActivityResultLauncher<Intent>?){
    // 无具体逻辑，由子类实现
  }

  override fun requestHotspotPermission(launcher: ActivityResultLauncher<Intent>?) : Boolean{
    // Returns whatever LocationSettings.openLocationSettings reports for the launcher.
    return LocationSettings.openLocationSettings(launcher)
  }
}
