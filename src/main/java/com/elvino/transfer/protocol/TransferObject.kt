package com.elvino.transfer.protocol

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.File

/**
 * One file of a transfer task, as sent over the request channel (JSON) and kept in the
 * transferobject table. States: 0 pending, 1 running, 2 finished, 3 canceled, 4 error.
 * Types: 0 image, 1 video, 2 audio, 3 apk, 4 other.
 */
@Entity
class TransferObject(
    var fromSid: String,
    var fromDid: String,
    var toSid: String,
    var toDid: String,
    var fromPath: String,
    var toPath: String?,
    var displayName: String,
    var type: Int,
    var fileSize: Long,
    var currentSize: Long,
    var state: Int,
    var timestamp: Long,
    var objectJson: String?,
    var errType: Int,
    var errMsg: String?
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var receiverId: Long = 0

    var finishTime: Long = 0

    /** Thumbnail bytes carried with the object until they are written to [thumbnailFile]. */
    @Ignore
    var thumbnail: ByteArray? = null

    @Ignore
    @Transient
    var thumbnailFile: File? = null
}
