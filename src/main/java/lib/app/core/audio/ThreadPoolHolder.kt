package lib.app.core.audio

import java.util.concurrent.ExecutorService

/**
 * The shared pool that reads and saves audio covers off the main thread; callers create it on
 * first use.
 */
object ThreadPoolHolder {
    @JvmStatic
    var executor: ExecutorService? = null
}
