package app.share.core.transfer.analytics

/** Values that every transfer event carries: the order (one per protocol session) and its source. */
object AnalyticsConfig {
    const val tag = "TransferAnalytics"

    /** Set when a protocol session starts. */
    var orderId: String = ""

    /** Where the transfer was started from (0 when unknown). */
    var sourcePath: Int = 0

    /** Skips the one-second wait before the first files are sent. */
    var skipWait: Boolean = false
}
