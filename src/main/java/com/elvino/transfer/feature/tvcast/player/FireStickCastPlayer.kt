/*
 * Plays one media item on a remote media route through a RemotePlaybackClient, behind the
 * CastPlayer interface. startPlayback opens a session and then sends a play request. The play
 * result stores the item id, which seek, status polling and track updates then use. Status updates
 * from the client are merged into one shared CastStatusModel that the getters read and that is
 * forwarded to the PlaybackListener, while StatusPoller fills in duration and title.
 * SessionCallback and ItemCallback post their outcome onto a main-looper Handler, so
 * ResultCallback listeners are called on the main thread, and commands guarded by hasSession do
 * nothing until the client has a session id.
 */
package com.elvino.transfer.feature.tvcast.player

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaItemMetadata
import androidx.mediarouter.media.MediaItemStatus
import androidx.mediarouter.media.MediaRouter
import androidx.mediarouter.media.MediaSessionStatus
import androidx.mediarouter.media.RemotePlaybackClient
import app.cast.listener.PlaybackListener
import app.cast.listener.ResultCallback
import app.cast.listener.StopListener
import app.cast.util.CastMediaMapper
import app.cast.model.CastModel
import app.cast.model.CastStatusModel
import app.cast.model.CastTrackModel
import app.cast.player.CastPlayer
import app.cast.player.StartSeekTask
import com.elvino.transfer.feature.tvcast.R

class FireStickCastPlayer(private val context: Context) : CastPlayer {
    private var remoteClient: RemotePlaybackClient? = null
    private var routeInfo: MediaRouter.RouteInfo? = null
    private var castModel: CastModel? = null
    /**
     * Length of the current item as the client reports it; 0 means unknown, is set again at each
     * new session result, and keeps status updates re-arming StatusPoller until getStatus supplies
     * a value.
     */
    private var duration = 0L
    private var title: String? = null
    private var startPosition = 0L
    private var completionListener: StopListener? = null
    private var playbackListener: PlaybackListener? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Id the client returned for the current play request; it stays empty until a play result is
     * copied in, and seek and getStatus send it as is.
     */
    private var itemId = ""
    /**
     * One mutable snapshot shared by the status callback, the getters and the listener; the same
     * instance is passed to onSuccess on every update.
     */
    private var status = CastStatusModel()
    /**
     * True while no item is loaded, and again after stop or an error state; it turns false once a
     * play request returns a result.
     */
    private var isReady = true
    /**
     * -1 equals none of the MediaItemStatus states, so the first status update always reports a
     * state change.
     */
    private var lastState = -1
    private val statusPoller = StatusPoller()
    private val statusCallback: RemotePlaybackClient.StatusCallback =
        object : RemotePlaybackClient.StatusCallback() {
            override fun onItemStatusChanged(
                data: Bundle?,
                sessionId: String,
                sessionStatus: MediaSessionStatus?,
                itemId: String,
                itemStatus: MediaItemStatus,
            ) {
                super.onItemStatusChanged(data, sessionId, sessionStatus, itemId, itemStatus)
                if (itemStatus != null) {
                    val state = itemStatus.playbackState
                    // Position, timestamp and duration are taken only while playing or paused, so
                    // buffering or finished updates keep the last known position.
                    if (state == MediaItemStatus.PLAYBACK_STATE_PLAYING || state == MediaItemStatus.PLAYBACK_STATE_PAUSED) {
                        status.timestamp = itemStatus.timestamp
                        status.contentPosition = itemStatus.contentPosition
                        status.contentDuration = itemStatus.contentDuration
                    }
                    // The reported duration is overwritten with the tracked one, so
                    // contentDuration stays 0 until StatusPoller has filled it in.
                    status.contentDuration = duration
                    // For example, with duration 60000 and position 60000 the state is forced to
                    // finished; position 0 or an unknown duration never counts as done.
                    val done =
                        status.contentPosition > 0 && duration > 0 && status.contentPosition == duration
                    status.playbackState =
                        if (done) MediaItemStatus.PLAYBACK_STATE_FINISHED else state
                    val playbackState = status.playbackState
                    // While duration is unknown, each update replaces any pending poll with one
                    // poll 800 ms later, so at most one poll is queued.
                    if (duration == 0L) {
                        handler.removeCallbacks(statusPoller)
                        handler.postDelayed(statusPoller, 800)
                    }
                    // Finished snapshots are not sent through onSuccess; listeners learn of them
                    // only through the state change below.
                    if (playbackState != MediaItemStatus.PLAYBACK_STATE_FINISHED) {
                        playbackListener?.onSuccess(status)
                    }
                    if (lastState != playbackState) {
                        playbackListener?.onChangePlaybackState(playbackState)
                    }
                    lastState = playbackState
                    // An error state or state 8 resets the model and status to empty and notifies
                    // the completion listener, leaving the player ready for another item.
                    if (playbackState == MediaItemStatus.PLAYBACK_STATE_ERROR || playbackState == 8) {
                        castModel = null
                        status.contentDuration = 0L
                        status.contentPosition = 0L
                        status.playbackState = 0
                        status.timestamp = 0L
                        isReady = true
                        completionListener?.onStop()
                    }
                }
            }
        }

