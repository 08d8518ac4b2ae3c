package app.common.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A fresh scope on the main thread for work that outlives no caller: callers keep the Job they
 * launch and cancel it themselves. A failing child does not cancel its siblings.
 */
fun createDefaultScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
