/*
 * Forwards media button broadcasts to the androidx MediaButtonReceiver and logs each arrival. A
 * MediaControlCheck fetched from ServiceLocator decides whether the forwarding is wrapped in an
 * exception guard.
 */
package com.elvino.transfer.feature.player.base

import android.content.Context
import android.content.Intent
import androidx.media.session.MediaButtonReceiver
import app.base.common.module.player.control.config.MediaControlCheck
import app.base.common.module.ui.ext.logError
import app.base.common.module.ui.ext.logInfo
import app.service.ServiceLocator

class CatchMediaButtonReceiver : MediaButtonReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        logInfo("CatchMediaButtonReceiver", "onReceive")
        val mcc = ServiceLocator.get(MediaControlCheck::class.java)
        // When no MediaControlCheck is registered, or it reports enabled, any exception from the
        // base handling is caught and its message is logged. Otherwise the base call runs
        // unguarded and exceptions propagate.
        if (mcc == null || mcc.isEnabled) {
            try {
                super.onReceive(context, intent)
            } catch (e: Exception) {
                logError("CatchMediaButtonReceiver", e.message)
            }
        } else {
            super.onReceive(context, intent)
        }
    }
}
