package app.media.core.common.player.ui.ffmpeg

import android.os.SystemClock
import app.audio.mp3convert.AudioOperator
import app.core.media.ui.service.facade.MediaServices
import app.media.transcode.ResultCodes
import java.io.File
import obraria.ConvertResult
import player.core.logging.LogSink

/**
 * Copies the segment from startTimeMs to endTimeMs of the video at sourcePath into a clip in the
 * save folder with one FFmpeg command (streams copied, not encoded), reporting the result to the
 * listener of start().
 */
class CutVideoOperator(videoPath: String) : AudioOperator(videoPath), LogSink {
    var sourcePath: String = videoPath
    var startTimeMs = -1L
    var endTimeMs = -1L

    override fun supportsCancel() = false

    override fun getOutputSuffix() = "_clip.mp4"

    fun cancel() = stop()

    override fun run(): ConvertResult {
        val start = SystemClock.elapsedRealtime()
        // the clip of an earlier cut of this video: ffmpeg writes no file over it
        File(resultPath!!).delete()
        val command = arrayOf("ffmpeg", "-ss", (startTimeMs / 1000.0).toString(), "-i", sourcePath,
            "-t", ((endTimeMs - startTimeMs) / 1000.0).toString(), "-c", "copy", resultPath!!)
        val code = try {
            MediaServices.runFfmpeg(this, command, File(sourcePath).length())
        } catch (e: Exception) {
            -4
        }
        return ResultCodes.fromErrorCode(code, SystemClock.elapsedRealtime() - start)
    }
}