    override fun connect() {
    }

    override fun disconnect() {
    }

    override fun startPlayback(
        routeInfo: MediaRouter.RouteInfo,
        castModel: CastModel,
        listener: ResultCallback?,
    ) {
        // Any earlier client is released and replaced by one bound to the new route, and the
        // status callback is attached before the session starts.
        this.routeInfo = routeInfo
        this.castModel = castModel
        // The resume position is kept here and checked after the play result, when it decides
        // whether StartSeekTask is scheduled.
        startPosition = castModel.currentTime
        remoteClient?.release()
        remoteClient = RemotePlaybackClient(context, routeInfo)
        remoteClient?.setStatusCallback(this.statusCallback)
        remoteClient?.startSession(
            null,
            object : SessionCallback(null, "startSession") {
                override fun onResult(
                    data: Bundle,
                    sessionId: String,
                    sessionStatus: MediaSessionStatus?,
                ) {
                    super.onResult(data, sessionId, sessionStatus)
                    // Reads the field rather than the argument, so if an error state has cleared
                    // castModel before the session opens, nothing is played.
                    this@FireStickCastPlayer.castModel?.let {
                        itemId = ""
                        duration = 0L
                        status.contentPosition = 0L
                        status.contentDuration = 0L
                        status.playbackState = 0
                        status.timestamp = 0L
                        val bundle = CastMediaMapper.toBundle(it)
                        remoteClient?.play(
                            Uri.parse(it.url),
                            it.mimeType,
                            bundle,
                            0,
                            null,
                            object : ItemCallback(listener, "playMedia") {
                                // Holds the id from the play result until run copies it into the
                                // player after the 500 ms delay.
                                var itemId: String = ""
                                override fun onResult(
                                    data: Bundle,
                                    sessionId: String,
                                    sessionStatus: MediaSessionStatus?,
                                    itemId: String,
                                    itemStatus: MediaItemStatus,
                                ) {
                                    this.itemId = itemId ?: ""
                                    isReady = false
                                    super.onResult(
                                        data,
                                        sessionId,
                                        sessionStatus,
                                        itemId,
                                        itemStatus,
                                    )
                                }

                                // run fires 500 ms after a result or an error; after an error the
                                // local id is still empty and that empty id is copied.
                                override fun run() {
                                    super.run()
                                    this@FireStickCastPlayer.itemId = itemId
                                    // A positive start position schedules StartSeekTask with this
                                    // player another 500 ms later, about one second after the play
                                    // result.
                                    if (startPosition > 0) {
                                        handler.postDelayed(
                                            StartSeekTask(this@FireStickCastPlayer),
                                            500,
                                        )
                                    }
                                }
                            },
                        )
                    }
                }
            },
        )
    }

