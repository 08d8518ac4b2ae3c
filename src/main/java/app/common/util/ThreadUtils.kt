package app.common.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's shared worker pool and handlers: [executor] for background work, [mainHandler] for
 * the main thread, [threadPool] for a background thread with a looper.
 */
object ThreadUtils {
    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    val handler = mainHandler

    @JvmField
    val threadPool = Handler(HandlerThread("thread_utils_worker").apply { start() }.looper)

    @JvmField
    val instance = this

    @JvmField
    val main = this

    /** Runs the task on the worker pool; the type tags the caller's kind of work. */
    @JvmStatic
    fun execute(type: Int, task: Runnable) {
        executor.execute(task)
    }

    @JvmStatic
    fun runAsync(task: Runnable) {
        executor.execute(task)
    }

    /** Runs the task on the main thread after delayMillis. */
    @JvmStatic
    fun postDelayed(type: Int, task: Runnable?, delayMillis: Long) {
        task?.let { mainHandler.postDelayed(it, delayMillis) }
    }

    @JvmStatic
    fun removeCallbacks(task: Runnable?) {
        task?.let { mainHandler.removeCallbacks(it) }
    }

    @JvmStatic
    fun remove(task: Runnable?) {
        removeCallbacks(task)
    }
}
