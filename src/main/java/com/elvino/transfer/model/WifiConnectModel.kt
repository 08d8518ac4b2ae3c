/*
 * Holds the mutable state of one Wi-Fi connection attempt: credentials, server address, connect
 * type, a status string and nullable error codes for connecting, disconnecting and removal.
 * Callers set the status to one of the companion constants and then test it with isSuccess or
 * isFail. Calling clear returns an instance to its defaults so it can be reused.
 */
package com.elvino.transfer.model

import wifi.core.error.connection.ConnectionErrorCode
import wifi.core.error.disconnection.DisconnectionErrorCode
import wifi.core.error.removal.RemoveErrorCode

//wifi连接模型
data class WifiConnectModel(
    var wifiName: String = "",
    var wifiPwd: String = "",
    var status: String = "",
    var serverIp: String = "",
    var connectType: String = "",
    var connectionErrorCode: ConnectionErrorCode? = null,
    var disconnectionErrorCode: DisconnectionErrorCode? = null,
    var removeErrorCode: RemoveErrorCode? = null
) {
    /**
     * Sets every field back to its constructor default, which is empty strings and null error
     * codes.
     */
    fun clear() {
        wifiName = ""
        wifiPwd = ""
        status = ""
        serverIp = ""
        connectType = ""
        connectionErrorCode = null
        disconnectionErrorCode = null
        removeErrorCode = null
    }

    /**
     * 判断是否连接成功
     */
    fun isSuccess(): Boolean {
        // This is an exact string match, so a status such as STATUS_SUCCESS_DISCONNECT gives false
        // here.
        return status == STATUS_SUCCESS
    }

    /**
     * 判断是否连接失败
     */
    fun isFail(): Boolean {
        return status == STATUS_FAIL
    }

    companion object {
        const val STATUS_SUCCESS = "STATUS_SUCCESS"
        const val STATUS_FAIL = "STATUS_FAIL"
        const val STATUS_SUCCESS_DISCONNECT = "STATUS_SUCCESS_DISCONNECT"
        const val STATUS_FAIL_DISCONNECT = "STATUS_FAIL_DISCONNECT"
        const val STATUS_SUCCESS_DISCONNECT_REMOVE = "STATUS_SUCCESS_DISCONNECT_REMOVE"
        const val STATUS_FAIL_DISCONNECT_REMOVE = "STATUS_FAIL_DISCONNECT_REMOVE"
    }
}
