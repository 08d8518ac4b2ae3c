package app.connectivity

/**
 * The number of files picked for sending ("total_num" of the send reports), read from the
 * activity's SenderFileSelectedViewModel, which registers itself here when it is created.
 */
object TransferCounter {
    @Volatile
    var fileCountSource: (() -> Int)? = null

    fun getCount(): Int = fileCountSource?.invoke() ?: 0

    fun totalCount(): Int = getCount()
}
