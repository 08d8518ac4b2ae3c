package app.video.scope

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object IoScope {

    /**
     * A SupervisorJob, so one failing coroutine does not cancel the whole scope or its siblings.
     */
    private val ioScope = SupervisorJob()

    private val scopeProvider =
        lazy { CoroutineScope(Dispatchers.IO.plus(CoroutineName("xmedia_io_thread_dispatcher")).plus(ioScope)) }

    val scope
        get() = scopeProvider.value

}
