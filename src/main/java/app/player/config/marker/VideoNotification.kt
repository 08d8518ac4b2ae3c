/*
 * Keeps the player notification in step with playback. Play and pause swap the state icon in
 * remoteViews, and a video change loads a 60dp thumbnail with Glide, then writes it and the title
 * into the same views. Every change rebuilds the notification from builder and reposts it under
 * one fixed ID. builder and remoteViews must be set before any callback arrives, because onPlay
 * and onPause use !! on remoteViews. updateNotification does nothing until notificationManager is
 * set. A player error stops the playback service instead.
 */
package app.player.config.marker

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.activation.state.Logger2
import app.common.CommonEnv
import app.player.callback.PlayerCallback
import app.player.config.PlayerVideoInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.ui.VideoPlayerService
import app.welvalin.WelvaLinUri
import java.io.File

class VideoNotification : PlayerCallback {
    var builder: NotificationCompat.Builder? = null
    var remoteViews: RemoteViews? = null
    var notification: Notification? = null
    var notificationManager: NotificationManager? = null
    var notifyFailed = false
    var artworkTarget: SimpleTarget<Bitmap>? = null

    override fun onPlay() {
        remoteViews!!.setImageViewResource(R.id.audio_notify_state, R.drawable.audio_ic_notify_start)
        updateNotification()
    }

    override fun onPause() {
        remoteViews!!.setImageViewResource(R.id.audio_notify_state, R.drawable.audio_ic_notify_stop)
        updateNotification()
    }

    override fun onVideoChanged(videoInfo: PlayerVideoInfo) {
        loadArtwork(videoInfo)
    }

    fun loadArtwork(videoInfo: PlayerVideoInfo) {
        val thumbSize = Logger2.dpToPx(CommonEnv.getContext(), 60f)
        val model: Any?
        model = if (videoInfo.isAudioType()) {
            Logger2.youTubeThumbnail(videoInfo.videoId)
        } else if (videoInfo.isEncrypted) {
            WelvaLinUri(videoInfo.path)
        } else {
            Uri.fromFile(File(videoInfo.path))
        }
        // Clearing the old target cancels its pending load, so a late bitmap for the previous
        // video cannot overwrite the new one.
        artworkTarget?.let { Glide.with(CommonEnv.getContext()).clear(it) }
        artworkTarget = object : SimpleTarget<Bitmap>(thumbSize, thumbSize) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // If remoteViews is still null when the bitmap arrives, both image and title are
                // skipped.
                remoteViews?.let {
                    it.setImageViewBitmap(R.id.audio_notify_img, resource)
                    it.setTextViewText(R.id.audio_notify_audio_name, videoInfo.title)
                    updateNotification()
                }
            }
        }
        Glide.with(CommonEnv.getContext())
            .asBitmap()
            .load(model)
            .into(artworkTarget!!)
    }

    fun updateNotification() {
        if (notificationManager != null) {
            notification = builder!!.build()
            // Assigning replaces every flag that build() set, leaving only FLAG_NO_CLEAR, so the
            // notification is not cleared with the others.
            notification!!.flags = Notification.FLAG_NO_CLEAR
            try {
                notificationManager!!.notify(ID, notification)
                notifyFailed = false
            } catch (e: Exception) {
                notifyFailed = true
                Logger2.error(TAG, e.message, e)
            }
        }
    }

    override fun onPlayerError() {
        val context: Context = CommonEnv.getContext()
        VideoPlayerService.ServiceStopper.stop(context)
    }

    companion object {
        private const val TAG = "VideoNotification"
        private const val ID = 101
    }
}
