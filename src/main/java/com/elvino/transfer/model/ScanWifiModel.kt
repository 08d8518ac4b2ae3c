/*
 * Holds the Wi-Fi name and password together with the transfer device's name, its identifier and
 * the connection id, each defaulting to an empty string.
 */
package com.elvino.transfer.model

data class ScanWifiModel(
    /**
     * Wifi名称
     */
    var wifiName: String = "",
    /**
     * 连接Wifi的密码
     */
    var wifiPwd: String = "",
    /**
     * 传输设备的名称
     */
    var deviceName: String = "",
    /**
     * 传输设备的唯一标识符
     */
    var deviceValue: String = "",
    /**
     *  本次连接的唯一标识
     */
    var sid: String = ""
)
