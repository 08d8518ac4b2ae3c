package com.elvino.transfer.feature.tvcast.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import app.cast.listener.StateListener

/**
 * Casting needs a network: follows the Wi-Fi switch and the connectivity, and tells the listeners
 * when casting turns possible or impossible.
 */
class CastEnableHelper {
    val listeners = ArrayList<StateListener>()
    var isWifiEnabled = false
    var isMobileEnabled = false

    val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val before = isWifiEnabled || isMobileEnabled
            update(context)
            val now = isWifiEnabled || isMobileEnabled
            if (before != now) {
                listeners.toList().forEach { it.onChange(now) }
            }
        }
    }

    fun register(context: Context) {
        update(context)
        val filter = IntentFilter()
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(wifiReceiver, filter)
    }

    fun addListener(listener: StateListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    private fun update(context: Context) {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        isWifiEnabled = wifi?.isWifiEnabled == true
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val caps = cm?.getNetworkCapabilities(cm.activeNetwork)
        isMobileEnabled = caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
    }
}
