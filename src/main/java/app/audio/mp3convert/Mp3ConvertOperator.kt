/*
 * Pulls the audio track out of a video file into a result path and reports the outcome as an
 * "audio_detach" event. When FFmpeg is available, run builds an FFmpeg command that re-encodes to
 * MP3 or copies the stream into a container picked from the source codec. Otherwise it uses an
 * AudioDetacher: it either copies a raw audio block straight from the file or reads the file
 * through a MediaExtractor. run stores a TranscodeRequest in task, and release reads it to stop
 * the detacher or unlock FFmpeg, so release only stops work that run has started. The FFmpeg path
 * shares per-run state through static ResultCodes fields, which run resets before each conversion
 * and reads back for the event.
 */
package app.audio.mp3convert

import android.media.MediaExtractor
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import app.activation.state.PlayerHelper
import app.common.util.FileHelper
import app.common.util.closeQuietly
import app.common.util.deleteFile
import app.common.util.getAvailableStorageMb
import app.common.util.getExternalSdCardPath
import app.common.util.getFileExtension
import app.common.util.isFfmpegAvailable
import app.common.util.isNullOrEmpty
import app.common.util.isValidMediaFile
import app.common.util.loadMediaInfo
import app.log2.Logger2
import app.media.transcode.AudioDetacher
import app.media.transcode.DetachProgressListener
import app.media.transcode.DetachResult
import app.media.transcode.ResultCodes
import app.media.transcode.TranscodeRequest
import app.stream.server.MediaServer
import app.video.metadata.MetadataRetriever
import com.elvino.transfer.feature.player.ui.VideoPlayerApplication
import obraria.ConvertResult
import app.encrypt.source.DecryptMediaSource
import media.encrypt.EncryptInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

class Mp3ConvertOperator(videoPath: String) : AudioOperator(videoPath), DetachProgressListener {

    /**
     * Null until run assigns it; when release finds it null, release skips stopping anything and
     * only deletes the result file.
     */
    private var task: TranscodeRequest? = null

    /**
     * Set true only on the FFmpeg path, just before conversion starts; release uses it to choose
     * the FFmpeg unlock when task has no detacher. It is volatile, so a release on another thread
     * sees the write made in run.
     */
    @Volatile
    private var ffmpegStarted = false

    override fun supportsCancel(): Boolean = false

    override fun getOutputSuffix(): String = ".mp3"

    /**
     * Uses a safe call because release nulls progressListener, after which late progress callbacks
     * are dropped.
     */
    override fun onProgress(progress: Float, timeMs: Long) {
        progressListener?.onProgress(progress, timeMs)
    }

