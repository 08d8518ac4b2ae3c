package app.data.dao

/**
 * Plain mutable holder for one transfer's counters and timings, all defaulting to zero.
 */
class TransferStats {

    var index: Int = 0
    var count: Int = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var errorCode: Int = 0

    var sentBytes: Long = 0
    var totalBytes: Long = 0
    var elapsedTime: Long = 0
}
