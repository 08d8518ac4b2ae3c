package app.cast.player

import androidx.mediarouter.media.MediaRouter
import app.cast.listener.PlaybackListener
import app.cast.listener.ResultCallback
import app.cast.listener.StopListener
import app.cast.model.CastModel
import app.cast.model.CastTrackModel

/**
 * One cast receiver kind (Google Cast, Fire TV) as CastPlayerManager and CastDeviceController drive it.
 */
interface CastPlayer {
    fun connect()
    fun disconnect()
    fun startPlayback(routeInfo: MediaRouter.RouteInfo, castModel: CastModel, listener: ResultCallback?)
    fun release()
    fun pause(listener: ResultCallback?)
    fun resume(listener: ResultCallback?)
    fun stop(listener: ResultCallback?)
    fun seek(position: Long, listener: ResultCallback?)
    fun fastForward(listener: ResultCallback?)
    fun rewind(listener: ResultCallback?)

    /** A receiver without a queue or a volume control reports these as not supported. */
    fun skipNext(listener: ResultCallback?) = listener?.onError("NOT_SUPPORT", -1, null) ?: Unit
    fun skipPrevious(listener: ResultCallback?) = listener?.onError("NOT_SUPPORT", -1, null) ?: Unit
    fun volumeUp(listener: ResultCallback?) = listener?.onError("NOT_SUPPORT", -1, null) ?: Unit
    fun volumeDown(listener: ResultCallback?) = listener?.onError("NOT_SUPPORT", -1, null) ?: Unit

    fun togglePlayPause() = if (isPlaying()) pause(null) else resume(null)
    fun refreshStatus() {}
    fun updateTrack(playbackTrack: CastTrackModel, listener: ResultCallback?)
    fun updateTracks(playbackTracks: ArrayList<CastTrackModel>, listener: ResultCallback?)
    fun getTracks(): ArrayList<CastTrackModel>
    fun getCastModel(): CastModel
    fun getRouteInfo(): MediaRouter.RouteInfo?
    fun getPosition(): Long
    fun getCurrentPosition(): Long
    fun getDuration(): Long
    fun getPlaybackState(): Int
    fun isPlaying(): Boolean
    fun canSendCommand(): Boolean
    fun isReady(): Boolean
    fun setPlaybackListener(listener: PlaybackListener)
    fun setCompletionListener(listener: StopListener)
}
