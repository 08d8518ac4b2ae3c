package app.connectivity2

import android.net.wifi.WifiManager

/**
 * Turns Wi-Fi on or off, also where the app's checks read it: ConnectivityHelper keeps the
 * WifiManager of the first Application of the test process, which may be an earlier test's.
 */
fun setWifiForChecks(wifi: WifiManager, on: Boolean) {
    wifi.isWifiEnabled = on
    val delegate = ConnectivityHelper::class.java.getDeclaredField("delegate").apply { isAccessible = true }.get(ConnectivityHelper)
    val manager = ConnectivityImpl::class.java.getDeclaredField("wifiManager\$delegate").apply { isAccessible = true }.get(delegate) as Lazy<*>
    (manager.value as WifiManager).isWifiEnabled = on
}
