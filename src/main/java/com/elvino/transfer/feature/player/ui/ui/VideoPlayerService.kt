/*
 * Runs a started service that shows a custom-layout playback notification for one video session
 * and ties it to that session's presenter. onStartCommand stops the service when the tag is
 * missing, the foreground flag is false or the presenter has no videoInfo. Otherwise it wires the
 * buttons and content tap to VideoNotificationReceiver broadcasts, posts the notification as id
 * 101, and only after a successful post enters the foreground and registers the VideoNotification
 * helper as the presenter's playerCallback. onDestroy reverses these steps, and every start
 * command rebuilds the whole notification.
 */
package com.elvino.transfer.feature.player.ui.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.activation.state.Logger2 as Logger
import app.player.controller.VideoPlayerPresenter
import app.player.model.PlaybackCallback
import app.player.config.marker.VideoNotification
import app.common.CommonEnv
import com.bumptech.glide.Glide
import com.player.ui.R
import app.service.ServiceLocator

/**
 * Notification Service
 */
class VideoPlayerService : Service() {

    /**
     * Presenter from the last start command that passed the tag and flag checks; onDestroy uses it
     * to detach the helper.
     */
    private var playerPresenter: VideoPlayerPresenter? = null

    /**
     * Shared by onStartCommand and onDestroy: it holds the manager, remote views, builder, built
     * notification, artwork target and the failed-post flag.
     */
    private val notificationHelper = VideoNotification()

    companion object {

        @JvmStatic
        fun start(context: Context, sessionTag: String, isForeground: Boolean) {
            val intent = Intent(context, VideoPlayerService::class.java)
            intent.putExtra("tag", sessionTag)
            intent.putExtra("is_foreground", isForeground)
            context.startService(intent)
        }

        fun stop(context: Context) = ServiceStopper.stop(context)

    }

    object ServiceStopper {

