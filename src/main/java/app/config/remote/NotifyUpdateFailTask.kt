/*
 * Posts an update-failed change notification on the provider URI, dropping any exception raised
 * while building the URI or notifying.
 */
package app.config.remote

import android.content.Context

internal class NotifyUpdateFailTask(val context: Context) : Runnable {
    override fun run() {
        try {
            context.contentResolver.notifyChange(RemoteConfig.updateFailUriLazy.value, RemoteConfig.changeObserver)
        } catch (e: Exception) {
            // ignore it
        }
    }
}
