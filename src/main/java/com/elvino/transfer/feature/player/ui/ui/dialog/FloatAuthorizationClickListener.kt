/*
 * Handles the two buttons of the floating-window authorization dialog. The action code given at
 * construction picks the button: 0 for positive and 1 for negative, as wired in
 * FloatAuthorizationDialog.initView. Action 0 opens the overlay permission screen, logs an
 * "auth_float" event with act "ok", saves the never-remind flag, registers the shared lifecycle
 * callbacks and dismisses. Action 1 logs "cancel", releases a presenter that is not ready, saves
 * the flag, dismisses and reports false to the dialog's listener. Any other action value does
 * nothing.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import app.activation.state.Logger2
import app.player.floatwindow.config.FloatWindowConfig
import app.player.permission.FloatActivityCallbacks
import app.player.permission.FloatAuthManager
import app.player.permission.OverlayPermission

internal class FloatAuthorizationClickListener(private val action: Int, private val dialog: FloatAuthorizationDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // The cast needs the dialog to have been built with an Activity context; any other
                // Context throws ClassCastException here, outside the try block.
                val activity = dialog.mContext as Activity
                try {
                    // From API 23 the app-specific overlay screen is opened with a package: URI
                    // and request code 101; older versions use
                    // FloatWindowConfig.openOverlaySettings instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        intent.data = Uri.parse("package:" + activity.packageName)
                        activity.startActivityForResult(intent, 101)
                    } else {
                        FloatWindowConfig.openOverlaySettings(activity)
                    }
                } catch (e: Exception) {
                    // A failure to open settings is only logged, so the flag, event and callback
                    // registration below still run.
                    Logger2.logError("FloatWindowsPermission", e.message)
                }
                // Set whether or not the settings screen actually opened.
                OverlayPermission.overlayChecked = true
                val event = Logger2.startEvent("auth_float")
                event.put("from", dialog.from)
                event.put("act", "ok")
                event.send()
                dialog.neverRemind()
                val authManager = FloatAuthManager.getInstance()
                val authActivity = dialog.mContext as Activity
                // Lifecycle callbacks are created once and then registered on the application
                if (authManager.lifecycleCallbacks == null) {
                    authManager.lifecycleCallbacks = FloatActivityCallbacks(authManager, dialog.from, dialog.iFloatPermission, authActivity)
                }
                authActivity.application.registerActivityLifecycleCallbacks(authManager.lifecycleCallbacks)
                dialog.dismiss()
            }
            1 -> {
                val event = Logger2.startEvent("auth_float")
                event.put("from", dialog.from)
                event.put("act", "cancel")
                event.send()
                // Only a presenter that exists and reports not ready is released; with a null
                // presenter the comparison is false and nothing happens.
                if (dialog.mPlayerPresenter?.isReady()==false) {
                    dialog.mPlayerPresenter?.release()
                }
                dialog.neverRemind()
                dialog.dismiss()
                // The listener hears false only after the dialog is dismissed.
                dialog.iFloatPermission?.onResult(false)
            }
        }
    }
}
