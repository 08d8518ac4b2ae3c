package com.elvino.transfer.model

import android.net.wifi.WifiConfiguration

/**
 * The state of this phone's hotspot as HotspotHelper reports it: statusCode 200 on, 400 failed,
 * 500 stopped; handleType 100 open, 200 close; the configuration when it is on.
 */
class HotspotModel {
    var statusCode: Int = 0
    var errorMessage: String? = null
    var handleType: Int = 0
    var sdkVersion: Int = 0
    var wifiConfiguration: WifiConfiguration? = null

    fun clear() {
        statusCode = 0
        errorMessage = null
        handleType = 0
        sdkVersion = 0
        wifiConfiguration = null
    }
}
