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
import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.zzn
import com.elvino.transfer.feature.tvcast.R
import e.k.a.e.c.a.b
import e.k.a.e.c.a.c
import e.k.a.e.c.a.g
import e.k.a.e.c.a.h
import e.k.a.e.c.a.k.d
import e.k.a.e.c.a.k.m
import e.k.a.e.c.a.k.p_2
import e.k.a.e.c.a.l0
import e.k.a.e.c.a.x_2
import e.k.a.e.d.i.f
import e.k.a.e.d.i.i
import e.k.a.e.d.i.j
import e.k.a.e.h.c.bc
import e.k.a.e.h.c.cc

class GoogleCastPlayer(private val context: Context) : CastPlayer {

    /**
     * Lazy, so the context is built on first use and the listener is added once.
     */
    private val castContext by lazyValue {
        b.a(context).apply {
            a(CastContextListener(this@GoogleCastPlayer))
        }
    }

    private var castSession: c? = null
    private var pendingLoad = false
    private var loadCallback: ResultCallback? = null
    private var mediaInfo: MediaInfo? = null
    private var castModel: CastModel? = null
    private var routeInfo: MediaRouter.RouteInfo? = null
    private val sessionListeners = arrayListOf<h<c>>()
    private val sessionManagerListener = object : h<c> {
        override fun a(session: c, flag: Boolean) {
            sessionListeners.forEach { it.a(session, flag) }
        }

        override fun b(session: c, code: Int) {
            castSession?.d()?.a(remoteProgressListener)
            // Unregister the media error callback from the remote client
            castSession?.d()?.let {
                e.k.a.e.d.l.b.a("Must be called from the main thread.")
                it.h.remove(mediaErrorCallback)
            }
            e.k.a.e.d.l.b.a("Must be called from the main thread.")
            session.e_4.remove(castListener)
            // Clears the field only if the ending session is the stored one, so a late end from
            // another session leaves the current one in place.
            if (session == castSession) {
                castSession = null
            }
            castModel = null
            clearState(this@GoogleCastPlayer)
            sessionListeners.forEach { it.b(session, code) }
        }

        override fun c(session: c?, code: Int) {
            sessionListeners.forEach { it.c(session, code) }
        }

        override fun d(session: c?, code: Int) {
            sessionListeners.forEach { it.d(session, code) }
        }

        override fun a(session: c?, value: String?) {
            sessionListeners.forEach { it.a(session, value) }
        }

        override fun a(session: c?) {
            sessionListeners.forEach { it.a(session) }
        }

        override fun a(session: c?, code: Int) {
            sessionListeners.forEach { it.a(session, code) }
        }

        override fun b(session: c?) {
            sessionListeners.forEach { it.b(session) }
        }

        override fun b(session: c, value: String?) {
            // Stores the session before replaying a load requested while none existed.
            castSession = session
            if (pendingLoad) {
                loadMedia(session)
            }
            sessionListeners.forEach { it.b(session, value) }
            // Register the media error callback on the remote client
            session.d()?.let {
                e.k.a.e.d.l.b.a("Must be called from the main thread.")
                it.h.add(mediaErrorCallback)
            }
            e.k.a.e.d.l.b.a("Must be called from the main thread.")
            session.e_4.add(castListener)
        }
    }
    private val volumeListeners = arrayListOf<e.k.a.e.c.a.d>()
    private val castStateListener: e.k.a.e.c.a.d = object : e.k.a.e.c.a.d {
        override fun a(state: Int) {
            volumeListeners.forEach { it.a(state) }
        }
    }
    private val castListener = object : Cast.Listener() {
        override fun onVolumeChanged() {
            super.onVolumeChanged()
            Log.i(
                "GoogleCastPlayer", "onVolumeChanged called... volume:${
                    castSession?.e()?.toString() ?: "0"
                }"
            )
        }
    }
    private val playbackState = CastStatusModel()
    private var completionListener: StopListener? = null
    private var playbackListener: PlaybackListener? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Starts true and is set false by LoadCallback after a load.
     */
    private var ready = true
    /**
     * Progress is stored only while the code is 1 or 2. When position equals duration the values
     * are still stored but the listener is not called.
     */
    private val remoteProgressListener = object : d.e_2 {
        override fun a(position: Long, duration: Long) {
            if (playbackState?.playbackState == 1 ||
                playbackState?.playbackState == 2
            ) {
                playbackState?.contentPosition = position
                playbackState?.contentDuration = duration
                playbackState?.timestamp = System.currentTimeMillis()

                if (!isAtEnd()) {
                    playbackListener?.onSuccess(playbackState)
                }
            }
        }
    }
    private val mediaErrorTask by lazyValue { MediaErrorTask() }
    /**
     * Clears the local state first, which sets the code to 0. MediaErrorTask then sets 9 after 200
     * ms. Removing any queued task first means several errors inside that window give a single
     * report.
     */
    private val mediaErrorCallback = object : d.a() {
        override fun a(mediaError: MediaError?) {
            Log.i("GoogleCastPlayer", "onMediaError called... mediaError:$mediaError")

            castModel = null
            clearState(this@GoogleCastPlayer)
            handler.removeCallbacks(mediaErrorTask)
            handler.postDelayed(mediaErrorTask, 200)
        }

        // Maps the value from castSession?.d()?.i() to local codes: 1→4, 2→1, 3→2, 4 and 5→3,
        // anything else (including no session) →0. A position equal to the duration then overrides
        // the result with 4.
        override fun a() {
            val oldPlaybackState = playbackState.playbackState

            // Maps the remote player state to the local playback state
            var newPlaybackState = when (castSession?.d()?.i()) {
                1 -> 4
                2 -> 1
                3 -> 2
                4, 5 -> 3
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

            // Returns early when the code has not changed, so the title refresh and listener calls
            // below run only on a transition.
            if (oldPlaybackState == playbackState.playbackState) {
                return
            }
            castModel?.setTitle(
                castSession?.d()?.g()?.metadata?.getString("com.google.android.gms.cast.metadata.TITLE") ?: ""
            )

            // A move to 4 is reported, and castModel dropped, only when the previous code was 1.
            // Every other change is reported as is.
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
     * Resets the same four fields that loadMedia resets before a load.
     */
    private fun clearState(player: GoogleCastPlayer) {
        player.playbackState.contentDuration = 0
        player.playbackState.contentPosition = 0
        player.playbackState.playbackState = 0
        player.playbackState.timestamp = 0
    }

    /**
     * Runs on the main looper after the delay posted by the media error callback, and overwrites
     * the 0 left by clearState with 9.
     */
    inner class MediaErrorTask : Runnable {
        override fun run() {
            playbackState.playbackState = 9
            playbackListener?.onChangePlaybackState(playbackState.playbackState)
        }
    }

    /**
     * Calls disconnect first so repeated connects do not register the listeners twice. castSession
     * is filled from castContext.b().a() only if still null, and it may stay null.
     */
    override fun connect() {
        disconnect()

        castContext.a(castStateListener)
        castContext.b().a(sessionManagerListener, c::class.java)

        if (castSession == null) {
            castSession = castContext.b().a()
        }
    }

    /**
     * A RemoteException is only logged, when the logger allows it. The session manager listener is
     * removed either way.
     */
    override fun disconnect() {
        // Removes the cast state listener through the session manager
        e.k.a.e.d.l.b.a("Must be called from the main thread.")
        val sessionManager = castContext.c
        try {
            sessionManager.a.b(x_2(castStateListener))
        } catch (ex: RemoteException) {
            val logger = g.c
            if (logger.a()) {
                logger.d("Unable to call %s on %s.", "removeCastStateListener", l0::class.java.simpleName)
            }
        }
        castContext.b().b(sessionManagerListener, c::class.java)
    }

    /**
     * With a session, loading starts now. Without one, pendingLoad is set and the load runs when
     * b(session, value) stores the session. A second call before that replaces mediaInfo, so only
     * the latest model is loaded.
     */
    override fun connectRoute(
        routeInfo: MediaRouter.RouteInfo,
        castModel: CastModel,
        callback: ResultCallback?
    ) {
        this.routeInfo = routeInfo
        this.castModel = castModel
        loadCallback = callback

        mediaInfo = CastMediaMapper.toMediaInfo(castModel)

        val session = castSession

        if (session != null) {
            loadMedia(session)
        } else {
            pendingLoad = true
        }
    }

    /**
     * Does nothing when mediaInfo is null, and pendingLoad is then left as it was. The request
     * autoplays from castModel.currentTime, or 0 when there is no model. It is posted 200 ms later
     * on the main looper, not sent inline.
     */
    private fun loadMedia(castSession: c) {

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

            handler.postDelayed(MediaLoadTask(castSession, mediaLoadRequestData), 200L)
        }
    }

    inner class MediaLoadTask(
        private val castSession: c,
        private val data: MediaLoadRequestData
    ) :
        Runnable {
        override fun run() {
            val client = castSession.d()
            if (client != null) {
                e.k.a.e.d.l.b.a("Must be called from the main thread.")
                // When client.x() is false, no request is built and the result comes from d.a(17,
                // null) instead.
                val pendingResult: f<d.c> = if (!client.x()) {
                    d.a(17, null)
                } else {
                    val request = m(client, data)
                    d.a(request)
                    request
                }
                pendingResult.a(LoadCallback())
            }
        }

        /**
         * Runs for any load result, failed or not, so ready becomes false even when the load
         * failed. a(listener) is the same call made when the session ends, and it comes before
         * a(listener, 1000) on every load.
         */
        inner class LoadCallback : j<d.c> {
            override fun a(castResult: d.c) {
                ready = false
                castSession.d()?.a(remoteProgressListener)
                castSession.d()?.a(remoteProgressListener, 1000)

                handleResult(this@GoogleCastPlayer, castResult, loadCallback, "playMedia")

                // Activate the first track of the model
                castModel?.let {
                    // Only the first track of the model is activated, by its id.
                    if (it.tracks.isNotEmpty()) {
                        this@GoogleCastPlayer.castSession?.d()?.a(longArrayOf(it.tracks[0].id))
                    }
                }

            }
        }
    }

    override fun rewind(callback: ResultCallback?) {
        // Steps back from the last position stored by the progress listener, not a fresh query.
        // For example, 25000 becomes 15000. RESUME_STATE_UNCHANGED keeps the current play or pause
        // state.
        val newPosition = getPosition() - 10000

        val mediaSeekOptions = MediaSeekOptions.Builder()
            .setPosition(newPosition)
            .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
            .build()

        castSession?.d()?.a(mediaSeekOptions)?.a(object : j<d.c> {
            override fun a(castResult: d.c) {
                handleResult(this@GoogleCastPlayer, castResult, callback, "rewind")
            }
        })
    }

    override fun fastForward(callback: ResultCallback?) {
        // For example, 25000 becomes 35000.
        val newPosition = getPosition() + 10000

        val mediaSeekOptions = MediaSeekOptions.Builder()
            .setPosition(newPosition).setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
            .build()

        castSession?.d()?.a(mediaSeekOptions)?.a(object : j<d.c> {
            override fun a(castResult: d.c) {
                handleResult(this@GoogleCastPlayer, castResult, callback, "fastForward")
            }
        })
    }

    override fun seek(position: Long, callback: ResultCallback?) {
        val mediaSeekOptions =
            MediaSeekOptions.Builder().setPosition(position)
                .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED).build()
        castSession?.d()?.a(mediaSeekOptions)?.a(object : j<d.c> {
            override fun a(castResult: d.c) {
                handleResult(this@GoogleCastPlayer, castResult, callback, "seek")
            }
        })
    }

    override fun resume(callback: ResultCallback?) {
        castSession?.d()?.t()?.a(object : j<d.c> {
            override fun a(castResult: d.c) {
                handleResult(this@GoogleCastPlayer, castResult, callback, "resume")
            }
        })
    }

    override fun pause(callback: ResultCallback?) {
        castSession?.d()?.s()?.a(object : j<d.c> {
            override fun a(castResult: d.c) {
                handleResult(this@GoogleCastPlayer, castResult, callback, "pause")
            }
        })
    }

    override fun stop(callback: ResultCallback?) {
        castSession?.d()?.let { client ->
            e.k.a.e.d.l.b.a("Must be called from the main thread.")
            val pendingResult: f<d.c> = if (!client.x()) {
                d.a(17, null)
            } else {
                val request = p_2(client, null)
                d.a(request)
                request
            }
            pendingResult.a(object : j<d.c> {
                override fun a(castResult: d.c) {
                    handleResult(this@GoogleCastPlayer, castResult, callback, "stop")
                }
            })
        }
    }

    override fun setPlaybackListener(listener: PlaybackListener) {
        playbackListener = listener
    }

    override fun setCompletionListener(listener: StopListener) {
        completionListener = listener
    }

    override fun volumeUp(callback: ResultCallback?) {
        val volume = castSession?.e() ?: 0.0

        // Steps by 0.1 from the value of castSession?.e(), or from 0.0 without a session. For
        // example, 0.5 becomes 0.6.
        var newVolume = (volume + 0.1)
        if (0 > newVolume) {
            newVolume = 0.0
        }

        castSession?.let {
            e.k.a.e.d.l.b.a("Must be called from the main thread.")
            val castClient: bc? = it.j
            if (castClient != null) {
                val castApi: zzn? = (castClient as cc).g
                castApi?.zza(newVolume)
            }
        }
        // Success is reported at once, whether or not a session existed.
        callback?.onSuccess("SUCCESS", null)
    }

    override fun volumeDown(callback: ResultCallback?) {
        val volume = castSession?.e() ?: 0.0

        // Clamped at zero. For example, 0.05 - 0.1 gives 0.0.
        var newVolume = (volume - 0.1)
        if (0 > newVolume) {
            newVolume = 0.0
        }

        castSession?.let {
            e.k.a.e.d.l.b.a("Must be called from the main thread.")
            val castClient: bc? = it.j
            if (castClient != null) {
                val castApi: zzn? = (castClient as cc).g
                castApi?.zza(newVolume)
            }
        }
        callback?.onSuccess("SUCCESS", null)
    }

    /**
     * Never returns null. Without a model it returns a fresh empty one, and changes to that
     * instance are not kept.
     */
    override fun getCastModel(): CastModel {
        return castModel ?: CastModel()
    }

    override fun selectTrack(track: CastTrackModel, callback: ResultCallback?) {
        castSession?.let { session ->
            val mediaTracks = session.d().g().mediaTracks
            // Matches on contentId and takes the first hit. With no match, the media is reloaded
            // from the current position, and LoadCallback then activates the model's first track
            // again.
            val index = mediaTracks.indexOfFirst {
                it.contentId == track.contentId
            }
            if (index != -1) {
                session.d()?.a(longArrayOf(mediaTracks[index].id))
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

    override fun selectTracks(
        tracks: ArrayList<CastTrackModel>,
        callback: ResultCallback?
    ) {
        castSession?.let { session ->
            val ids = ArrayList<Long>()
            // Order follows the receiver's track list, not the request. A repeated entry in tracks
            // adds its id twice, and with no matches an empty array is still sent.
            session.d().g().mediaTracks.forEach {
                tracks.forEach { data ->
                    if (it.contentId == data.contentId) {
                        ids.add(it.id)
                    }
                }
            }
            session.d()?.a(ids.toLongArray())
        }
    }

    override fun getState(): Int {
        return playbackState.playbackState
    }

    override fun getTracks(): ArrayList<CastTrackModel> {
        val tracks = ArrayList<CastTrackModel>()

        castSession?.let {
            val models = buildTracks(it.d().g().mediaTracks)

            tracks.addAll(models)
        }

        return tracks
    }

    override fun isReady(): Boolean {
        return ready
    }

    /**
     * Both values must be positive and equal. 0/0 is not the end; 60000/60000 is.
     */
    private fun isAtEnd(): Boolean {
        return playbackState.contentPosition > 0 && playbackState.contentDuration > 0 && playbackState.contentPosition == playbackState.contentDuration
    }

    override fun isPlaying(): Boolean {
        return playbackState.playbackState == 3 || playbackState.playbackState == 1
    }

    override fun isActive(): Boolean {
        return isPlaying() || playbackState.playbackState == 2
    }

    override fun refreshStatus() {
        castSession?.d()?.u()
    }

    override fun getCurrentPosition(): Long {
        return playbackState.contentPosition
    }

    /**
     * Same value as getCurrentPosition, and it changes only while the code is 1 or 2.
     */
    override fun getPosition(): Long {
        return playbackState.contentPosition
    }

    override fun getRouteInfo(): MediaRouter.RouteInfo? {
        return routeInfo
    }

    private fun buildTracks(mediaTracks: List<MediaTrack>): ArrayList<CastTrackModel> {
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

        /**
         * Code 0 is success, and a missing status also counts as 0. For "stop", 2002 also counts
         * as success. Only "playMedia" with 2100 gets a localized message; every other failure
         * passes an empty message, with the code as a string under "EXCEPTION".
         */
        private fun handleResult(
            player: GoogleCastPlayer,
            castResult: i,
            callback: ResultCallback?,
            action: String
        ) {
            val statusCode = castResult.b()?.b_4 ?: 0
            if (statusCode == 0 || (action == "stop" && statusCode == 2002)) {
                callback?.onSuccess("SUCCESS", null)
            } else {
                val error =
                    if (action == "playMedia" && statusCode == 2100) player.context.resources.getString(
                        R.string.tv_cast_google_cast_play_error
                    ) else ""
                val bundle = Bundle()
                bundle.putString("EXCEPTION", statusCode.toString())
                callback?.onError(error, statusCode, bundle)
            }
        }
    }
}
