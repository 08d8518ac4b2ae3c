package app.activation.state

import android.content.Context
import app.media.transcode.ResultCodes
import app.stats.event.EventBuilder
import app.stream.server.DecryptingInputStream
import app.stream.server.MediaServer
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean
import media.encrypt.EncryptInfo
import player.core.logging.LogSink

/**
 * The player's helpers for the audio conversion: its log and events, the FFmpeg extension (reached
 * by reflection, one conversion at a time) and the loopback stream server's addresses.
 */
object PlayerHelper {

    private const val FFMPEG_HANDLER = "com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler"
    private val ffmpegRunning = AtomicBoolean(false)

    @JvmStatic
    fun logDebug(tag: String, msg: String) = Logger2.debug(tag, msg)

    @JvmStatic
    fun newEvent(action: String): EventBuilder = Logger2.startEvent(action)

    /** Sends the start of a conversion ("audio_detach", type "start") with its back end ([coreType]). */
    @JvmStatic
    fun startTrace(videoPath: String?, resultPath: String?, context: Context?, coreType: Int) {
        newEvent("audio_detach").put("type", "start").put("source_path", videoPath)
            .put("result_path", resultPath).put("core_type", coreType.toString()).send()
    }

    @JvmStatic
    fun isFfmpegRunning(): Boolean = ffmpegRunning.get()

    /**
     * Runs the FFmpeg command [args] for [task] ([inputSize] bytes of input); returns FFmpeg's exit
     * code (0 is success). Its last message goes to ResultCodes.lastMessage.
     */
    @JvmStatic
    fun execFfmpeg(task: LogSink, args: Array<String?>, inputSize: Long): Int {
        if (!ffmpegRunning.compareAndSet(false, true)) return -7
        try {
            val handlerClass = Class.forName(FFMPEG_HANDLER)
            val handler = handlerClass.getMethod("getInstance").invoke(null)
            val code = handlerClass.getMethod("execute", Array<String>::class.java).invoke(handler, args) as Int
            ResultCodes.lastMessage = "ffmpeg exit $code, input $inputSize bytes, output ${args.last()}"
            return code
        } finally {
            ffmpegRunning.set(false)
        }
    }

    /** Frees the FFmpeg lock after release() stopped a conversion. */
    @JvmStatic
    fun unlockFfmpegForRelease() = ffmpegRunning.set(false)

    /** The loopback stream server's address that serves the decrypted file at [path]; the server serves it from now on. */
    @JvmStatic
    fun resolvePath(path: String?, pureAudio: Boolean): String {
        MediaServer.servedPaths.add(path ?: "")
        return "http://127.0.0.1:59999?type=decrypt&path=" + URLEncoder.encode(path ?: "", "UTF-8") +
            if (pureAudio) "&pure_audio_mode=1" else ""
    }

    /** Writes the audio part of the encrypted download at [videoPath] to [resultPath]; true when all of it arrived. */
    @JvmStatic
    fun verifyEncrypted(info: EncryptInfo, videoPath: String, resultPath: String): Boolean = try {
        DecryptingInputStream(videoPath, true).use { input ->
            File(resultPath).outputStream().use { input.copyTo(it) } == info.audioLen
        }
    } catch (e: Exception) {
        Logger2.error("PlayerHelper", "verifyEncrypted failed: $videoPath", e)
        false
    }
}
