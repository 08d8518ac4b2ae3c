package app.shared.core.foundation.common.util.thread

/** Runs the task with the running thread named after it (when a name is given). */
class NamedRunnable(private val name: String, private val task: Runnable) : Runnable {
    override fun run() {
        val thread = Thread.currentThread()
        val old = thread.name
        if (name.isNotEmpty()) thread.name = name
        try {
            task.run()
        } finally {
            thread.name = old
        }
    }
}