    /**
     * Only the client is dropped; status, itemId, castModel and listeners keep their values.
     */
    override fun release() {
        remoteClient?.release()
        remoteClient = null
    }

    override fun skipPrevious(listener: ResultCallback?) {
        listener?.onError("NOT_SUPPORT", -1, null)
    }

    /**
     * Turns a session action result into a ResultCallback call on the main thread; removing before
     * posting leaves one pending run if results repeat.
     */
    open inner class SessionCallback(
        private val listener: ResultCallback?,
        private val tag: String,
    ) : RemotePlaybackClient.SessionActionCallback(),
        Runnable {
        var isSuccess: Boolean = false

        override fun onError(error: String?, code: Int, data: Bundle?) {
            super.onError(error, code, data)
            isSuccess = false
            handler.removeCallbacks(this)
            handler.post(this)
        }

        override fun onResult(
            data: Bundle,
            sessionId: String,
            sessionStatus: MediaSessionStatus?,
        ) {
            super.onResult(data, sessionId, sessionStatus)
            isSuccess = true
            handler.removeCallbacks(this)
            handler.post(this)
        }

        override fun run() {
            if (isSuccess) {
                listener?.onSuccess("SUCCESS", null)
            } else {
                listener?.onError("", -1, null)
            }
            // A "stop" action also marks the status finished, sets ready and signals completion,
            // whether the stop succeeded or not.
            if (tag == "stop") {
                status.playbackState = MediaItemStatus.PLAYBACK_STATE_FINISHED
                isReady = true
                completionListener?.onStop()
            }
        }
    }

    /**
     * Reads contentDuration from the item-status bundle of a session result, using 0 when the
     * bundle or key is absent.
     */
    inner class GetDurationCallback(listener: ResultCallback?, tag: String) : SessionCallback(listener, tag) {
        override fun onError(error: String?, code: Int, data: Bundle?) {
            super.onError(error, code, data)
        }

        override fun onResult(
            data: Bundle,
            sessionId: String,
            sessionStatus: MediaSessionStatus?,
        ) {
            super.onResult(data, sessionId, sessionStatus)
            // <媒体数据>
            if (data != null) {
                // 媒体／メディア情報
                val itemStatusBundle =
                    data.getBundle(MediaControlIntent.EXTRA_ITEM_STATUS)

                // <媒体の長さ>
                duration = itemStatusBundle?.getLong("contentDuration") ?: 0L
            }
        }
    }

    /**
     * Like SessionCallback, but it reports 500 ms later and keeps the error bundle so it reaches
     * the listener.
     */
    open inner class ItemCallback(private val listener: ResultCallback?, val tag: String) : RemotePlaybackClient.ItemActionCallback(), Runnable {
        var isSuccess: Boolean = false
        var data: Bundle? = null

        override fun onError(error: String?, code: Int, data: Bundle?) {
            super.onError(error, code, data)
            isSuccess = false
            handler.removeCallbacks(this)
            this.data = data
            handler.postDelayed(this, 500)
        }

        override fun onResult(
            data: Bundle,
            sessionId: String,
            sessionStatus: MediaSessionStatus?,
            itemId: String,
            itemStatus: MediaItemStatus,
        ) {
            super.onResult(data, sessionId, sessionStatus, itemId, itemStatus)
            isSuccess = true
            handler.removeCallbacks(this)
            handler.postDelayed(this, 500)
        }

        override fun run() {
            if (isSuccess) {
                listener?.onSuccess("SUCCESS", null)
            } else {
                // Only a failed "playMedia" gets the localized play error message; other item
                // actions report an empty message.
                listener?.onError(
                    if (tag == "playMedia") {
                        context.resources.getString(R.string.tv_cast_google_cast_play_error)
                    } else {
                        ""
                    },
                    -1,
                    data,
                )
            }
        }
    }

