/*
 * Receives the broadcasts sent by the video notification's buttons and applies close, open, next,
 * toggle or previous to the presenter found by the intent's "tag" extra. An intent missing its
 * action or tag is ignored. For a recognised action, the handler logs an info line and reports a
 * notify_bar_backgroundplay event with an act value before acting. Any other action still resolves
 * the presenter and creates the event, but nothing else happens.
 */
package com.elvino.transfer.feature.player.ui.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.activation.state.Logger2 as Logger
import app.player.controller.VideoPlayerPresenter
import app.media.player.apollo.StatusBarUtils

/**
 * Handles the button actions of the video notification.
 */
internal class VideoNotificationReceiver : BroadcastReceiver() {

    private var context: Context? = null

    override fun onReceive(context: Context, intent: Intent) {
        this.context = context

        val action = intent.action
        val tag = intent.getStringExtra("tag")
        if (action.isNullOrBlank() || tag.isNullOrBlank()) {
            return
        }

        // Resolved before the action is matched, so even an unrecognised action reaches this call.
        val presenter = VideoPlayerPresenter.getOrCreate(tag)
        val logMap = Logger.event("notify_bar_backgroundplay")

        when (action) {
            "notify_close" -> {
                Logger.info(VideoNotificationReceiver::class.java.simpleName,"videoNotificationClose")
                logMap.put("act", "close").report()

                // Order matters here: the presenter's callback is detached before the service
                // stops, so the service's onDestroy, which clears playerCallback only while it
                // still points at its own helper, finds nothing to clear.
                presenter.releaseBackgroundResources()
                presenter.playerCallback = null
                VideoPlayerService.ServiceStopper.stop(context)
            }

            "notify_click" -> {
                Logger.info(VideoNotificationReceiver::class.java.simpleName,"videoNotificationClick")
                logMap.put("act", "enter").report()

                // When no closeFloatCallback is registered, the tap only collapses the status bar.
                VideoPlayerPresenter.closeFloatCallback?.invoke(presenter.sourceFrom, presenter.sessionTag)
                StatusBarUtils.collapseStatusBar(context)
            }

            "notify_next" -> {
                Logger.info(VideoNotificationReceiver::class.java.simpleName,"videoNotificationNext")
                logMap.put("act", "next").report()

                presenter.playNext()
            }

            "notify_toggle" -> {
                Logger.info(VideoNotificationReceiver::class.java.simpleName,"videoNotificationTogglePlay")
                // Logged before the toggle, so a presenter reporting ready is recorded as pause
                // and any other state as play.
                if (presenter.isReady()) {
                    logMap.put("act", "pause").report()
                } else {
                    logMap.put("act", "play").report()
                }
                // With no playerWrapper, the event is still reported but nothing toggles.
                presenter.playerWrapper?.togglePlay(null)
            }

            "notify_pre" -> {
                Logger.info(VideoNotificationReceiver::class.java.simpleName,"videoNotificationPre")
                logMap.put("act", "pre").report()

                presenter.playPrevious()
            }
        }
    }


}
