/*
 * Posts an update-succeeded change notification on the provider URI, dropping any exception raised
 * while building the URI or notifying.
 */
package app.config.remote

import android.content.Context

internal class NotifyUpdateSuccTask(val context: Context) : Runnable {
    override fun run() {
        try {
            context.contentResolver.notifyChange(RemoteConfig.updateSuccUriLazy.value, RemoteConfig.changeObserver)
        } catch (e: Exception) {
            // ignore it
        }
    }
}
