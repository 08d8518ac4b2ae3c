/*
 * Drives playback on a Google Cast receiver through the shared CastContext. It keeps the current
 * CastSession and sends load, seek, play, pause, stop, volume and track commands to that session's
 * RemoteMediaClient, reporting outcomes to ResultCallback instances. connect() registers the
 * session and cast-state listeners. The session listener then stores the session when it starts,
 * runs a deferred load if startPlayback came first, and hooks up the progress, status and error
 * callbacks. Remote updates are folded into one CastStatusModel holding an integer state code,
 * position, duration and timestamp, which the getters read and PlaybackListener receives.
 */
package app.cast.player

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import androidx.mediarouter.media.MediaRouter
import app.cast.listener.PlaybackListener
import app.cast.listener.ResultCallback
import app.cast.listener.StopListener
import app.cast.model.CastModel
import app.cast.model.CastStatusModel
import app.cast.model.CastTrackModel
import app.cast.util.CastMediaMapper
import app.common.util.lazyValue
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.elvino.transfer.feature.tvcast.R
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback as ApiResultCallback
import com.google.android.gms.common.internal.Preconditions

/**
 * The fields are plain vars with no locking. The Preconditions checks tie listener registration
 * and media commands to the main thread, and the Handler posts run there too.
 */
class GoogleCastPlayer(private val context: Context) : CastPlayer {

    /**
     * Fetched on first access, which happens in connect() or disconnect(). The same block adds a
     * CastContextListener that holds this player.
     */
    private val castContext by lazyValue {
        CastContext.getSharedInstance(context).apply {
            addAppVisibilityListener(CastContextListener(this@GoogleCastPlayer))
        }
    }

