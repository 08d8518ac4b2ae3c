package app.audio.mp3convert

import app.common.util.getSavePath
import app.player.callback.ProgressListener
import java.io.File
import obraria.ConvertResult

/**
 * One conversion of the video at [videoPath] into an audio file at [resultPath] (by default in the
 * save folder, named after the video with getOutputSuffix()). start() runs it on a thread of its
 * own and reports progress and the result to the listener; stop() ends it.
 */
abstract class AudioOperator(val videoPath: String) {

    var resultPath: String? = null
    var progressListener: ProgressListener? = null
    @Volatile
    private var worker: Thread? = null

    abstract fun supportsCancel(): Boolean
    abstract fun getOutputSuffix(): String
    /** Stops the running conversion and removes its partial output. */
    open fun release() {
        resultPath?.let { File(it).delete() }
    }
    /** Converts on the calling thread; status 1 is success. */
    abstract fun run(): ConvertResult

    /** False when a conversion of this operator is already running. */
    @Synchronized
    fun start(listener: ProgressListener): Boolean {
        if (worker != null) return false
        if (resultPath == null) resultPath = getDefaultOutputDir() + "/" + replaceExtension(videoPath, getOutputSuffix(), false)
        progressListener = listener
        val thread = Thread({
            val result = try {
                run()
            } catch (e: Exception) {
                ConvertResult(-3, e.toString(), 0L)
            }
            val output = resultPath ?: ""
            worker = null
            listener.onResult(result.status == 1, output)
        }, "AudioOperator")
        worker = thread
        thread.start()
        return true
    }

    fun stop() {
        if (worker != null) release()
    }

    companion object {
        /** The save folder, where converted audio goes. */
        @JvmStatic
        fun getDefaultOutputDir(): String = getSavePath().also { File(it).mkdirs() }

        /** [path] with its extension replaced by [suffix]; only the file name unless [keepDir]. */
        @JvmStatic
        fun replaceExtension(path: String, suffix: String, keepDir: Boolean): String {
            val file = File(path)
            val name = file.name.substringBeforeLast('.') + suffix
            return if (keepDir && file.parent != null) File(file.parent, name).path else name
        }
    }
}
