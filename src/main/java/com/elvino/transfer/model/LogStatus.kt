package com.elvino.transfer.model

/** The last step of a connection (scan, GATT, Wi-Fi, receive) that the debug log shows. */
class LogStatus {
    var time: Long = 0
    var name: String = ""
    var message: String = ""
    var value: String? = null

    fun clear() {
        time = 0
        name = ""
        message = ""
        value = null
    }
}