    /**
     * Sent as a custom message only while playing, buffering or paused; in any other state nothing
     * is sent and the listener is never called.
     */
    override fun fastForward(listener: ResultCallback?) {
        if (canSendCommand()) {
            val data = Bundle()
            data.putString("SEND_MESSAGE", "FAST_FORWARD")
            // The step is 10000, stored under the same key as the command name; rewind sends
            // -10000 the same way.
            data.putInt("FAST_FORWARD", 10 * 1000)
            remoteClient?.sendMessage(data, SessionCallback(listener, "fastForward"))
        }
    }

    override fun skipNext(listener: ResultCallback?) {
        listener?.onError("NOT_SUPPORT", -1, null)
    }

    override fun getPosition(): Long {
        return status.contentPosition
    }

    /**
     * Without a session id, nothing is sent and the listener is never called; resume and stop
     * behave the same way.
     */
    override fun pause(listener: ResultCallback?) {
        if (hasSession()) {
            remoteClient?.pause(null, SessionCallback(listener, "pause"))
        }
    }

    override fun rewind(listener: ResultCallback?) {
        if (canSendCommand()) {
            val data = Bundle()
            data.putString("SEND_MESSAGE", "REWIND")
            data.putInt("REWIND", -10 * 1000)
            remoteClient?.sendMessage(data, SessionCallback(listener, "rewind"))
        }
    }

    override fun stop(listener: ResultCallback?) {
        if (hasSession()) {
            remoteClient?.stop(null, SessionCallback(listener, "stop"))
        }
    }

    /**
     * Buffering counts as playing, so it pauses; idle, paused, finished and error states resume.
     */
    override fun togglePlayPause() {
        val state = status.playbackState
        if (state == MediaItemStatus.PLAYBACK_STATE_PLAYING ||
            state == MediaItemStatus.PLAYBACK_STATE_BUFFERING
        ) {
            pause(null)
        } else {
            resume(null)
        }
    }

    /**
     * A null client, null session id and blank session id all count as no session.
     */
    fun hasSession(): Boolean = (remoteClient?.sessionId ?: "").isNotBlank()

    /**
     * Returns a new empty model when no item is loaded or after an error reset, never null.
     */
    override fun getCastModel(): CastModel = castModel ?: CastModel()

    override fun isPlaying(): Boolean {
        val state = status.playbackState
        return state == MediaItemStatus.PLAYBACK_STATE_PLAYING ||
            state == MediaItemStatus.PLAYBACK_STATE_BUFFERING
    }

    /**
     * Unlike isPlaying, paused also accepts seek-style commands such as fast forward and rewind.
     */
    override fun canSendCommand(): Boolean {
        val state = status.playbackState
        return state == MediaItemStatus.PLAYBACK_STATE_PLAYING ||
            state == MediaItemStatus.PLAYBACK_STATE_BUFFERING ||
            state == MediaItemStatus.PLAYBACK_STATE_PAUSED
    }

    override fun getPlaybackState(): Int = status.playbackState

    override fun getRouteInfo(): MediaRouter.RouteInfo? = routeInfo

    override fun getTracks(): ArrayList<CastTrackModel> = arrayListOf()

    override fun isReady(): Boolean = isReady

    override fun resume(listener: ResultCallback?) {
        if (hasSession()) {
            remoteClient?.resume(null, SessionCallback(listener, "resume"))
        }
    }

    /**
     * Uses the stored itemId; if no play result has been copied in yet, the id is empty.
     */
    override fun seek(
        position: Long,
        listener: ResultCallback?,
    ) {
        if (hasSession()) {
            remoteClient?.seek(itemId, position, null, ItemCallback(listener, "seek"))
        }
    }

    override fun setPlaybackListener(listener: PlaybackListener) {
        this.playbackListener = listener
    }

