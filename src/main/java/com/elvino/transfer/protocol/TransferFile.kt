package com.elvino.transfer.protocol

/** A file picked for sending, before it becomes a [TransferObject] of a task. */
class TransferFile(
    var filePath: String,
    var displayName: String,
    var size: Long,
    var fileType: Int,
    var fileJson: String?
)