        /**
         * VideoNotificationReceiver stops the service through this; stopService has no effect when
         * the service isn't running.
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, VideoPlayerService::class.java))
        }
    }

    override fun onCreate() {
        super.onCreate()
        Logger.info(VideoPlayerService::class.java.simpleName, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (notificationHelper.artworkTarget != null) {
            // Clearing the Glide target cancels an artwork load still in flight for the
            // notification being removed.
            Glide.with(CommonEnv.context).clear(notificationHelper.artworkTarget)
        }
        notificationHelper.notificationManager?.cancel(101)
        // Identity check: if another owner has replaced the callback since this service set it,
        // that callback is left in place.
        if (playerPresenter?.playerCallback === notificationHelper) {
            playerPresenter?.playerCallback = null
        }
        stopForeground(true)
        Logger.info(VideoPlayerService::class.java.simpleName, "onDestroy")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Logger.info(VideoPlayerService::class.java.simpleName, "onStartCommand")

        val tag = intent.getStringExtra("tag")
        val isForeground = intent.getBooleanExtra("is_foreground", false)
        // Both are required: an empty tag or is_foreground false stops the service at once.
        if (tag.isNullOrEmpty() || !isForeground) {
            stopSelf()
            return START_NOT_STICKY
        }

        playerPresenter = VideoPlayerPresenter.getOrCreate(tag)

        // Without videoInfo there is no title or artwork to show.
        if (playerPresenter!!.videoInfo == null) {
            stopSelf()
            return START_NOT_STICKY
        }

        // Fetched once per service instance and reused by later start commands.
        if (notificationHelper.notificationManager == null) {
            notificationHelper.notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        // Notification channels exist only from API 26. The channel is silent, with no sound,
        // lights or vibration, and it is created again on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("channel_id_101", "PLAYit", NotificationManager.IMPORTANCE_DEFAULT).apply {
                setSound(null, null)
                vibrationPattern = longArrayOf(0)
                enableLights(false)
                enableVibration(false)
            }
            notificationHelper.notificationManager!!.createNotificationChannel(channel)
        }

        val notificationIntent = Intent(this, VideoNotificationReceiver::class.java).apply {
            this.action = "notify_click"
            this.putExtra("tag", tag)
        }
        // All five PendingIntents use request code 0 but differ in action, and intent matching
        // compares actions, so each button keeps its own PendingIntent; FLAG_UPDATE_CURRENT
        // refreshes the tag extra on each start.
        val pendIntent = PendingIntent.getBroadcast(applicationContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // A fresh RemoteViews replaces the previous one, so every click handler, text and icon
        // below is set again.
        notificationHelper.remoteViews = RemoteViews(packageName, R.layout.audio_notification_mini_view)

        // 点击关闭按钮
        val closeIntent = Intent(this, VideoNotificationReceiver::class.java).apply {
            this.action = "notify_close"
            this.putExtra("tag", tag)
        }
        notificationHelper.remoteViews!!.setOnClickPendingIntent(R.id.audio_notify_close, PendingIntent.getBroadcast(applicationContext, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        // 点击下一首
        val nextIntent = Intent(this, VideoNotificationReceiver::class.java).apply {
            this.action = "notify_next"
            this.putExtra("tag", tag)
        }
        notificationHelper.remoteViews!!.setOnClickPendingIntent(R.id.audio_notify_next, PendingIntent.getBroadcast(applicationContext, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        // 点击上一首
        val preIntent = Intent(this, VideoNotificationReceiver::class.java).apply {
            this.action = "notify_pre"
            this.putExtra("tag", tag)
        }
        notificationHelper.remoteViews!!.setOnClickPendingIntent(R.id.audio_notify_prev, PendingIntent.getBroadcast(applicationContext, 0, preIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        // 播放/暂停
        val stateIntent = Intent(this, VideoNotificationReceiver::class.java).apply {
            this.action = "notify_toggle"
            this.putExtra("tag", tag)
        }
        notificationHelper.remoteViews!!.setOnClickPendingIntent(R.id.audio_notify_state, PendingIntent.getBroadcast(applicationContext, 0, stateIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

        val currentPresenter = VideoPlayerPresenter.getOrCreate(tag)

        notificationHelper.remoteViews!!.setTextViewText(R.id.audio_notify_audio_name, currentPresenter.videoInfo!!.title)

        // The state button shows the stop icon while the presenter reports ready and the start
        // icon otherwise, the same condition the receiver uses to log pause or play.
        if (currentPresenter.isReady()) {
            notificationHelper.remoteViews!!.setImageViewResource(R.id.audio_notify_state, R.drawable.audio_ic_notify_stop)
        } else {
            notificationHelper.remoteViews!!.setImageViewResource(R.id.audio_notify_state, R.drawable.audio_ic_notify_start)
        }

        // Uses the small icon from a registered PlaybackCallback, falling back to base_icon_image
        // when ServiceLocator returns none.
        val smallIcon = ServiceLocator.get(PlaybackCallback::class.java)?.getNotificationSmallIcon() ?: R.drawable.base_icon_image

        notificationHelper.builder = NotificationCompat.Builder(this, "channel_id_101").apply {
            setSmallIcon(smallIcon)
            setColor(Color.WHITE)
            setShowWhen(false)
            // Ongoing, so the user can't swipe it away; it goes through the close button, which
            // stops the service.
            setOngoing(true)
            setContentIntent(pendIntent)
            setContent(notificationHelper.remoteViews)
            setVibrate(longArrayOf(0))
        }
        // The notification is built and stored on the helper before the artwork load begins.
        notificationHelper.notification = notificationHelper.builder!!.build()

        notificationHelper.loadArtwork(currentPresenter.videoInfo!!)

        try {
            // Posting the notification can fail with a SecurityException or an IllegalStateException
            notificationHelper.notificationManager!!.notify(101, notificationHelper.notification)
            notificationHelper.notifyFailed = false
        } catch (error: SecurityException) {
            notificationHelper.notifyFailed = true
            Logger.error(VideoNotification::class.java.simpleName, error.message, error)
        } catch (error: IllegalStateException) {
            notificationHelper.notifyFailed = true
            Logger.error(VideoNotification::class.java.simpleName, error.message, error)
        }

        // A failed post skips startForeground and leaves playerCallback unchanged, then stops the
        // service; onDestroy still cancels id 101.
        if (!notificationHelper.notifyFailed) {
            startForeground(101, notificationHelper.notification)
            playerPresenter!!.playerCallback = notificationHelper
        } else {
            stopSelf()
        }

        // Not sticky: if the process is killed, the service isn't recreated, and the notification
        // returns only through a new start call.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Logger.info(VideoPlayerService::class.java.simpleName, "onTaskRemoved")
    }

    /**
     * Started-only service; binding returns no interface.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

}
