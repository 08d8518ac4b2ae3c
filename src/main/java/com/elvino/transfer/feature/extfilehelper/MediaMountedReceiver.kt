/*
 * Reacts to media mount and eject broadcasts by clearing the external directories cached in
 * ExternalStorageHelper and calling every callback in its mountChangedListeners, so the directory
 * list is worked out again on the next lookup.
 */
package com.elvino.transfer.feature.extfilehelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.storage.saf.ExternalStorageHelper

class MediaMountedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action matches no branch and does nothing.
        when (intent?.action) {
            Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_EJECT -> {
                // Drop the cached external dirs and notify every registered listener
                ExternalStorageHelper.cachedExtDirs = null
                for (listener in ExternalStorageHelper.mountChangedListeners) {
                    listener.invoke()
                }
            }
        }
    }
}
