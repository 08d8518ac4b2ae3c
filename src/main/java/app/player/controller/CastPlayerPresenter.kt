/*
 * Plays the current playlist video on a cast device. preparePlayerInfo refuses a video whose media
 * lookup reports a positive count and otherwise loads it. startPlayer shows the controller and
 * loading dialogs, asks PlaybackCallback for the cast URL and starts play on CastDeviceController;
 * both success and error close the loading dialog. Completion, whether from the status listener or
 * from a refused reload, branches on playlistState.cycleState to restart, advance, reseek or end.
 * Every performDestroy saves the device's position into videoInfo, but only the "normal" and
 * "error" end types also release the cast player, detach both listeners, dismiss the dialog and
 * drop the context.
 */
package app.player.controller

import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.os.Bundle
import android.util.Log
import app.activation.state.Logger2
import app.cast.listener.PlaybackListener
import app.cast.listener.ResultCallback
import app.cast.listener.StopListener
import app.cast.model.CastStatusModel
import app.service.ServiceLocator
import app.common.util.lazyValue
import app.common.util.loadMediaInfoWithThumbnail
import app.media.player.apollo.MimeTypeUtils
import app.media.player.apollo.ToastUtils
import app.media.player.common.LoadingCancelListener
import app.media.player.common.LoadingDismissListener
import app.player.config.PlayerVideoInfo
import app.player.db.VideoDataUpdater
import app.player.model.CastDialogDismissListener
import app.player.model.CastPlayer
import app.player.model.PlaybackCallback
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.LoadingDialog
import com.elvino.transfer.feature.player.ui.FloatPlayer
import com.elvino.transfer.feature.player.ui.ui.dialog.CastControllerDialog
import com.elvino.transfer.feature.tvcast.CastDeviceController

class CastPlayerPresenter : VideoPlayerPresenter("") {
    val castController: CastDeviceController = CastDeviceController.get()

    /**
     * Ends the session with a normal destroy when the cast stops; performDestroy detaches it again
     * on a normal or error end.
     */
    val backListener = CastPlayerBackListener()

    /**
     * Passes playback states 9 and 4 to onCompletion; it is detached together with backListener in
     * performDestroy.
     */
    val statusListener = CastPlayerStatusListener()

    /**
     * Set by reset() before reloading and cleared once a video loads; it decides whether a refused
     * video moves on through onCompletion.
     */
    var playPending = false

    /**
     * Told of video switches by reset, and dismissed on a normal or error destroy.
     */
    var dialog: PlayerDialogCallback? = null

    override fun getRequestedOrientation(): Int = SCREEN_ORIENTATION_LANDSCAPE

    /**
     * Outside cycle state 3 this steps back one entry; in state 3 it seeks to findLastPlayedIndex
     * and does nothing when that returns -1.
     */
    override fun playPrevious() {
        if (playlistState.cycleState != 3) {
            seekToNext(-1)
        } else {
            val pos: Int = playlistState.findLastPlayedIndex()
            if (pos != -1) {
                seekToPosition(pos)
            }
        }
    }

    /**
     * Mirrors playPrevious: one step forward, or in cycle state 3 a seek to findCurrentIndex.
     */
    public override fun playNext() {
        if (playlistState.cycleState != 3) {
            seekToNext(1)
        } else {
            val pos: Int = playlistState.findCurrentIndex()
            if (pos != -1) {
                seekToPosition(pos)
            }
        }
    }

    override fun preparePlayerInfo(
        context: Context?,
        playerView: CastPlayerView?,
        video: PlayerVideoInfo?,
    ) {
        // Returns without any change when either the video or the context is null.
        if (video != null && context != null) {
            // A missing media result counts as 0, so the video is accepted.
            val encryptedCount = loadMediaInfoWithThumbnail(video.path, false, context)?.count ?: 0
            // Example: a count of 2 on a reload started by reset shows the toast and calls
            // onCompletion; with cycleState 2 that carries on through playNext.
            if (encryptedCount > 0) {
                ToastUtils.showToast(context.getString(R.string.video_tip_cast_not_support))
                // Only loads started by reset() advance past a refused video, using the loop-mode
                // handling in onCompletion.
                if (this.playPending) {
                    this.onCompletion()
                }
            } else {
                // Accepting a video clears the pending flag and the ended state, so seekToNext
                // saves positions again for this video.
                this.playPending = false
                this.isEnded = false

                this.videoInfo = video
                this.loadVideoInfo(video)
            }
        }
    }

