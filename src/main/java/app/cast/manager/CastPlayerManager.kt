/*
 * Picks one of two players by route id and relays that player's playback, stop and result
 * callbacks to the listener lists held here. startCasting resets the session state, selects the
 * route, attaches the forwarders and castCallback to the chosen player, starts playback and then
 * arms a 35-second timeout on the main looper. A success or error from the player cancels that
 * timeout. If the timeout fires first, the stored caller callback gets an error and each
 * CompletionListener is notified.
 */
package app.cast.manager

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.mediarouter.media.MediaRouter.RouteInfo
import app.cast.listener.CompletionListener
import app.cast.listener.PlaybackListener
import app.cast.listener.ResultCallback
import app.cast.listener.StopListener
import app.cast.model.CastModel
import app.cast.model.CastStatusModel
import app.cast.player.CastPlayer
import app.cast.player.GoogleCastPlayer
import app.cast.util.CastMediaMapper
import app.common.util.lazyValue
import com.elvino.transfer.feature.tvcast.player.FireStickCastPlayer
import java.util.concurrent.CopyOnWriteArrayList

class CastPlayerManager(private val context: Context) {

    private val googleCastPlayer: GoogleCastPlayer by lazyValue { GoogleCastPlayer(context) }
    private val fireStickCastPlayer: FireStickCastPlayer by lazyValue {
        FireStickCastPlayer(context)
    }
    /** 등록된 전체 플레이어. */
    val players = mutableListOf<CastPlayer>()
    /** 현재 선택된 플레이어. */
    var currentPlayer: CastPlayer? = null
    private var resultCallback: ResultCallback? = null

    /**
     * Both players are always registered at construction, so players holds these two entries even
     * before any casting starts.
     */
    init {
        players.add(googleCastPlayer)
        players.add(fireStickCastPlayer)
    }

    /**
     * Copy-on-write lets listeners be added or removed while a forwarding loop is iterating,
     * without a ConcurrentModificationException.
     */
    val playbackListeners = CopyOnWriteArrayList<PlaybackListener>()

    /** 선택된 플레이어의 상태 콜백을 등록된 PlaybackListener 들에 전달합니다. */
    private val statusForwarder = object : PlaybackListener {
        override fun onChangePlaybackState(state: Int) {
            playbackListeners.forEach { it.onChangePlaybackState(state) }
        }

        override fun onSuccess(castStatusModel: CastStatusModel) {
            playbackListeners.forEach { it.onSuccess(castStatusModel) }
        }

        override fun onError(errorType: String?, statusCode: Int?, extraData: Bundle?) {
            playbackListeners.forEach { it.onError(errorType, statusCode, extraData) }
        }
    }

    val stopListeners = CopyOnWriteArrayList<StopListener>()

    /** 플레이어의 재생 종료를 등록된 StopListener 들에 전달합니다(취소된 경우 무시). */
    private val stopCallback = object : StopListener {
        override fun onStop() {
            // A stop that arrives while cancelled is set reaches no listener and leaves
            // currentSessionId unchanged.
            if (cancelled) return
            stopListeners.forEach { it.onStop() }
            currentSessionId = ""
        }
    }

    val completionListeners = CopyOnWriteArrayList<CompletionListener>()

    /** 연결 타임아웃(35초) 만료 시 오류 콜백을 보고합니다. */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val playTimeoutTask: PlayTimeoutTask by lazyValue { PlayTimeoutTask() }
    var currentSessionId = ""
    var cancelled = false

    /**
     * 선택된 라우트에 맞는 플레이어로 캐스팅을 시작합니다.
     *
     * 라우트 id 로 일치하는 플레이어 1대만 선택합니다. 선택된 플레이어가 없으면 재생을 시도하지 않지만,
     * 타임아웃은 항상 예약합니다.
     */
    fun startCasting(
        routeInfo: RouteInfo,
        castModel: CastModel,
        listener: ResultCallback?
    ) {
        // Each call clears the session id and the cancel flag and replaces the single stored
        // callback, so only the latest caller hears results or the timeout.
        currentSessionId = ""
        resultCallback = listener
        cancelled = false

        routeInfo.select()
        // A blank id gives null. Otherwise the Google Cast check is tried first, then ids
        // containing the provider marker select the other player, and any other id gives null.
        currentPlayer = routeInfo.id.takeIf { it.isNotBlank() }?.let { id ->
            when {
                CastMediaMapper.isGoogleCastRoute(id) -> googleCastPlayer
                id.isNotBlank() && id.contains("FlingMediaRouteProviderCompat") ->
                    fireStickCastPlayer

                else -> null
            }
        }
        val selected = currentPlayer

        // With no matching player these calls are skipped, but the timeout below is still posted
        // and later reports an error.
        selected?.setPlaybackListener(statusForwarder)
        selected?.setCompletionListener(stopCallback)
        selected?.startPlayback(routeInfo, castModel, castCallback)

        // Removing any pending timeout first keeps at most one queued, so restarting within 35
        // seconds restarts the countdown.
        handler.removeCallbacks(playTimeoutTask)
        handler.postDelayed(playTimeoutTask, 35_000)
    }

    /** 현재 연결된(또는 재생 대상으로 잡힌) 수신기 라우트. 없으면 null. */
    fun getRouteInfo(): RouteInfo? = currentPlayer?.getRouteInfo()

    /** 현재 재생 대상으로 보관된 캐스트 모델(없으면 빈 객체). */
    fun getCastModel(): CastModel = currentPlayer?.getCastModel() ?: CastModel()

    private inner class PlayTimeoutTask : Runnable {
        override fun run() {
            // Sends a fixed message and code; completion listeners are signalled only from this
            // timeout path.
            resultCallback?.onError("ERROR", 404, null)
            completionListeners.forEach { it.onComplete() }
        }
    }

    /**
     * Forwards the result first and then cancels the timeout, so a player answer within 35 seconds
     * suppresses the timeout error and the completion signals.
     */
    private val castCallback = object : ResultCallback {
        override fun onError(errorMsg: String?, errorCode: Int?, errorReport: Bundle?) {
            resultCallback?.onError(errorMsg, errorCode, errorReport)
            handler.removeCallbacks(playTimeoutTask)
        }

        override fun onSuccess(successMsg: String?, successReport: Bundle?) {
            resultCallback?.onSuccess(successMsg, successReport)
            handler.removeCallbacks(playTimeoutTask)
        }
    }
}
