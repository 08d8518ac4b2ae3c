/*
 * Contract the player uses to reach host-side behaviour: creating and attaching its view, loading
 * and resolving URLs, fetching site info, opening, sharing and rating, plus a long run of Boolean
 * queries for player state and for whether menu items or features are enabled. Several operations
 * report completion or a decision through a callback instead of a return value. It carries no
 * state of its own; implementations decide what each flag means.
 */
package app.player.model

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.player.config.PlayerVideoInfo
import com.elvino.transfer.feature.player.ui.model.SiteInfo

interface PlaybackCallback {
    fun createView(context: Context): View
    /**
     * Returns a Boolean at once, while onDone gives the implementation a separate way to signal
     * completion.
     */
    fun tryLoadSite(
        context: Context,
        url: String,
        mimeType: String,
        onDone: () -> Unit
    ): Boolean

    fun setCurrentUrl(url: String)
    /**
     * Suspending, so it must be called from a coroutine or another suspend function.
     */
    suspend fun fetchSiteInfo(
        url: String,
        pageUrl: String
    )

    fun tryRedirect(
        context: Context,
        url: String,
        onRetry: () -> Unit
    ): Boolean

    fun tryOpen(
        context: Context,
        siteInfo: SiteInfo,
        onOpen: () -> Unit
    ): Boolean

    /**
     * The answer arrives only through onResult, so callers must act inside the callback.
     */
    fun queryPermission(
        url: String,
        onResult: (Boolean) -> Unit
    )

    fun openUrl(context: Context, url: String)
    fun shareUrl(context: Context, url: String)
    fun setUrlProgress(url: String, progress: Int)
    fun attachTo(rootView: ViewGroup)
    /**
     * Accepts null as well as a listener.
     */
    fun setStateListener(listener: ((Boolean) -> Unit)?)
    fun release()
    fun isSleepTimerItemEnabled(): Boolean
    fun canSeek(): Boolean
    fun isLocked(): Boolean
    fun prefersHardwareDecoder(): Boolean
    fun isCastItemEnabled(): Boolean
    fun isMuted(): Boolean
    fun isBuffering(): Boolean
    fun hasNext(): Boolean
    fun isDecoderSwitchEnabled(): Boolean
    fun isFavorite(): Boolean
    fun isFullscreen(): Boolean
    fun isPlaying(): Boolean
    fun isShareAndGuideEnabled(): Boolean
    fun hasError(): Boolean
    fun isAbRepeatItemEnabled(): Boolean
    /**
     * Nullable, unlike getNotificationSmallIcon, so callers must handle a missing resource id.
     */
    fun getSloganImageRes(): Int?
    fun getNotificationSmallIcon(): Int
    fun getBrightness(): Int
    fun isMirrored(): Boolean
    fun getAudioSubtitleFolder(): String
    fun openInMusicPlayer(context: Context, title: String?, typeLabel: String?, onConfirm: () -> Unit)
    fun isFavoriteItemEnabled(): Boolean
    fun getCastUrl(video: PlayerVideoInfo?): String
    fun resolveUrl(url: String): String
    fun isCutItemEnabled(): Boolean
    fun isEqualizerItemEnabled(): Boolean
    fun isMoreMenuEnabled(): Boolean
    fun isRateEnabled(): Boolean
    fun isRateGuideAvailable(): Boolean
    fun isSubtitleEnabled(): Boolean
    fun isEqualizerEnabled(): Boolean
    fun isBackgroundPlayEnabled(): Boolean
    fun openRate(context: Context, from: String)
}