    /**
     * isEnded is set first so that a following seekToNext skips its own position save; cycle
     * states other than 0 to 3 only set this flag.
     */
    override fun onCompletion() {
        Logger2.info(TAG, "onCompletionListener")
        this.isEnded = true

        val mode = playlistState.cycleState
        if (mode == 0) {
            // With cycle state 0 the position goes back to 0, so startPlayer replays the same
            // video from its beginning.
            videoInfo.currentPosition = 0L
            this.startPlayer()
        } else if (mode == 2) {
            this.playNext()
        } else if (mode == 3) {
            val pos = playlistState.findCurrentIndex()
            if (pos != -1) {
                this.seekToPosition(pos)
            }
        } else if (mode == 1) {
            // Cycle state 1 ends the whole session instead of advancing.
            this.performDestroy("normal")
        }
    }

    /**
     * The dialog receives videoInfo as it stands after the load attempt.
     */
    override fun reset() {
        playPending = true
        this.preparePlayerInfo(this.context, null, playlistState.currentVideo)
        playbackListener?.onUpdatePlayingPosition(playlistState.currentPos)

        dialog?.onSwitchVideo(videoInfo)
    }

    override fun seekToNext(direction: Int) {
        // A "switch" destroy saves the position but keeps the cast session, listeners and context.
        this.performDestroy("switch")
        if (videoInfo != null && playlistState != null) {
            // Skipped once onCompletion has set isEnded.
            if (!this.isEnded) {
                videoInfo.currentPosition = castController.getCurrentPosition()
                VideoDataUpdater.launchVideoUpdate(videoInfo)
            }

            // The playlist moves only after the outgoing video's position has been saved, while
            // videoInfo still refers to it.
            playlistState.moveByOffset(direction)
        }
    }

    override fun seekToPosition(targetIndex: Int) {
        // Unlike seekToNext, this saves the position even when isEnded is set.
        this.performDestroy("switch")
        videoInfo.currentPosition = castController.getCurrentPosition()
        VideoDataUpdater.launchVideoUpdate(videoInfo)
        this.playlistState.seekToIndex(targetIndex)
    }

    override fun setSubtitle(
        subtitlePath: String?,
        offset: Long,
    ) {
        val videoInfo: PlayerVideoInfo = this.videoInfo
        // The path and offset are persisted even when the path is cleared; only a path that
        // Logger2.hasValue accepts is resolved and sent to the device, and a null URL sends
        // nothing.
        videoInfo.subtitlePath = subtitlePath
        videoInfo.subtitleOffset = offset
        VideoDataUpdater.launchVideoUpdate(videoInfo)
        if (Logger2.hasValue(subtitlePath)) {
            val url = ServiceLocator.get(PlaybackCallback::class.java).resolveUrl(subtitlePath!!)
            if (url != null) {
                castController.updateTracks(url)
            }
        }
    }