    /**
     * Set by onSessionStarted or by connect() from the session manager's current session, and
     * cleared in onSessionEnded when the ending session is this one. The seek, play, pause, stop
     * and track calls do nothing while it is null.
     */
    private var castSession: CastSession? = null
    /**
     * Set when startPlayback runs without a session. loadMedia clears it, but only when mediaInfo
     * is not null.
     */
    private var pendingLoad = false
    /**
     * Callback from the latest startPlayback. LoadCallback reports the load result to it through
     * handleResult.
     */
    private var loadCallback: ResultCallback? = null
    /**
     * Cast media built by CastMediaMapper from castModel. startPlayback replaces it, and so does
     * updateTrack when it reloads.
     */
    private var mediaInfo: MediaInfo? = null
    /**
     * Item being played. It is cleared on session end, on media error and when the state code
     * moves from 1 to 4; after that, getCastModel returns a fresh empty CastModel.
     */
    private var castModel: CastModel? = null
    private var routeInfo: MediaRouter.RouteInfo? = null
    /**
     * The forwarding listener below relays each session event to every entry here, in list order.
     */
    private val sessionListeners = arrayListOf<SessionManagerListener<CastSession>>()
    /**
     * Registered with the session manager in connect() and removed in disconnect().
     */
    private val sessionManagerListener = object : SessionManagerListener<CastSession> {
        override fun onSessionResumed(session: CastSession, flag: Boolean) {
            sessionListeners.forEach { it.onSessionResumed(session, flag) }
        }

        override fun onSessionEnded(session: CastSession, code: Int) {
            // Detaches the progress listener and error callback from the stored session's client,
            // not the ending one, before the session is forgotten. This stops that client from
            // feeding later updates into playbackState.
            castSession?.remoteMediaClient?.removeProgressListener(remoteProgressListener)
            // Unregister the media error callback from the remote client
            castSession?.remoteMediaClient?.let {
                Preconditions.checkMainThread("Must be called from the main thread.")
                it.unregisterCallback(mediaErrorCallback)
            }
            Preconditions.checkMainThread("Must be called from the main thread.")
            session.removeCastListener(castListener)
            // When a different session ends, the stored session stays in place, but castModel and
            // playbackState are still reset below.
            if (session == castSession) {
                castSession = null
            }
            castModel = null
            clearState(this@GoogleCastPlayer)
            sessionListeners.forEach { it.onSessionEnded(session, code) }
        }

        override fun onSessionResumeFailed(session: CastSession, code: Int) {
            sessionListeners.forEach { it.onSessionResumeFailed(session, code) }
        }

        override fun onSessionSuspended(session: CastSession, code: Int) {
            sessionListeners.forEach { it.onSessionSuspended(session, code) }
        }

        override fun onSessionResuming(session: CastSession, value: String) {
            sessionListeners.forEach { it.onSessionResuming(session, value) }
        }

        override fun onSessionStarting(session: CastSession) {
            sessionListeners.forEach { it.onSessionStarting(session) }
        }

        override fun onSessionStartFailed(session: CastSession, code: Int) {
            sessionListeners.forEach { it.onSessionStartFailed(session, code) }
        }

        override fun onSessionEnding(session: CastSession) {
            sessionListeners.forEach { it.onSessionEnding(session) }
        }

        override fun onSessionStarted(session: CastSession, value: String) {
            // The session is stored before loadMedia so the deferred load from startPlayback
            // targets it. Outside listeners are told before the error callback and the cast
            // listener are registered.
            castSession = session
            if (pendingLoad) {
                loadMedia(session)
            }
            sessionListeners.forEach { it.onSessionStarted(session, value) }
            // Register the media error callback on the remote client
            session.remoteMediaClient?.let {
                Preconditions.checkMainThread("Must be called from the main thread.")
                it.registerCallback(mediaErrorCallback)
            }
            Preconditions.checkMainThread("Must be called from the main thread.")
            session.addCastListener(castListener)
        }
    }
    /**
     * Receivers of cast-state changes relayed by castStateListener.
     */
    private val volumeListeners = arrayListOf<CastStateListener>()
    private val castStateListener: CastStateListener = object : CastStateListener {
        override fun onCastStateChanged(state: Int) {
            volumeListeners.forEach { it.onCastStateChanged(state) }
        }
    }
    /**
     * Logs volume changes and does nothing else; with no session the logged volume falls back to
     * "0".
     */
    private val castListener = object : Cast.Listener() {
        override fun onVolumeChanged() {
            super.onVolumeChanged()
            Log.i(
                "GoogleCastPlayer", "onVolumeChanged called... volume:${
                    castSession?.volume?.toString() ?: "0"
                }"
            )
        }
    }
    /**
     * Single shared status record. The progress, status and error callbacks write it;
     * getPlaybackState, getPosition, getDuration and isPlaying read it.
     */
    private val playbackState = CastStatusModel()
    private var completionListener: StopListener? = null
    private var playbackListener: PlaybackListener? = null
    /**
     * Main-looper handler for the delayed load and error tasks, so those tasks run on the thread
     * the Preconditions checks require.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Starts true and turns false on the first load result in LoadCallback. It returns to true
     * only through the code-7 branch of onStatusUpdated.
     */
    private var ready = true
    /**
     * Registered with a 1000 ms interval in LoadCallback. Position and duration are stored only
     * while the state code is 1 or 2.
     */
    private val remoteProgressListener = object : RemoteMediaClient.ProgressListener {
        override fun onProgressUpdated(position: Long, duration: Long) {
            if (playbackState?.playbackState == 1 ||
                playbackState?.playbackState == 2
            ) {
                playbackState?.contentPosition = position
                playbackState?.contentDuration = duration
                playbackState?.timestamp = System.currentTimeMillis()

                // At the end, for example position 60000 of duration 60000, no progress is
                // reported; onStatusUpdated turns that case into state 4.
                if (!isAtEnd()) {
                    playbackListener?.onSuccess(playbackState)
                }
            }
        }
    }
    /**
     * One shared Runnable instance, so removeCallbacks can find and drop an earlier post.
     */
    private val mediaErrorTask by lazyValue { MediaErrorTask() }
    private val mediaErrorCallback = object : RemoteMediaClient.Callback() {
        // Resets the model and status, then posts MediaErrorTask 200 ms later. Any earlier post is
        // removed first, so a burst of errors within 200 ms yields a single state-9 notification.
        fun onMediaError(mediaError: MediaError?) {
            Log.i("GoogleCastPlayer", "onMediaError called... mediaError:$mediaError")

            castModel = null
            clearState(this@GoogleCastPlayer)
            handler.removeCallbacks(mediaErrorTask)
            handler.postDelayed(mediaErrorTask, 200)
        }

        // Maps the value from castSession?.remoteMediaClient?.playerState to local codes: 1→4, 2→1, 3→2, 4 and 5→3,
        // anything else (including no session) →0. A position equal to the duration then overrides
        // the result with 4.
        override fun onStatusUpdated() {
            // Kept so that listeners are told only when the stored code actually changes.
            val oldPlaybackState = playbackState.playbackState

            // Maps the remote player state to the local playback state
            var newPlaybackState = when (castSession?.remoteMediaClient?.playerState) {
                MediaStatus.PLAYER_STATE_IDLE -> 4
                MediaStatus.PLAYER_STATE_PLAYING -> 1
                MediaStatus.PLAYER_STATE_PAUSED -> 2
                MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_LOADING -> 3
                else -> 0
            }

            if (isAtEnd()) {
                newPlaybackState = 4
            }

            if (newPlaybackState != 9) {
                playbackState.playbackState = newPlaybackState
            }

            if (newPlaybackState == 7) {
                castModel = null
                clearState(this@GoogleCastPlayer)
                ready = true
                completionListener?.onStop()
            }

            // Repeated updates with the same code return here. This means the title refresh and
            // listener calls below run once per change.
            if (oldPlaybackState == playbackState.playbackState) {
                return
            }
            // Refreshes the title from the receiver's metadata, using an empty string when it is
            // missing. Nothing happens when castModel is null.
            castModel?.title =
                castSession?.remoteMediaClient?.mediaInfo?.metadata?.getString("com.google.android.gms.cast.metadata.TITLE") ?: ""

            // Code 4 is passed on only when the previous code was 1, and that case also clears
            // castModel. Reaching 4 from 2, 3 or 0 is stored without notice: for example, 1→4
            // notifies and 2→4 does not.
            if (playbackState.playbackState == 4) {
                if (oldPlaybackState == 1) {
                    castModel = null
                    playbackListener?.onChangePlaybackState(playbackState.playbackState)
                }
            } else {
                playbackListener?.onChangePlaybackState(playbackState.playbackState)
            }
        }
    }

    /**
     * Zeroes all four fields of the given player's status. Afterwards isAtEnd and isPlaying are
     * false and the positions read 0.
     */
    private fun clearState(player: GoogleCastPlayer) {
        player.playbackState.contentDuration = 0
        player.playbackState.contentPosition = 0
        player.playbackState.playbackState = 0
        player.playbackState.timestamp = 0
    }

    /**
     * Runs on the main looper after the delay from onMediaError. It sets code 9 and tells the
     * playback listener.
     */
    inner class MediaErrorTask : Runnable {
        override fun run() {
            playbackState.playbackState = 9
            playbackListener?.onChangePlaybackState(playbackState.playbackState)
        }
    }

    /**
     * Calls disconnect first so repeated connects do not register the listeners twice. castSession
     * is filled from the session manager's current session only if still null, and it may stay null.
     */
    override fun connect() {
        disconnect()

        castContext.addCastStateListener(castStateListener)
        castContext.sessionManager.addSessionManagerListener(sessionManagerListener, CastSession::class.java)

        if (castSession == null) {
            castSession = castContext.sessionManager.currentCastSession
        }
    }

    /**
     * Removes both listeners that connect() registers. The cast-state removal sits in a try block,
     * so a RemoteException is logged and the session-listener removal still runs.
     */
    override fun disconnect() {
        // Removes the cast state listener through the session manager
        Preconditions.checkMainThread("Must be called from the main thread.")
        try {
            castContext.removeCastStateListener(castStateListener)
        } catch (ex: RemoteException) {
            Log.d("GoogleCastPlayer", "Unable to call removeCastStateListener on CastContext.")
        }
        castContext.sessionManager.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
    }

    /**
     * With a session, loading starts now. Without one, pendingLoad is set and the load runs when
     * onSessionStarted(session, value) stores the session. A second call before that replaces mediaInfo, so only
     * the latest model is loaded.
     */
    override fun startPlayback(
        routeInfo: MediaRouter.RouteInfo,
        castModel: CastModel,
        callback: ResultCallback?
    ) {
        this.routeInfo = routeInfo
        this.castModel = castModel
        loadCallback = callback

        // Built before the session check, so a deferred load uses this model's media.
        mediaInfo = CastMediaMapper.toMediaInfo(castModel)

        val session = castSession

        if (session != null) {
            loadMedia(session)
        } else {
            pendingLoad = true
        }
    }

    /**
     * Does nothing when mediaInfo is null, which leaves pendingLoad set. Otherwise it zeroes the
     * status so the previous item's position and state don't carry over. It then builds an
     * autoplay request starting at castModel.currentTime (0 when there is no model) and posts it
     * 200 ms later.
     */
    private fun loadMedia(castSession: CastSession) {

        mediaInfo?.let {
            pendingLoad = false
            playbackState.contentDuration = 0
            playbackState.contentPosition = 0
            playbackState.playbackState = 0
            playbackState.timestamp = 0

            val mediaLoadRequestData =
                MediaLoadRequestData.Builder().setMediaInfo(it).setAutoplay(true).setCurrentTime(
                    castModel?.currentTime ?: 0L
                ).build()

            // Each call posts a new task and earlier posts are not removed, so two calls within
            // 200 ms send two loads.
            handler.postDelayed(MediaLoadTask(castSession, mediaLoadRequestData), 200L)
        }
    }

    /**
     * Keeps the session captured when loadMedia ran, so the load goes to that session even if
     * castSession changes during the delay.
     */
    inner class MediaLoadTask(
        private val castSession: CastSession,
        private val data: MediaLoadRequestData
    ) :
        Runnable {
        override fun run() {
            val client = castSession.remoteMediaClient
            // A session without a remote client skips the load, and loadCallback is not called.
            if (client != null) {
                Preconditions.checkMainThread("Must be called from the main thread.")
                // Without a media channel the client answers the load with an error result.
                val pendingResult: PendingResult<RemoteMediaClient.MediaChannelResult> = client.load(data)
                pendingResult.setResultCallback(LoadCallback())
            }
        }

        /**
         * Runs for any load result, failed or not, so ready becomes false even when the load
         * failed. removeProgressListener(listener) is the same call made when the session ends, and
         * it comes before addProgressListener(listener, 1000) on every load.
         */
        inner class LoadCallback : ApiResultCallback<RemoteMediaClient.MediaChannelResult> {
            override fun onResult(castResult: RemoteMediaClient.MediaChannelResult) {
                ready = false
                castSession.remoteMediaClient?.removeProgressListener(remoteProgressListener)
                castSession.remoteMediaClient?.addProgressListener(remoteProgressListener, 1000)

                // loadCallback is read at this moment, so a startPlayback during the load changes
                // which callback hears this result.
                handleResult(this@GoogleCastPlayer, castResult, loadCallback, "playMedia")

                // Activate the first track of the model
                castModel?.let {
                    if (it.tracks.isNotEmpty()) {
                        this@GoogleCastPlayer.castSession?.remoteMediaClient?.setActiveMediaTracks(longArrayOf(it.tracks[0].id))
                    }
                }

            }
        }
    }

    override fun rewind(callback: ResultCallback?) {
        // Seeks 10000 ms back from the last stored position and keeps the play or pause state. For
        // a position of 25000 the target is 15000.
        val newPosition = getPosition() - 10000

        val mediaSeekOptions = MediaSeekOptions.Builder()
            .setPosition(newPosition)
            .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
            .build()

        castSession?.remoteMediaClient?.seek(mediaSeekOptions)?.setResultCallback(object : ApiResultCallback<RemoteMediaClient.MediaChannelResult> {
            override fun onResult(castResult: RemoteMediaClient.MediaChannelResult) {
                handleResult(this@GoogleCastPlayer, castResult, callback, "rewind")
            }
        })
    }

    override fun fastForward(callback: ResultCallback?) {
        // Seeks 10000 ms past the stored position, so 25000 becomes 35000, with the same resume
        // rule as rewind.
        val newPosition = getPosition() + 10000

        val mediaSeekOptions = MediaSeekOptions.Builder()
            .setPosition(newPosition).setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
            .build()

        castSession?.remoteMediaClient?.seek(mediaSeekOptions)?.setResultCallback(object : ApiResultCallback<RemoteMediaClient.MediaChannelResult> {
            override fun onResult(castResult: RemoteMediaClient.MediaChannelResult) {
                handleResult(this@GoogleCastPlayer, castResult, callback, "fastForward")
            }
        })
    }

    /**
     * The position is passed through unchanged, in milliseconds. Without a session or client, the
     * callback is not called.
     */
    override fun seek(position: Long, callback: ResultCallback?) {
        val mediaSeekOptions =
            MediaSeekOptions.Builder().setPosition(position)
                .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED).build()
        castSession?.remoteMediaClient?.seek(mediaSeekOptions)?.setResultCallback(object : ApiResultCallback<RemoteMediaClient.MediaChannelResult> {
            override fun onResult(castResult: RemoteMediaClient.MediaChannelResult) {
                handleResult(this@GoogleCastPlayer, castResult, callback, "seek")
            }
        })
    }

    override fun resume(callback: ResultCallback?) {
        // The callback hears a result only when both a session and a remote client exist.
        castSession?.remoteMediaClient?.play()?.setResultCallback(object : ApiResultCallback<RemoteMediaClient.MediaChannelResult> {
            override fun onResult(castResult: RemoteMediaClient.MediaChannelResult) {
                handleResult(this@GoogleCastPlayer, castResult, callback, "resume")
            }
        })
    }

    override fun pause(callback: ResultCallback?) {
        // As with resume, the callback is reached only when a session and a client exist.
        castSession?.remoteMediaClient?.pause()?.setResultCallback(object : ApiResultCallback<RemoteMediaClient.MediaChannelResult> {
            override fun onResult(castResult: RemoteMediaClient.MediaChannelResult) {
                handleResult(this@GoogleCastPlayer, castResult, callback, "pause")
            }
        })
    }

    override fun stop(callback: ResultCallback?) {
        castSession?.remoteMediaClient?.let { client ->
            Preconditions.checkMainThread("Must be called from the main thread.")
            // In handleResult, a CANCELED status counts as success for stop.
            val pendingResult: PendingResult<RemoteMediaClient.MediaChannelResult> = client.stop()
            pendingResult.setResultCallback(object : ApiResultCallback<RemoteMediaClient.MediaChannelResult> {
                override fun onResult(castResult: RemoteMediaClient.MediaChannelResult) {
                    handleResult(this@GoogleCastPlayer, castResult, callback, "stop")
                }
            })
        }
    }

    /**
     * Replaces any earlier listener; one listener is held at a time.
     */
    override fun setPlaybackListener(listener: PlaybackListener) {
        playbackListener = listener
    }

    override fun setCompletionListener(listener: StopListener) {
        completionListener = listener
    }

    override fun volumeUp(callback: ResultCallback?) {
        // Success is reported at once without waiting for the receiver, even when there is no
        // session.
        val volume = castSession?.volume ?: 0.0

        // Steps by 0.1 from the value of castSession?.volume, or from 0.0 without a session. For
        // example, 0.5 becomes 0.6.
        var newVolume = (volume + 0.1)
        if (0 > newVolume) {
            newVolume = 0.0
        }
        // The value is clamped to 0..1, so 0.95 becomes 1.0.
        if (newVolume > 1.0) {
            newVolume = 1.0
        }

        castSession?.let {
            Preconditions.checkMainThread("Must be called from the main thread.")
            it.volume = newVolume
        }
        callback?.onSuccess("SUCCESS", null)
    }

    override fun volumeDown(callback: ResultCallback?) {
        val volume = castSession?.volume ?: 0.0

        // Steps down by 0.1 and clamps at 0, so 0.05 becomes 0.0. Success is reported without
        // waiting for the receiver.
        var newVolume = (volume - 0.1)
        if (0 > newVolume) {
            newVolume = 0.0
        }

        castSession?.let {
            Preconditions.checkMainThread("Must be called from the main thread.")
            it.volume = newVolume
        }
        callback?.onSuccess("SUCCESS", null)
    }

    override fun getCastModel(): CastModel {
        // Returns a new empty CastModel instead of null, so any changes to the returned object are
        // lost when no model is held.
        return castModel ?: CastModel()
    }

    override fun updateTrack(track: CastTrackModel, callback: ResultCallback?) {
        // Matches the given track by contentId among the receiver's tracks and makes that one the
        // only active track. With no match, the current position is saved into the model and the
        // media is rebuilt and reloaded; that reload then activates the model's first track.
        castSession?.let { session ->
            val mediaTracks = session.remoteMediaClient?.mediaInfo?.mediaTracks ?: emptyList()
            val index = mediaTracks.indexOfFirst {
                it.contentId == track.contentId
            }
            if (index != -1) {
                session.remoteMediaClient?.setActiveMediaTracks(longArrayOf(mediaTracks[index].id))
            } else {
                // Track not found on the receiver: reload the media from the current position
                castModel?.let {
                    it.currentTime = getPosition()
                    mediaInfo = CastMediaMapper.toMediaInfo(it)
                    loadMedia(session)
                }
            }
        }
    }

    override fun updateTracks(
        tracks: ArrayList<CastTrackModel>,
        callback: ResultCallback?
    ) {
        // Collects the receiver track ids whose contentId matches any requested track and makes
        // exactly that set active. An empty request or no matches passes an empty array.
        castSession?.let { session ->
            val ids = ArrayList<Long>()
            session.remoteMediaClient?.mediaInfo?.mediaTracks?.forEach {
                tracks.forEach { data ->
                    if (it.contentId == data.contentId) {
                        ids.add(it.id)
                    }
                }
            }
            session.remoteMediaClient?.setActiveMediaTracks(ids.toLongArray())
        }
    }

    override fun getPlaybackState(): Int {
        return playbackState.playbackState
    }

    override fun getTracks(): ArrayList<CastTrackModel> {
        // Builds a new list on each call; the list is empty without a session or media info.
        val tracks = ArrayList<CastTrackModel>()

        castSession?.let {
            val models = buildTracks(it.remoteMediaClient?.mediaInfo?.mediaTracks ?: emptyList())

            tracks.addAll(models)
        }

        return tracks
    }

    override fun isReady(): Boolean {
        return ready
    }

    private fun isAtEnd(): Boolean {
        // Requires both values above zero, so a reset status of 0 and 0 does not count as the end.
        return playbackState.contentPosition > 0 && playbackState.contentDuration > 0 && playbackState.contentPosition == playbackState.contentDuration
    }

    override fun isPlaying(): Boolean {
        // Codes 1 and 3, which onStatusUpdated maps from playing, and from buffering or loading.
        return playbackState.playbackState == 3 || playbackState.playbackState == 1
    }

    override fun canSendCommand(): Boolean {
        // Adds code 2, the paused mapping, to the playing codes.
        return isPlaying() || playbackState.playbackState == 2
    }

    override fun refreshStatus() {
        // Asks the receiver for fresh status; the answer arrives through onStatusUpdated.
        castSession?.remoteMediaClient?.requestStatus()
    }

    override fun getCurrentPosition(): Long {
        // Returns the same stored value as getPosition.
        return playbackState.contentPosition
    }

    override fun getDuration(): Long = playbackState.contentDuration

    override fun getPosition(): Long {
        return playbackState.contentPosition
    }

    override fun getRouteInfo(): MediaRouter.RouteInfo? {
        return routeInfo
    }

    private fun buildTracks(mediaTracks: List<MediaTrack>): ArrayList<CastTrackModel> {
        // Copies each MediaTrack into a CastTrackModel in order, replacing null strings with empty
        // ones.
        val trackModels = ArrayList<CastTrackModel>()
        mediaTracks.forEach {
            val trackModel = CastTrackModel().apply {
                id = it.id
                contentId = it.contentId ?: ""
                name = it.name ?: ""
                type = it.type
                contentType = it.contentType ?: ""
                subtype = it.subtype
                language = it.language ?: ""
            }
            trackModels.add(trackModel)
        }
        return trackModels
    }

    override fun release() {
    }

    companion object {

        private fun handleResult(
            player: GoogleCastPlayer,
            castResult: Result,
            callback: ResultCallback?,
            action: String
        ) {
            // A missing status gives code 0, which equals CastStatusCodes.SUCCESS, so it is
            // reported as success.
            val statusCode = castResult.status?.statusCode ?: 0
            if (statusCode == CastStatusCodes.SUCCESS || (action == "stop" && statusCode == CastStatusCodes.CANCELED)) {
                callback?.onSuccess("SUCCESS", null)
            } else {
                // Only a FAILED load gets a readable message from resources; other errors pass an
                // empty message. The status code is passed both as the int argument and as a
                // string under EXCEPTION.
                val error =
                    if (action == "playMedia" && statusCode == CastStatusCodes.FAILED) player.context.resources.getString(
                        R.string.tv_cast_google_cast_play_error
                    ) else ""
                val bundle = Bundle()
                bundle.putString("EXCEPTION", statusCode.toString())
                callback?.onError(error, statusCode, bundle)
            }
        }
    }
}
