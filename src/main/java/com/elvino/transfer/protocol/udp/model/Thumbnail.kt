/*
 * Thumbnail data with optional bytes; data-class equality compares blob by array reference, not by
 * content.
 */
package com.elvino.transfer.protocol.udp.model

data class Thumbnail(
    var fromUser: String,
    var toUser: String,
    var fromPath: String,
    var displayName: String,
    var timestamp: Long,
    var blob: ByteArray?
)