    override fun setCompletionListener(listener: StopListener) {
        completionListener = listener
    }

    /**
     * Wraps the single track in a list so it follows the same replay path as updateTracks.
     */
    override fun updateTrack(
        playbackTrack: CastTrackModel,
        listener: ResultCallback?,
    ) {
        val array = ArrayList<CastTrackModel>()
        array.add(playbackTrack)
        updateTracks(array, listener)
    }

    override fun updateTracks(
        playbackTracks: ArrayList<CastTrackModel>,
        listener: ResultCallback?,
    ) {
        // A track change replays the same URL with the new track list as a fresh play request, and
        // itemId stays empty until that result arrives.
        if (hasSession()) {
            castModel?.let {
                it.tracks = playbackTracks
                itemId = ""
                val bundle = CastMediaMapper.toBundle(it)
                remoteClient?.play(
                    Uri.parse(it.url),
                    it.mimeType,
                    bundle,
                    0,
                    null,
                    object : ItemCallback(listener, "updateTracks") {
                        override fun onResult(
                            data: Bundle,
                            sessionId: String,
                            sessionStatus: MediaSessionStatus?,
                            itemId: String,
                            itemStatus: MediaItemStatus,
                        ) {
                            super.onResult(
                                data,
                                sessionId,
                                sessionStatus,
                                itemId,
                                itemStatus,
                            )
                            // The new id is copied as soon as the result arrives, not after the
                            // delay used in startPlayback.
                            this@FireStickCastPlayer.itemId = itemId ?: ""
                        }
                    },
                )
            }
        }
    }

    /**
     * Each run asks for the item status to learn the duration and then sends a GET_MEDIA_INFO
     * message whose result updates the title; runs are queued only by the status callback while
     * duration is 0.
     */
    inner class StatusPoller : Runnable {
        override fun run() {
            if (hasSession()) {
                remoteClient?.getStatus(
                    itemId,
                    null,
                    object : RemotePlaybackClient.ItemActionCallback() {
                        override fun onResult(
                            data: Bundle,
                            sessionId: String,
                            sessionStatus: MediaSessionStatus?,
                            itemId: String,
                            itemStatus: MediaItemStatus,
                        ) {
                            super.onResult(data, sessionId, sessionStatus, itemId, itemStatus)
                            // A missing status leaves duration 0, so the next status update queues
                            // another poll.
                            duration = itemStatus?.contentDuration ?: 0L
                        }
                    },
                )
            }
            // The media-info message is sent outside the hasSession check; with a null client the
            // safe call sends nothing.
            val data = Bundle()
            data.putString(
                "SEND_MESSAGE",
                "GET_MEDIA_INFO",
            )
            remoteClient?.sendMessage(
                data,
                object : SessionCallback(null, "getMediaInfo") {
                    override fun onResult(
                        data: Bundle,
                        sessionId: String,
                        sessionStatus: MediaSessionStatus?,
                    ) {
                        super.onResult(data, sessionId, sessionStatus)
                        if (data != null) {
                            val meta =
                                data.getBundle(MediaControlIntent.EXTRA_ITEM_METADATA)
                            if (meta != null) {
                                // A missing title key yields an empty string, which replaces both
                                // the stored title and the model's title.
                                val newTitle = meta.getString(MediaItemMetadata.KEY_TITLE, "")
                                this@FireStickCastPlayer.title = newTitle
                                this@FireStickCastPlayer.castModel?.title = newTitle
                            }
                        }
                    }
                },
            )
        }
    }

    /**
     * Returns the same value as getPosition: the last position seen while playing or paused, which
     * does not advance between updates.
     */
    override fun getCurrentPosition(): Long {
        return status.contentPosition
    }

    /**
     * Stays 0 until StatusPoller's getStatus result supplies a duration.
     */
    override fun getDuration(): Long = duration
}
