package app.connectivity2

import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.os.Build
import androidx.activity.result.ActivityResultLauncher

/**
 * Resolve the appropriate Connectivity implementation based on the current SDK level and
 * expose a stable facade for call sites.
 */
object ConnectivityHelper : ConnectivityController {
    @JvmField
    val instance: ConnectivityHelper = this

    /** Asks for the write-settings permission through [openWriteSettings] (the receive dialog's ClickHandler). */
    @JvmField
    val writeSettingsPermissionDelegate = WriteSettingsPermissionDelegate { openWriteSettings(it) }

    fun interface WriteSettingsPermissionDelegate {
        fun request(launcher: ActivityResultLauncher<Intent>?)
    }


  /**
   * Picked once, when the object is initialised. Checks must run from the highest SDK down, or
   * newer devices would match an older variant.
   */
  private val delegate: ConnectivityController = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> Android10Connectivity()
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> OreoConnectivity()
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> MarshmallowConnectivity()
    else -> ConnectivityImpl()
  }

  /**
   * This is a no-op when no hotspot is on, whatever value enabled has.
   */
  override fun setHotspotEnabled(enabled: Boolean) {
    // 仅在热点已开启时处理
    if (isHotspotEnabled()) {
      delegate.setHotspotEnabled(enabled)
    }
  }

  override fun isBluetoothEnabled(): Boolean {
    return delegate.isBluetoothEnabled()
  }

  override fun setWifiEnabled(enabled: Boolean, launcher: ActivityResultLauncher<Intent>?): Boolean {
    return delegate.setWifiEnabled(enabled, launcher)
  }

  override fun setBluetoothEnabled(enabled: Boolean): Boolean {
    return delegate.setBluetoothEnabled(enabled)
  }

  override fun isWifiEnabled(): Boolean {
    return delegate.isWifiEnabled()
  }

  override fun isLocationEnabled(): Boolean {
    return delegate.isLocationEnabled()
  }

  override fun isSupportedOnDevice(): Boolean {
    return delegate.isSupportedOnDevice()
  }

  override fun isHotspotEnabled(): Boolean {
    return delegate.isHotspotEnabled()
  }

  override fun setHotspotConfig(config: WifiConfiguration): Boolean {
    return delegate.setHotspotConfig(config)
  }

  override fun openWifiSettings(launcher: ActivityResultLauncher<Intent>?) {
    delegate.openWifiSettings(launcher)
  }

  override fun openTetheringSettings(launcher: ActivityResultLauncher<Intent>?) {
    delegate.openTetheringSettings(launcher)
  }

  override fun openLocationSettings(launcher: ActivityResultLauncher<Intent>?) {
    delegate.openLocationSettings(launcher)
  }

  override fun openWriteSettings(launcher: ActivityResultLauncher<Intent>?) {
    delegate.openWriteSettings(launcher)
  }

  override fun requestHotspotPermission(launcher: ActivityResultLauncher<Intent>?): Boolean {
    return delegate.requestHotspotPermission(launcher)
  }

  /**
   * True for API 23 through 25 inclusive.
   */
  fun isMarshmallowToNougat(): Boolean {
    return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N &&
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
  }

  /** Sending needs location on from API 23 (the send permission page's location row). */
  fun isSendLocationRequired(): Boolean = isMarshmallowOrLater()

  /** Receiving needs location on from API 26 (the receive permission page's location row). */
  fun isReceiveLocationRequired(): Boolean = isOreoOrNewer()

  /** On API 25 the app can't open a hotspot itself: the user opens the system one and the app reads its settings. */
  fun shouldUseSystemHotspot(): Boolean = isNougatMr1()

  fun isMarshmallowOrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
  }

  /**
   * True only on API 25.
   */
  fun isNougatMr1(): Boolean {
    return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
  }

  fun isAtLeastOreo(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
  }

  /**
   * Same condition as isAtLeastOreo.
   */
  fun isOreoOrNewer(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
  }

  /**
   * Whether the app may modify system settings, which API 23 and later grant per app.
   */
  fun isSystemSettingEnabled(): Boolean {
    return !isMarshmallowOrLater() || android.provider.Settings.System.canWrite(app.common.AppContext.context)
  }

  /**
   * Opens this app's page in the system settings, where a permission denied for good can still
   * be granted.
   */
  fun openAppDetailSettings(launcher: ActivityResultLauncher<Intent>?) {
    val context = app.common.AppContext.context
    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", context.packageName, null))
    if (launcher != null) launcher.launch(intent) else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
  }
}
