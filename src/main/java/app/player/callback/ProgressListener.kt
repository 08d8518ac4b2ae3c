/*
 * Reports progress with a position, then whether it succeeded and the output path.
 */
package app.player.callback

interface ProgressListener {
    fun onProgress(
        progress: Float,
        position: Long,
    )

    fun onResult(
        isSuccess: Boolean,
        outputPath: String,
    )
}
