package app.player.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import app.activation.state.Logger2
import app.player.config.PlayerVideoInfo
import app.player.controller.VideoPlayerPresenter
import app.player.qt.PlayerUtils
import app.player.service.PlayerFunctionService
import app.stream.server.MediaServer
import app.wifi.scan.WifiScanHelper
import com.elvino.transfer.feature.player.ui.model.SiteInfo
import java.io.File

/**
 * The app's side of the player's host API (looked up through Logger2.getService): elviNo plays the
 * phone's own files, so the web-site hooks find no site, and the state questions are answered by
 * the player session that plays now.
 */
class HostPlaybackCallback : PlaybackCallback {
    private var currentUrl: String? = null
    private val urlProgress = HashMap<String, Int>()
    private var stateListener: ((Boolean) -> Unit)? = null

    private val presenter: VideoPlayerPresenter?
        get() = VideoPlayerPresenter.currentInstance

    private val functions: PlayerFunctionService
        get() = Logger2.getService(PlayerFunctionService::class.java)

    /** The rate view: a plain view the controller shows where the rate button goes. */
    override fun createView(context: Context): View = View(context)

    override fun tryLoadSite(context: Context, url: String, mimeType: String, onDone: () -> Unit): Boolean = false

    override fun setCurrentUrl(url: String) {
        currentUrl = url
    }

    override suspend fun fetchSiteInfo(url: String, pageUrl: String) {
    }

    override fun tryRedirect(context: Context, url: String, onRetry: () -> Unit): Boolean = false

    override fun tryOpen(context: Context, siteInfo: SiteInfo, onOpen: () -> Unit): Boolean = false

    /** A local file may be played when it can be read. */
    override fun queryPermission(url: String, onResult: (Boolean) -> Unit) {
        onResult(!Logger2.isLocalPath(url) || File(Uri.parse(url).path ?: url).canRead())
    }

    override fun openUrl(context: Context, url: String) {
        startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun shareUrl(context: Context, url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        startActivity(context, Intent.createChooser(send, null))
    }

    override fun setUrlProgress(url: String, progress: Int) {
        urlProgress[url] = progress
    }

    override fun attachTo(rootView: ViewGroup) {
    }

    override fun setStateListener(listener: ((Boolean) -> Unit)?) {
        stateListener = listener
    }

    override fun release() {
        stateListener = null
        urlProgress.clear()
    }

    // The more menu's item switches (VideoSettingDialogFragment); isShareAndGuideEnabled also
    // switches the new-user guide (GuideStepNavigation). elviNo has every item.
    override fun isFavoriteItemEnabled(): Boolean = true
    override fun isAbRepeatItemEnabled(): Boolean = true
    override fun isCutItemEnabled(): Boolean = true
    override fun isSleepTimerItemEnabled(): Boolean = true
    override fun isShareAndGuideEnabled(): Boolean = true
    override fun isCastItemEnabled(): Boolean = true
    override fun isDecoderSwitchEnabled(): Boolean = true

    /** The decoder of a video that chose none: hardware unless the player is set to software. */
    override fun prefersHardwareDecoder(): Boolean = !functions.useSoftDecoder()

    // Of these only isMuted has a caller: GuideStepNavigation adds its congratulations step when it
    // is true. They answer for the session that plays now.
    override fun canSeek(): Boolean = presenter?.isPrepared == true
    override fun isLocked(): Boolean = false
    override fun isMuted(): Boolean = presenter?.isMuted == true
    override fun isBuffering(): Boolean = presenter?.isLoadingInfo == true
    override fun hasNext(): Boolean = presenter?.playlistState?.let { it.currentPos + 1 < it.videoInfos.size } ?: false
    override fun isFavorite(): Boolean = presenter?.videoInfo?.isCollection == true
    override fun isFullscreen(): Boolean = presenter?.playlistState?.playMode == 0
    override fun isPlaying(): Boolean = presenter?.isPlaying == true
    override fun hasError(): Boolean = false

    /** The slogan image under the buffering text: elviNo shows none. */
    override fun getSloganImageRes(): Int? = null

    /** The small icon of the background-play notification. */
    override fun getNotificationSmallIcon(): Int = com.player.ui.R.drawable.base_icon_image

    override fun getBrightness(): Int = presenter?.screenBrightness ?: -1
    override fun isMirrored(): Boolean = false
    /** The folder for subtitles of audio items (SubtitleOnlineSelectDialog): none, the audio's own is used. */
    override fun getAudioSubtitleFolder(): String = ""

    /** Opens the file in the phone's music player ("open in music"). */
    override fun openInMusicPlayer(context: Context, title: String?, typeLabel: String?, onConfirm: () -> Unit) {
        if (title.isNullOrEmpty()) {
            return
        }
        val uri = if (Logger2.isLocalPath(title) && !title.startsWith("file:")) Uri.fromFile(File(title)) else Uri.parse(title)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (startActivity(context, intent)) {
            onConfirm()
        }
    }

    /** What a cast device plays for the video (CastPlayerPresenter): the file it plays here, as resolveUrl serves it. */
    override fun getCastUrl(video: PlayerVideoInfo?): String = resolveUrl(video?.audioPath ?: video?.path ?: "")

    /** A local file (the cast video, its subtitle) is served by MediaServer on the phone's Wi-Fi address, for a TV on that Wi-Fi. */
    override fun resolveUrl(url: String): String {
        if (!Logger2.isLocalPath(url)) {
            return url
        }
        MediaServer.getInstance().start()
        val wifi = Formatter.formatIpAddress(WifiScanHelper.instance.wifiManager.connectionInfo.ipAddress)
        return PlayerUtils.decryptUrl(Logger2.toPath(url), false).replaceFirst("127.0.0.1", wifi)
    }

    override fun isEqualizerItemEnabled(): Boolean = functions.isEqualizerEnabled()
    override fun isMoreMenuEnabled(): Boolean = true

    /** Rating goes through an app store, which this build has not: no rate button or guide. */
    override fun isRateEnabled(): Boolean = false
    override fun isRateGuideAvailable(): Boolean = false
    override fun isSubtitleEnabled(): Boolean = true
    override fun isEqualizerEnabled(): Boolean = functions.isEqualizerEnabled()
    override fun isBackgroundPlayEnabled(): Boolean = Logger2.getBoolean("play_background", false)

    override fun openRate(context: Context, from: String) {
        startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
    }

    private fun startActivity(context: Context, intent: Intent): Boolean {
        return try {
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            Logger2.error("QT_HostPlaybackCallback", "no activity for $intent")
            false
        }
    }
}
