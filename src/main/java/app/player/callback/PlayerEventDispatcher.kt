/*
 * Holds notify entry points for buffering, start, pause, resume, seek, reset, finish and stop,
 * each taking a nullable CastEventListener.
 */
package app.player.callback

object PlayerEventDispatcher {
    fun notifyBuffering(listener: CastEventListener?) {
    }

    fun notifyFinish(listener: CastEventListener?) {
    }

    fun notifyPause(listener: CastEventListener?) {
    }

    fun notifyReset(listener: CastEventListener?) {
    }

    fun notifyResume(listener: CastEventListener?) {
    }

    fun notifySeek(listener: CastEventListener?) {
    }

    fun notifyStart(listener: CastEventListener?) {
    }

    fun notifyStop(listener: CastEventListener?) = Unit
}