    /**
     * Tears down whichever engine run started: the detacher path when task holds a detacher, the
     * FFmpeg path when ffmpegStarted is set.
     */
    override fun release() {
        PlayerHelper.logDebug(TAG, "release")
        task?.also { task ->
            val detacher = task.detacher
            if (detacher != null) {
                // stopFlag is set before the muxer and extractor are released, and run later
                // reports it as is_release in the detacher event.
                detacher.stopFlag = true
                detacher.muxer?.apply {
                    // Each release is wrapped on its own, so a throwing muxer still lets the
                    // extractor be released and both fields end up null.
                    try {
                        release()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    detacher.muxer = null
                }
                detacher.extractor?.apply {
                    try {
                        release()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    task.detacher!!.extractor = null
                }
            } else if (ffmpegStarted) {
                ResultCodes.released = true
                PlayerHelper.unlockFfmpegForRelease()
            }
        }
        // resultPath!! throws if resultPath is null; otherwise the result file is removed whenever
        // FileHelper.isDeletable allows it, whatever state the conversion reached.
        File(resultPath!!).also { file ->
            if (FileHelper.isDeletable(file)) file.delete()
        }
        progressListener = null
    }

    override fun run(): ConvertResult {
        PlayerHelper.logDebug(TAG, "run")
        // task must exist before either branch, because the detacher path stores its detacher in
        // it and release reads it.
        task = TranscodeRequest(videoPath, resultPath, this)
        val context = VideoPlayerApplication.app
        Logger2.info("AudioDetach", StringBuilder("mVideoPath=").append(task!!.videoPath).append("\n")
                .append("mResultPath=").append(task!!.resultPath).toString())
        if (isFfmpegAvailable()) {
            val videoPath = task!!.videoPath
            val resultPath = task!!.resultPath
            // Only one FFmpeg run at a time: a busy FFmpeg returns status -7 at once, without
            // resetting ResultCodes or sending an event.
            return if (PlayerHelper.isFfmpegRunning()) {
                Logger2.error("FFmpegConvertMp3", "FFmpeg is running, try again later please...")
                DetachResult(-7, "FFmpeg is running, try again later please...", 0L)
            } else {
                // Clears the static ResultCodes so values from an earlier run cannot leak into
                // this run's event.
                ffmpegStarted = true
                ResultCodes.released = false
                ResultCodes.videoMetadata = null
                ResultCodes.audioSuffix = ""
                ResultCodes.encryptInfo = null
                ResultCodes.lastMessage = ""
                PlayerHelper.startTrace(videoPath, resultPath, context, 2)
                var result: ConvertResult
                // The do/while(true) with a break on every path acts as a single-pass block, so
                // each early exit still reaches the event reporting below.
                do {
                    if (isNullOrEmpty(videoPath) || isNullOrEmpty(resultPath)) {
                        result = DetachResult(-1,
                                "File path empty! videoPath=" + videoPath + ",resultPath=" + resultPath, 0L)
                        break
                    }
                    val inputFile = File(videoPath!!)
                    if (!inputFile.exists()) {
                        result = DetachResult(-1, "File not exist, inputPath=" + videoPath, 0L)
                        break
                    }
                    // Clears any earlier output before conversion, so a stale file is never
                    // mistaken for this run's result.
                    deleteFile(resultPath!!)
                    val startTime = SystemClock.elapsedRealtime()
                    var encryptMediaInfo: EncryptInfo? = null
                    if (isValidMediaFile(videoPath, context)) {
                        encryptMediaInfo = loadMediaInfo(videoPath, context)
                    }
                    ResultCodes.encryptInfo = encryptMediaInfo
                    // When the loaded info reports an audio length above zero, verifyEncrypted
                    // handles the file and FFmpeg never runs; true maps to status 0 and false to
                    // -5, both passed to fromErrorCode with the elapsed time.
                    if (encryptMediaInfo != null && encryptMediaInfo.audioLen > 0) {
                        val decryptResult = PlayerHelper.verifyEncrypted(encryptMediaInfo, videoPath, resultPath)
                        var status = 0
                        if (!decryptResult) {
                            status = -5
                        }
                        result = ResultCodes.fromErrorCode(status, SystemClock.elapsedRealtime() - startTime)
                        break
                    }
                    // Cuts at the last dot in the path, e.g. "/music/song.mp3" becomes
                    // "/music/song", so the codec-specific suffix can be appended.
                    val outputPathNoExt = if (resultPath.contains(".")) resultPath.substring(0, resultPath.lastIndexOf(".")) else resultPath
                    val retriever = MetadataRetriever.getInstance()
                    ResultCodes.videoMetadata = retriever.retrieveMetadata(videoPath, ResultCodes.encryptInfo)
                    val videoMetadata = ResultCodes.videoMetadata
                    // Picks a container matching the source codec so the stream can be copied,
                    // e.g. "aac" gives ".m4a"; a missing codec, missing metadata or an unlisted
                    // codec falls back to ".mp3".
                    ResultCodes.audioSuffix = if (videoMetadata != null && videoMetadata.audioCodec != null) {
                        when (videoMetadata.audioCodec) {
                            "aac" -> ".m4a"
                            "mp2", "wmav2", "wmav3", "adpcm_ima_wav" -> ".wma"
                            "pcm_s16le", "pcm_s24le", "pcm_s32le" -> ".wav"
                            "opus", "vorbis" -> ".ogg"
                            else -> ".mp3"
                        }
                    } else {
                        ".mp3"
                    }
                    val outputWithExt = StringBuilder(outputPathNoExt).append(ResultCodes.audioSuffix).toString()
                    // The array is sized exactly: 9 slots for ".m4a" to fit the two extra
                    // "-movflags +faststart" entries, 7 otherwise, because every slot must be
                    // filled before the call.
                    val ffmpegArgs = arrayOfNulls<String>(if (".m4a".equals(ResultCodes.audioSuffix, ignoreCase = true)) 9 else 7)
                    ffmpegArgs[0] = "ffmpeg"
                    ffmpegArgs[1] = "-i"
                    ffmpegArgs[2] = videoPath
                    ffmpegArgs[3] = "-acodec"
                    // Only ".mp3" output is re-encoded with libshine; every other suffix copies
                    // the audio stream unchanged, and "-vn" drops video. For an AAC source the
                    // arguments become ffmpeg -i in -acodec copy -vn -movflags +faststart out.m4a.
                    ffmpegArgs[4] = if (".mp3".equals(ResultCodes.audioSuffix, ignoreCase = true)) "libshine" else "copy"
                    ffmpegArgs[5] = "-vn"
                    if (".m4a".equals(ResultCodes.audioSuffix, ignoreCase = true)) {
                        ffmpegArgs[6] = "-movflags"
                        ffmpegArgs[7] = "+faststart"
                        ffmpegArgs[8] = outputWithExt
                    } else {
                        ffmpegArgs[6] = outputWithExt
                    }
                    // A thrown exception ends the run with status -4, the stack trace as message
                    // and zero used time.
                    val ffmpegResult = try {
                        PlayerHelper.execFfmpeg(task!!, ffmpegArgs, inputFile.length())
                    } catch (e: Exception) {
                        result = DetachResult(-4, Logger2.stackTraceToString(e), 0L)
                        break
                    }
                    // FFmpeg writes to the suffixed path, so the file is renamed back to
                    // resultPath; e.g. result "x.mp3" with an AAC source writes "x.m4a" and then
                    // renames it. A failed rename is only logged, and the status still comes from
                    // FFmpeg.
                    if (outputWithExt != resultPath) {
                        if (!File(outputWithExt).renameTo(File(resultPath))) {
                            Logger2.error("FFmpegConvertMp3", "rename fail! outputPath=" + outputWithExt + "--srcPath=" + resultPath)
                        }
                    }
                    result = ResultCodes.fromErrorCode(ffmpegResult, SystemClock.elapsedRealtime() - startTime)
                    break
                } while (true)
                // Reads ResultCodes after the loop, so the event carries whatever this run set,
                // including released if release ran meanwhile.
                val videoMetadata = ResultCodes.videoMetadata
                val applicationContext = context?.applicationContext
                val isFfmpegReleased = ResultCodes.released
                val audioSuffix = ResultCodes.audioSuffix
                val encryptMediaInfo = ResultCodes.encryptInfo
                val newEvent = PlayerHelper.newEvent("audio_detach")
                newEvent.put("type", "result")
                newEvent.put("status", result.status.toString())
                newEvent.put("msg", result.message)
                newEvent.put("used_time", result.usedTime.toString())
                newEvent.put("source_path", videoPath)
                newEvent.put("result_path", resultPath)
                newEvent.put("available_memory_size", getAvailableStorageMb().toString())
                newEvent.put("extend_memory_path", getExternalSdCardPath(applicationContext))
                newEvent.put("is_release", if (isFfmpegReleased) "1" else "0")
                // Metadata fields become empty strings when no metadata was retrieved, such as
                // after an early path or encryption exit.
                newEvent.put("duration", if (videoMetadata != null) videoMetadata.duration.toString() else "")
                newEvent.put("mime_type", if (videoMetadata != null) videoMetadata.mimeType.toString() else "")
                newEvent.put("audio_decode_name", if (videoMetadata != null) videoMetadata.audioCodec.toString() else "")
                newEvent.put("ffmpeg_file_size", if (videoMetadata != null) videoMetadata.fileSize.toString() else "")
                newEvent.put("suffix", getFileExtension(videoPath))
                newEvent.put("core_type", "2")
                newEvent.put("audio_suffix", audioSuffix)
                // Without encryption info, numeric lengths report "0" and text fields report "".
                newEvent.put("is_encrypt", if (encryptMediaInfo != null) "1" else "0")
                newEvent.put("encrypt_video_len", if (encryptMediaInfo != null) encryptMediaInfo.videoLen.toString() else "0")
                newEvent.put("encrypt_encrypt_len", if (encryptMediaInfo != null) encryptMediaInfo.encryptLen.toString() else "0")
                newEvent.put("encrypt_audio_len", if (encryptMediaInfo != null) encryptMediaInfo.audioLen.toString() else "0")
                newEvent.put("encrypt_thumb_len", if (encryptMediaInfo != null) encryptMediaInfo.thumbLen.toString() else "0")
                newEvent.put("encrypt_app_version", if (encryptMediaInfo != null) encryptMediaInfo.appVersion.toString() else "")
                newEvent.put("encrypt_app_channel", if (encryptMediaInfo != null) encryptMediaInfo.appChannel.toString() else "")
                newEvent.put("encrypt_app_name", if (encryptMediaInfo != null) encryptMediaInfo.appName.toString() else "")
                newEvent.put("encrypt_video_source", if (encryptMediaInfo != null) encryptMediaInfo.videoSource.toString() else "")
                newEvent.put("encrypt_video_id", if (encryptMediaInfo != null) encryptMediaInfo.videoId.toString() else "")
                newEvent.put("encrypt_time", if (encryptMediaInfo != null) encryptMediaInfo.encryptTime.toString() else "")
                newEvent.put("encrypt_verify_succ", if (encryptMediaInfo != null) encryptMediaInfo.verifySucc.toString() else "")
                newEvent.put("encrypt_ver_fit", if (encryptMediaInfo != null) encryptMediaInfo.verFit.toString() else "")
                newEvent.put("encrypt_version", if (encryptMediaInfo != null) encryptMediaInfo.version.toString() else "")
                newEvent.send()
                result
            }
        } else {
            // Stored in task so that release can set stopFlag and free the muxer and extractor of
            // this detacher.
            val detacher = AudioDetacher(task!!.videoPath, task!!.resultPath, task!!.progressListener)
            task!!.detacher = detacher
            PlayerHelper.startTrace(detacher.videoPath, detacher.resultPath, context, 1)
            var result: ConvertResult
            do {
                // Nested checks fall through to the failure results at the bottom: a short or
                // missing source ends at the "Source file not exists" result, empty paths at the
                // "File path empty" result.
                if (!TextUtils.isEmpty(detacher.videoPath) && !TextUtils.isEmpty(detacher.resultPath)) {
                    val sourceFile = File(detacher.videoPath!!)
                    // Sources under 1024 bytes are rejected the same way as missing ones, with the
                    // file length in the message.
                    if (sourceFile.exists() && sourceFile.length() >= 1024L) {
                        val outputFile = File(detacher.resultPath!!)
                        // The output is deleted and recreated so it starts empty; an IOException
                        // or a false return both end with status -1.
                        if (outputFile.exists()) {
                            outputFile.delete()
                        }
                        val created = try {
                            outputFile.createNewFile()
                        } catch (e: IOException) {
                            result = DetachResult(-1, StringBuilder("Create New File exception! resultPath=").append(detacher.resultPath).append(",exception=").append(Logger2.stackTraceToString(e)).toString(), 0L)
                            break
                        }
                        if (!created) {
                            result = DetachResult(-1, StringBuilder("Create New File fail! resultPath=").append(detacher.resultPath).toString(), 0L)
                            break
                        }
                        Logger2.debug(AudioDetacher.TAG, "Audio detach start...")
                        detacher.startTimeMs = System.currentTimeMillis()
                        // Loads the info with a null context here, unlike the FFmpeg path, which
                        // passes the application context.
                        val mediaInfo = loadMediaInfo(detacher.videoPath!!, null)
                        // Raw copy applies only when the embedded audio block is over 1024 bytes;
                        // smaller or absent blocks go through the extractor paths below.
                        if (mediaInfo != null && mediaInfo.audioLen > 1024) {
                            // The audio track is stored raw after the video and encrypted parts; copy it out.
                            var inputRaf: RandomAccessFile? = null
                            var outputFos: FileOutputStream? = null
                            try {
                                inputRaf = RandomAccessFile(detacher.videoPath!!, "r")
                                // The audio block starts after the video and encrypted sections:
                                // videoLen 5,000,000 and encryptLen 1,024 give offset 5,001,024,
                                // and audioLen 200,000 then needs a file of at least 5,201,024
                                // bytes.
                                val audioOffset = (mediaInfo.videoLen + mediaInfo.encryptLen).toLong()
                                val requiredLength = audioOffset + mediaInfo.audioLen
                                if (inputRaf.length() < requiredLength) {
                                    result = DetachResult(-1, "File is incomplete! file_length=" + inputRaf.length(), 0L)
                                    break
                                }
                                inputRaf.seek(audioOffset)
                                outputFos = FileOutputStream(outputFile)
                                val buffer = ByteArray(10240)
                                var bytesRead = 0
                                val totalSize = mediaInfo.audioLen.toInt()
                                var offset = 0
                                // Copies in chunks of up to 10,240 bytes: 200,000 bytes take 19
                                // full reads and a final read of 5,440. Hitting end of file early
                                // leaves the loop, and the result is still reported as success.
                                while (offset < totalSize) {
                                    val remaining = totalSize - offset
                                    val readSize = if (remaining >= buffer.size) buffer.size else remaining
                                    bytesRead = inputRaf.read(buffer, 0, readSize)
                                    if (bytesRead < 0) break
                                    outputFos.write(buffer, 0, bytesRead)
                                    offset += bytesRead
                                }
                                outputFos.flush()
                                // Status 1 marks success, and the used time is measured from
                                // startTimeMs.
                                result = DetachResult(1, StringBuilder("Success! videoPath=").append(detacher.videoPath).append(",resultPath=").append(detacher.resultPath).toString(), System.currentTimeMillis() - detacher.startTimeMs)
                                break
                            } catch (e: IOException) {
                                result = DetachResult(-3, Logger2.stackTraceToString(e), 0L)
                                break
                            } finally {
                                closeQuietly(inputRaf)
                                closeQuietly(outputFos)
                            }
                        } else if (mediaInfo != null) {
                            detacher.extractor = MediaExtractor()
                            var randomAccessFile: RandomAccessFile? = null
                            try {
                                // MediaDataSource arrived in API 23, so only from there can the
                                // extractor read through DecryptMediaSource; older versions read
                                // from the path that resolvePath returns, after starting the media
                                // server.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    randomAccessFile = RandomAccessFile(detacher.videoPath!!, "r")
                                    val dataSource = DecryptMediaSource(mediaInfo, randomAccessFile)
                                    detacher.extractor!!.setDataSource(dataSource)
                                } else {
                                    // Without MediaDataSource, the extractor reads through the local media server.
                                    val ip = PlayerHelper.resolvePath(detacher.videoPath, false)
                                    val localHttpServer = MediaServer.getInstance()
                                    localHttpServer.start()
                                    detacher.extractor!!.setDataSource(ip)
                                }
                                // detach runs while the RandomAccessFile is still open, because
                                // the data source reads from it; closing happens only afterwards
                                // in finally.
                                result = detacher.detach()
                            } catch (e: IOException) {
                                Logger2.debug(AudioDetacher.TAG, "Audio detach fail width exception!")
                                result = DetachResult(-3, Logger2.stackTraceToString(e), 0L)
                            } finally {
                                closeQuietly(randomAccessFile)
                            }
                            break
                        }
                        // No encryption info was loaded, so the extractor reads the source path
                        // directly; a failing setDataSource gives status -3.
                        detacher.extractor = MediaExtractor()
                        try {
                            detacher.extractor!!.setDataSource(detacher.videoPath!!)
                        } catch (e: IOException) {
                            Logger2.debug(AudioDetacher.TAG, "Audio detach fail width exception!")
                            result = DetachResult(-3, Logger2.stackTraceToString(e), 0L)
                            break
                        }
                        result = detacher.detach()
                        break
                    }
                    result = DetachResult(-1, StringBuilder("Source file not exists! videoPath=").append(detacher.videoPath).append(",resultPath=").append(detacher.resultPath).append(",file_length=").append(sourceFile.length()).toString(), 0L)
                    break
                }
                result = DetachResult(-1, StringBuilder("File path empty! videoPath=").append(detacher.videoPath).append(",resultPath=").append(detacher.resultPath).toString(), 0L)
                break
            } while (true)
            // audioFormat may be null after an early failure, in which case the format, duration
            // and mime fields report "".
            val audioTrackFormat = detacher.audioFormat
            val videoPath = detacher.videoPath
            val resultPath = detacher.resultPath
            // context!! throws if the application instance is null, whereas the FFmpeg path uses a
            // safe call.
            val applicationContext = context!!.applicationContext
            val stopFlag = detacher.stopFlag
            val newEvent = PlayerHelper.newEvent("audio_detach")
            newEvent.put("type", "result")
            newEvent.put("status", result.status.toString())
            newEvent.put("msg", result.message)
            newEvent.put("used_time", result.usedTime.toString())
            newEvent.put("audio_track_format", if (audioTrackFormat != null) audioTrackFormat.toString() else "")
            newEvent.put("source_path", videoPath)
            newEvent.put("result_path", resultPath)
            newEvent.put("available_memory_size", getAvailableStorageMb().toString())
            newEvent.put("extend_memory_path", getExternalSdCardPath(applicationContext))
            // Reports stopFlag, which only release sets, so "1" means the detach was stopped from
            // outside.
            newEvent.put("is_release", if (stopFlag) "1" else "0")
            newEvent.put("duration", if (audioTrackFormat != null) audioTrackFormat.getLong("durationUs").toString() else "")
            newEvent.put("mime_type", if (audioTrackFormat != null) audioTrackFormat.getString("mime") else "")
            newEvent.put("suffix", getFileExtension(videoPath))
            newEvent.put("core_type", "1")
            newEvent.send()
            return result
        }
    }

    /**
     * Builds a path under the default output directory from the given path with its extension
     * replaced by ".mp3", e.g. "clip.mp4" gives "<default dir>/clip.mp3" if replaceExtension swaps
     * only the final suffix.
     */
    object OutputPathBuilder {
        @Suppress("unused")
        @JvmStatic
        fun build(path: String): String {
            return AudioOperator.getDefaultOutputDir() + "/" + AudioOperator.replaceExtension(path, ".mp3", false)
        }
    }

    companion object {
        private const val TAG = "Mp3ConvertOperator"
    }
}
