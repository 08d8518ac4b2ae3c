package com.elvino.transfer.model

/** Debug switches of the sender pages; the connect log window shows only while [isSendDebugWindow] is on. */
object DebugSetting {
    var isSendDebugWindow = false
}
