package app.video.scope

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

object IoScope {

    /**
     * A plain Job, so one failing coroutine cancels the whole scope and all its siblings.
     */
    private val ioScope = Job()

    private val scopeProvider =
        lazy { CoroutineScope(Dispatchers.IO.plus(CoroutineName("xmedia_io_thread_dispatcher")).plus(ioScope)) }

    val scope
        get() = scopeProvider.value

}
