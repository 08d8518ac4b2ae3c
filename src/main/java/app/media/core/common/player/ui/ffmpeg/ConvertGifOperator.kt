package app.media.core.common.player.ui.ffmpeg

import app.audio.mp3convert.AudioOperator
import app.player.config.PlayerVideoInfo
import com.elvino.transfer.feature.player.ui.VideoPlayerApplication
import obraria.ConvertResult
import obraria.GifConverter
import player.core.logging.LogSink

/**
 * Turns the segment from startTimeMs to endTimeMs of the video at sourcePath into a GIF in the
 * save folder (GifConverter, at the size and rotation of videoInfo), reporting its progress and
 * result to the listener of start().
 */
class ConvertGifOperator(videoPath: String) : AudioOperator(videoPath), LogSink {
    var sourcePath: String = videoPath
    var startTimeMs = -1L
    var endTimeMs = -1L
    var videoInfo: PlayerVideoInfo? = null

    override fun supportsCancel() = false

    override fun getOutputSuffix() = ".gif"

    fun cancel() = stop()

    override fun run(): ConvertResult {
        val info = videoInfo
        // GifConverter counts whole seconds
        return GifConverter(this) { percent, duration -> progressListener?.onProgress(percent.toFloat(), duration.toLong()) }
            .convertGif(VideoPlayerApplication.app, sourcePath, resultPath, (startTimeMs / 1000).toInt(),
                ((endTimeMs - startTimeMs) / 1000).toInt(), info?.width ?: 0, info?.height ?: 0, info?.rotationDegrees ?: 0)
    }
}
