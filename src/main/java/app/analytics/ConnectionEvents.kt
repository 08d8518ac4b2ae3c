/*
 * Callback contract for sender connection events: start, success, manual success and failure. The
 * three outcome methods also take connectStart, which the shown reporter subtracts from
 * SystemClock.elapsedRealtime to get the elapsed time.
 */
package app.analytics

interface ConnectionEvents {
    fun connectSuccess(
        connectStart: Long,
        message: String,
        source: String,
        sid: String,
        fileCount: Int,
        folderCount: Int,
        itemType: Int
    )

    fun connectSuccessManual(
        connectStart: Long,
        message: String,
        source: String,
        sid: String,
        fileCount: Int,
        folderCount: Int,
        itemType: Int
    )

    fun connectStart(source: String, sid: String, fileCount: Int, folderCount: Int, itemType: Int)

    fun connectFail(
        connectStart: Long,
        message: String,
        source: String,
        sid: String,
        fileCount: Int,
        folderCount: Int,
        itemType: Int
    )
}
