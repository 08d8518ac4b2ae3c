/*
 * Holds a Wi-Fi name, password and sid, and clear resets all three to empty strings.
 */
package com.elvino.transfer.model

//wifi设备模型
data class WifiDeviceModel(
    var wifiName: String = "",
    var wifiPwd: String = "",
    var sid: String = ""
) {
    fun clear() {
        wifiName = ""
        wifiPwd = ""
        sid = ""
    }
}
