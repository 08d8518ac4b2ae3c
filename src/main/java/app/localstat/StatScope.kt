/*
 * Supplies a coroutine scope that runs all its work in order on one named background thread. It
 * pairs a supervisor job with a handler that silently drops uncaught exceptions.
 */
package app.localstat

import java.util.concurrent.Executors
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

object StatScope {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later launches still
     * run.
     */
    private val job = SupervisorJob()
    /**
     * A single-thread executor serializes launched blocks, which lets LocalStatistics use its
     * cache map without locks.
     */
    private val dispatcher: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor {
            Thread(it, "local_stat_thread_dispatcher")
        }.asCoroutineDispatcher()

    val runScope: CoroutineScope by lazy {
        CoroutineScope(dispatcher + job + ExceptionHandler())
    }

    class ExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Uncaught exceptions are ignored.
        }
    }
}