    override fun startPlayer() {
        // A normal or error performDestroy sets context to null, so after one of those this
        // returns at once.
        if (this.context == null) {
            return
        }

        Logger2.info(TAG, "startPlayer")

        // Defaults to an empty string; it goes both to the controller dialog and to play.
        val from = this.playlistState?.uiParams?.from ?: ""
        val context: Context = this.context

        val castPlayer = CastPlayer.instance
        // The controller dialog is built only while CastPlayer.instance holds none, so later
        // starts reuse it. It is shown only when the context leads to a live FragmentActivity.
        if (castPlayer.dialog == null) {
            val bundle = Bundle()
            bundle.putString("FROM", from)
            val controllerDialog = CastControllerDialog()
            controllerDialog.arguments = bundle
            castPlayer.dialog = controllerDialog
            controllerDialog.setOnDismissListener(CastDialogDismissListener(castPlayer))
            val dialogFragment = castPlayer.dialog!!
            val activity = Logger2.findActivity(context) as? androidx.fragment.app.FragmentActivity
            if (activity != null && !activity.isDestroyed) {
                try {
                    dialogFragment.showNow(activity.supportFragmentManager, "")
                } catch (e: Exception) {
                }
            }
        }

        //显示loading
        val loadingMessage = context.getString(R.string.loading)
        // sDialog is shared statically and replaced on each start; cancelling it stops the device
        // and ends the session normally.
        LoadingDialog.sDialog = LoadingDialog(context, loadingMessage)
        LoadingDialog.sDialog!!.setOnDismissListener(LoadingDismissListener(null))
        LoadingDialog.sDialog!!.setOnCancelListener(
            LoadingCancelListener {
                this.castController.stop()
                performDestroy("normal")
            },
        )
        LoadingDialog.sDialog!!.show()

        val callback = ServiceLocator.get(PlaybackCallback::class.java)
        val videoUrl = callback.getCastUrl(this.videoInfo)

        // Nothing is cast when getCastUrl yields an empty value.
        if (Logger2.isEmptyValue(videoUrl)) {
            LoadingDialog.sDialog?.dismiss()
            LoadingDialog.sDialog = null
            return
        }

        // A null subtitle path is resolved as an empty string.
        val url = callback.resolveUrl(this.videoInfo.subtitlePath ?: "")

        // Playback resumes from videoInfo.currentPosition, which earlier destroys save and
        // onCompletion resets to 0.
        CastDeviceController.get().play(
            url = videoUrl,
            mimeType = MimeTypeUtils.getMimeType(this.videoInfo.path),
            title = this.videoInfo.title,
            currentTime = this.videoInfo.currentPosition,
            duration = this.videoInfo.durationTime,
            selectedTrackUrl = url,
            from = from,
            listener =
                object : ResultCallback {
                    override fun onSuccess(
                        url: String?,
                        bundle: Bundle?,
                    ) {
                        Logger2.info(TAG, "startPlayer success")
                        // Hands control over from the local player. A showing float window is
                        // dismissed; a background instance releases its resources; otherwise a
                        // present UI gets a cast back event with hasBackPressed set.
                        val currentInstance = VideoPlayerPresenter.currentInstance
                        if (currentInstance != null) {
                            if (FloatPlayer.isFloatShowing()) {
                                FloatPlayer.dismissFloat(true, "")
                            } else if (currentInstance.isInBackground) {
                                currentInstance.releaseBackgroundResources()
                            } else {
                                currentInstance.playerUi?.let {
                                    currentInstance.hasBackPressed = true
                                    it.onCastBackEvent()
                                }
                            }
                        }
                        LoadingDialog.sDialog?.dismiss()
                        LoadingDialog.sDialog = null
                    }

                    override fun onError(
                        msg: String?,
                        errorCode: Int?,
                        bundle: Bundle?,
                    ) {
                        Logger2.info(TAG, "startPlayer error:$msg code:$errorCode")
                        // Code 404 shows a fixed timeout toast, and any other code shows msg only
                        // when it is not blank; either way the session ends with an error destroy.
                        if (errorCode != null && errorCode == 404) {
                            ToastUtils.showToast("Time out")
                        } else if (!msg.isNullOrBlank()) {
                            ToastUtils.showToast(msg)
                        }
                        LoadingDialog.sDialog?.dismiss()
                        LoadingDialog.sDialog = null
                        performDestroy("error")
                    }
                },
        )
    }

    override fun performDestroy(endType: String?) {
        Logger2.info(TAG, "performDestroy endType:$endType")

        // Runs for every end type: the device's current position is written into videoInfo and
        // persisted.
        videoInfo?.let {
            it.currentPosition = castController.getCurrentPosition()
            VideoDataUpdater.launchVideoUpdate(it)
        }

        // Only these two end types tear the session down; "switch" keeps the cast player,
        // listeners, dialog and context.
        if (endType == "normal" || endType == "error") {
            CastPlayer.instance.release()

            castController.removeOnCastPlayDestroyListener(backListener)

            castController.removeOnCastPlayerStatusListener(statusListener)

            dialog?.dismissAllowingStateLoss()

            this.context = null
        }
    }

    inner class CastPlayerStatusListener : PlaybackListener {
        override fun onChangePlaybackState(newState: Int) {
            // State 9 is logged as a media error and state 4 as finished; both go to onCompletion,
            // so the loop-mode branch decides what follows.
            if (newState == 9) {
                ToastUtils.showResToast(R.string.tv_cast_device_wifi_not_support)
                onCompletion()
                Log.i("onChangePlaybackState", "PLAYBACK_STATE_MEDIA_ERROR called...")
            } else if (newState == 4) {
                onCompletion()
                Log.i("onChangePlaybackState", "PLAYBACK_STATE_FINISHED called...")
            }
        }

        override fun onSuccess(castStatusModel: CastStatusModel) {
        }
    }

    inner class CastPlayerBackListener : StopListener {
        override fun onStop() {
            this@CastPlayerPresenter.performDestroy("normal")
        }
    }

    companion object {
        private const val TAG = "CastPlayerPresenter"

        /** 单例实例 */
        private val INSTANCE by lazyValue { CastPlayerPresenter() }

        /**
         * Returns the lazily created INSTANCE, the same object on each call.
         */
        fun getInstance() = INSTANCE
    }
}
