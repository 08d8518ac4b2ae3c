/*
 * Describes a thumbnail request for one file between two users. Because of the overrides below,
 * two requests that differ only in name match as keys in sets and maps.
 */
package com.elvino.transfer.protocol.udp.model

data class ThumbnailTaskParams(
    var fromUser: String,
    var toUser: String,
    var fromPath: String,
    var displayName: String,
    var timestamp: Long
) {
    // displayName is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ThumbnailTaskParams

        if (fromUser != other.fromUser) return false
        if (toUser != other.toUser) return false
        if (fromPath != other.fromPath) return false
        return timestamp == other.timestamp
    }

    override fun hashCode(): Int {
        // The hash uses the same four fields as equals, so equal requests always get equal hashes.
        var result = fromUser.hashCode()
        result = 31 * result + toUser.hashCode()
        result = 31 * result + fromPath.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }
}
