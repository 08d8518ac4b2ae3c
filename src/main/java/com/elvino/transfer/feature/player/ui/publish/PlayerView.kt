/*
 * Hosts the full-screen video player as a FrameLayout that forwards the presenter's playback
 * callbacks to an optional CastEventListener and manages the host window while playing. It
 * inflates its layout on construction. On attach it installs a window callback wrapper so key
 * events reach dispatchKeyEvent, and on detach it removes it. restoreWindowState pauses playback
 * or hands it to VideoPlayerService in audio mode, then writes back the saved system UI
 * visibility, brightness and cutout mode. exitPlayer restores orientation and releases the
 * presenter. View state passes through SavedState, while the play list is read back from a
 * "videolist" file in the external cache and its write is queued through VideoListSaver on save.
 */
package com.elvino.transfer.feature.player.ui.publish

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.customview.view.AbsSavedState

import com.player.ui.R
import com.elvino.transfer.feature.player.ui.FloatPlayer
import com.elvino.transfer.feature.player.ui.ui.VideoPlayerService

import app.common.util.ThreadUtils
import app.common.CommonEnv
import app.activation.state.Logger2
import app.player.config.PlayerVideoInfo
import app.player.controller.PlayerUiView
import app.player.callback.CastEventListener
import app.player.control.view.PlayerControllerView
import app.player.controller.CastPlayerView
import app.player.controller.VideoListSaver
import app.player.controller.VideoPlayerPresenter
import app.player.model.MediaShare
import app.player.model.PlayerParams
import app.player.page.state.PageSwitchState
import app.player.subtitle.VolumeUtils
import app.player.subtitle.WindowCallbackWrapper
import app.player.subtitle.WindowSwitchState
import app.stats.event.EventBuilder as StatEvent
import app.video.util.DeviceCompat
import app.log2.Logger2 as VideoLog

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.OptionalDataException
import java.io.StreamCorruptedException

class PlayerView : FrameLayout, CastPlayerView, PlayerUiView {
    /**
     * Starts at 0; exitPlayer sets it to 4 and restoreWindowState sets it to 2.
     */
    var playState = 0
    var presenter: VideoPlayerPresenter? = null
    var callback: CastEventListener? = null
    /**
     * Written back to requestedOrientation by exitPlayer and kept across recreation through
     * SavedState; defaults to portrait.
     */
    var savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    var savedSystemUiVisibility = 0
    /**
     * Defaults to 1f here, while a fresh SavedState holds 0f; restoreWindowState writes this value
     * into the window's screenBrightness.
     */
    var savedBrightness = 1f
    var savedCutoutMode = 0
    /**
     * When false, restoreWindowState clears FLAG_TRANSLUCENT_NAVIGATION from the window.
     */
    var hadTranslucentNavigation = false
    /**
     * Assigned only in onAttachedToWindow when an activity window is found; onDetachedFromWindow
     * reads it, so a detach without that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mKeyEventInterceptHelper: WindowCallbackWrapper
    var sessionId: String? = null
    /**
     * The setter casts to ResolvedPlayerParams, so any other subtype throws. It moves switchList
     * into the shared MediaShare list, replacing its contents, then nulls switchList so the
     * hand-off happens once. For example, a three-item switchList leaves shareList with those
     * three items; assigning the same object again leaves shareList untouched.
     */
    var playerParams: PlayerParams? = null
        set(value) {
            field = value
            if (value != null) {
                (value as PlayerParams.ResolvedPlayerParams).run {
                    val list = switchList
                    if (list != null) {
                        MediaShare.instance.run {
                            shareList.clear()
                            shareList.addAll(list)
                        }
                        switchList = null
                    }
                }
            }
        }

    /**
     * Broadcast action that VolumeChangeReceiver matches before it reads the stream type.
     */
    val volumeAction = "android.media.VOLUME_CHANGED_ACTION"
    private val volumeStreamTypeExtra = "android.media.EXTRA_VOLUME_STREAM_TYPE"
    /**
     * exitPlayer unregisters this receiver if it is set, then nulls it so a second exit does not
     * unregister it again.
     */
    var volumeReceiver: VolumeChangeReceiver? = null

    // Flags the stop handling (restoreWindowState) reads to skip pausing or handing off playback
    // when the page stops for a share, a permission request or an audio switch; nothing sets them yet.
    private var ignoreStop = false
    private var ignoreStopForShare = false
    private var ignoreStopForPermission = false
    private var pendingAudioSwitch = false
    /**
     * Set by restoreWindowState in audio mode when the stop is ignored or an audio switch was
     * pending.
     */
    private var resumeAudioOnStart = false

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        // Without this flag Android skips onSaveInstanceState and onRestoreInstanceState for this
        // view; saving also needs the view to have an id.
        isSaveEnabled = true
        // Inflated with attachToRoot false, so inflate returns the layout root, which is then
        // added as a child here.
        LayoutInflater.from(context).inflate(R.layout.view_player, this, false).run {
            addView(this)
        }
    }

    override fun onPlaybackStart() {
        callback?.onPlaybackStart()
        // Keep-screen-on is cleared here and set again by onPlaying; the !! throws if the context
        // has no activity.
        context.findActivity()!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onSeekComplete() {
        callback?.onSeekComplete()
    }

    // The presenter adds the player's view to this container itself; nothing else to prepare.
    override fun prepareView() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Route the window's key events through this view's dispatchKeyEvent
        context.findActivity()?.window?.run {
            // The wrapper's handler passes each window key event to this view's dispatchKeyEvent.
            // The wrapper is kept so onDetachedFromWindow can put back its originalCallback.
            WindowCallbackWrapper(this) { event: KeyEvent ->
                this@PlayerView.dispatchKeyEvent(event)
            }
                .also { mKeyEventInterceptHelper = it }
                .run { window.callback = callback }
        }
    }

    override fun onBackEvent(isBackIcon: Boolean) {
        callback?.onBackEvent(isBackIcon)
    }

    override fun onCastBackEvent() {
        callback?.onCastBackEvent()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter?.run {
            Logger2.info("QT_PlayerPresenter", "onOrientationChanged isOrientationAdapter=$orientationState")
            // An orientationState of 1 either re-enters full mode at once or, if the player is not
            // ready, posts startPlayer to the current thread's looper. The state is then reset to
            // 0, so a later configuration change does not repeat this.
            if (orientationState == 1) {
                if (isReady()) {
                    reEnterFullMode()
                } else Handler().post {
                    startPlayer()
                }
            }
            orientationState = 0
            playerWrapper?.run {
                Logger2.info("QT_LocalMediaPlayerWrapper", "onOrientationChanged")
                playerManager?.run {
                    VideoLog.info("QT_MediaPlayerManager", "onOrientationChanged")
                    VideoLog.debug("QT_MediaPlayerManager", "onDanmakuOrientationChanged")
                    // the danmaku keyboard check measures from the new window height
                    danmakuSession?.danmakuView?.lastHeight = 0
                }
                playerViewControllerManager?.playerView?.run {
                    Logger2.info(PlayerControllerView.TAG, "onOrientationChanged")
                    seekPreview?.run {
                        setImageVisibility(View.GONE)
                        hideSeekPreview()
                    }
                    if (rootView != null) {
                        // The current display rotation is compared with the cached screenRotation,
                        // so a configuration change without a rotation skips the layout work
                        // below.
                        val rotation = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                            .defaultDisplay.rotation
                        // Only react when the display rotation actually changed
                        if (screenRotation != rotation) {
                            screenRotation = rotation
                            val control = playerControl
                            if (control != null && control.isLooping()) {
                                // The layout update is deferred 100 ms, and only while the player
                                // control reports looping.
                                rootView!!.postDelayed({ updateOrientationLayout() }, 100L)
                            }
                            // The auto_rotate event is sent only when orientationChanged is false;
                            // the flag is then cleared, so it covers a single rotation.
                            if (!orientationChanged) {
                                (Logger2.event("play_action") as StatEvent).run {
                                    put("act", "auto_rotate")
                                    send()
                                }
                            }
                            orientationChanged = false
                            val adView = adComingView
                            if (adView != null && adView.visibility == View.VISIBLE) {
                                // Fresh layout params are built for a visible ad view so it is
                                // measured again under the new orientation.
                                adView.layoutParams = adView.createLayoutParams()
                                adView.requestLayout()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Putting back the original callback and dropping the handler stops the window routing
        // keys into this detached view.
        mKeyEventInterceptHelper.run {
            window.callback = originalCallback
            keyEventHandler = null
        }
    }

    /**
     * Only ACTION_DOWN of the volume keys is consumed: the presenter gets the current volume plus
     * or minus one and super never sees the event. For example, at volume 5 a press of volume up
     * sends 6. Key-up events and all other keys fall through to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                presenter?.onSystemVolumeChanged(VolumeUtils.currentVolume + 1)
                return true
            } else if (event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                presenter?.onSystemVolumeChanged(VolumeUtils.currentVolume - 1)
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The view itself is the container the presenter places the player into.
     */
    override fun getPlayerViewContainer(): FrameLayout {
        return this
    }

    override fun onPlaying() {
        callback?.onPlaying()
        // Keeps the screen on while playing; the !! throws if the context has no activity.
        context.findActivity()!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPlaybackCompleted() {
    }

    override fun onBuffering() {
        super.onBuffering()
    }

    override fun onReset() {
        super.onReset()
    }

    override fun onMediaInfoBufferingEnd() {
        callback?.onMediaInfoBufferingEnd()
    }

    override fun onMediaInfoBufferingStart() {
        callback?.onMediaInfoBufferingStart()
    }

    override fun onPlayerError() {
        callback?.onPlayerError()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any state that is not a SavedState throws ClassCastException here. The view's fields are
        // filled first, with playerParams going through its setter. The presenter's play list is
        // restored next, and the superclass gets the inner superState last.
        val savedState = state as SavedState
        savedOrientation = savedState.mOriginalOrientation
        savedSystemUiVisibility = savedState.mOriginalSystemUiVisibility
        savedBrightness = savedState.mOriginalBrightness
        savedCutoutMode = savedState.mOriginalLayoutInDisplayCutoutMode
        playerParams = savedState.mPlayerUiParamsImpl
        sessionId = savedState.mTag
        presenter?.run {
            val context = this@PlayerView.context
            this@PlayerView.restoreInstanceState(context, savedState)
        }
        super.onRestoreInstanceState(savedState.superState)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // When the superclass saves nothing, this view saves nothing either, so its fields and the
        // presenter's position are not kept.
        return if (superState != null) {
            return SavedState(superState).also {
                it.mOriginalOrientation = savedOrientation
                it.mOriginalSystemUiVisibility = savedSystemUiVisibility
                it.mOriginalBrightness = savedBrightness
                it.mOriginalLayoutInDisplayCutoutMode = savedCutoutMode
                // Throws if playerParams holds any subtype other than ResolvedPlayerParams.
                it.mPlayerUiParamsImpl = playerParams as PlayerParams.ResolvedPlayerParams?
                it.mTag = sessionId
                presenter?.run {
                    this@PlayerView.saveInstanceState(it)
                }
            }
        } else {
            null
        }
    }


    /**
     * True only when every bit of flag is set, so a mask of two bits where only one is set gives
     * false.
     */
    fun hasWindowFlag(activity: Activity, flag: Int): Boolean {
        val window = activity.window
        return (window.attributes.flags and flag) == flag
    }


    private fun restoreInstanceState(context: Context, savedState: SavedState) {
        Logger2.info("QT_PlayerPresenter", "onRestoreInstanceState")
        presenter?.run {
            // With no play list state there is nothing to restore into, so the file is not read.
            if (playlistState == null) return
            // The play list is kept in the external cache between instances
            val externalCacheDir = CommonEnv.getContext().externalCacheDir
            val file = File(externalCacheDir, "videolist")
            // Reads the first object from the cache file. A missing file, corrupt stream, or
            // unknown class is printed and turned into null.
            val tempList: List<*>? = try {
                FileInputStream(file).use { stream ->
                    ObjectInputStream(stream).use { objectStream ->
                        val obj = objectStream.readObject()
                        if (obj != null) {
                            obj as List<*>
                        } else {
                            null
                        }
                    }
                }
            } catch (e: StreamCorruptedException) {
                e.printStackTrace()
                null
            } catch (e: OptionalDataException) {
                e.printStackTrace()
                null
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                null
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                null
            }
            // A null list, whether from a read error or a null object in the file, sends a back
            // event to the callback instead of restoring playback.
            if (tempList == null) {
                this@PlayerView.onBackEvent(false)
            } else {
                @Suppress("UNCHECKED_CAST")
                playlistState.run {
                    currentPos = savedState.mCurrentPlayingPosition
                    setVideoList(tempList as List<PlayerVideoInfo>)
                }
                videoInfo = playlistState.currentVideo
                // The saved audio flag is read but then forced to false, so a restore always
                // resumes in video mode.
                isAudioMode = savedState.mVideoToAudio
                if (isAudioMode) {
                    isAudioMode = false
                }
                // When a float window is showing it keeps the session, so the player is only
                // prepared again, with isRestoringState set first, when none is shown.
                if (!FloatPlayer.isFloatShowing()) {
                    isRestoringState = true
                    preparePlayerInfo(context, this@PlayerView, playlistState.currentVideo)
                }
            }
        }
    }

    private fun saveInstanceState(savedState: SavedState) {
        Logger2.info("QT_PlayerPresenter", "onSaveInstanceState")
        // A VideoListSaver is created once, kept in pendingRunnable, and reused on each save
        // through ThreadUtils.execute. The position, video info and audio flag go into the
        // SavedState beside it.
        presenter?.run {
            if (playlistState != null) {
                if (pendingRunnable == null) {
                    pendingRunnable = VideoListSaver(this)
                }
                ThreadUtils.execute(0, pendingRunnable)
                savedState.mCurrentPlayingPosition = playlistState.currentPos
                savedState.mVideoInfo = videoInfo
                savedState.mVideoToAudio = isAudioMode
            }
        }
    }

    /**
     * 退出播放器，释放资源
     */
    fun exitPlayer(isFinishing: Boolean = false) {
        // Steps in order: put back the saved orientation, mark state 4, let the presenter release
        // full-screen resources with isFinishing, unregister the volume receiver, then drop all
        // child views.
        val showActivity = context.findActivity()!!
        showActivity.requestedOrientation = savedOrientation
        playState = 4
        presenter?.onFullScreenResourceRelease(false, isFinishing)

        volumeReceiver?.run {
            context.unregisterReceiver(this)
            volumeReceiver = null
        }
        removeAllViews()
    }

    fun restoreWindowState(forceBackground: Boolean = false) {
        // The switch_outside event is sent only when neither a page switch nor a window switch is
        // in progress.
        if (!PageSwitchState.isSwitching && !WindowSwitchState.isSwitching) {
            (Logger2.event("play_action") as StatEvent).run {
                put("type", "video")
                put("act", "switch_outside")
                send()
            }
        }
        playState = 2
        // Stop playback, or hand it to the background service in audio mode
        presenter?.run {
            Logger2.info("QT_PlayerPresenter", "onStop")
            if (ignoreStop && isAudioMode) {
                resumeAudioOnStart = true
            }
            if (pendingAudioSwitch && isAudioMode) {
                resumeAudioOnStart = true
                pendingAudioSwitch = false
            }
            // && binds tighter than ||, so this reads (ignoreStop and not audio) or share or
            // permission. That case clears all three flags and leaves playback alone. For example,
            // ignoreStop in audio mode does not match here and reaches the audio branch instead.
            if (ignoreStop && !isAudioMode || ignoreStopForShare || ignoreStopForPermission) {
                ignoreStop = false
                ignoreStopForShare = false
                ignoreStopForPermission = false
            } else if (isAudioMode) {
                val presenterContext = context
                if (presenterContext == null) {
                    Logger2.error("QT_PlayerPresenter", "mContext is null", NullPointerException())
                } else {
                    // In audio mode playback is handed to VideoPlayerService for this session tag
                    // rather than paused.
                    VideoPlayerService.start(presenterContext, sessionTag, true)
                }
            } else {
                // The page's stop pauses the full-screen player only: a float window (play mode 1)
                // has taken the session over and plays on, as its onCreate started it
                if (!isBackgroundPlayEnabled && playlistState.playMode == 0) {
                    val mediaPlayerManager = playerWrapper?.playerManager
                    // forceBackground keeps pausePlay from running even while playing; the
                    // playMode 0 block below still pauses the wrapper.
                    if (mediaPlayerManager != null && mediaPlayerManager.isPlaying && !forceBackground) {
                        pausePlay()
                    }
                }
                if (playerWrapper != null && playlistState.playMode == 0) {
                    playerWrapper!!.pausePlayback()
                    // Records the wrapper's position as the video's playTime, converted to Long.
                    videoInfo!!.playTime = playerWrapper!!.currentPosition.toLong()
                    val wrapper = playerWrapper!!
                    // For the decoder named in Logger2.decoderPair, the player also reports a
                    // normal play end and is destroyed instead of only paused.
                    if (DeviceCompat.needsOutputSurfaceWorkaround(Logger2.decoderPair?.first as String?)) {
                        Logger2.info("QT_LocalMediaPlayerWrapper", "destroyForOutputSurfaceWorkaround")
                        Logger2.reportPlayEnd(wrapper.playParams, wrapper.playerManager, "normal")
                        wrapper.playerManager!!.destroyPlayer()
                    }
                }
                playerWrapper?.playerViewControllerManager?.let { uiManager ->
                    val controllerView = uiManager.playerView
                    if (controllerView != null && uiManager.host is PlayerControllerView) {
                        // Drops queued messages with what 1 and 2 from the controller's handler
                        // before hiding the controls.
                        controllerView.handler.removeMessages(1)
                        controllerView.handler.removeMessages(2)
                        if (controllerView.isShowing()) {
                            controllerView.hideControls()
                        }
                    }
                }
            }
        }
        val showActivity = context.findActivity()!!
        val decorView = showActivity.window.decorView
        decorView.systemUiVisibility = savedSystemUiVisibility
        Logger2.debug(TAG, "OriginalSystemUiVisibility:$savedSystemUiVisibility")
        // The attributes are edited and assigned back, since the window applies changed attributes
        // only on that assignment; the cutout mode exists from API 28 on.
        val layoutParams = showActivity.window.attributes
        layoutParams.screenBrightness = savedBrightness
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = savedCutoutMode
        }
        showActivity.window.attributes = layoutParams
        showActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!hadTranslucentNavigation) {
            showActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }


    /**
     * Reacts only to volume changes on the music stream: a music volume of 0 mutes the presenter,
     * and any other value, such as 3, unmutes it.
     */
    inner class VolumeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && null != context
                && volumeAction == intent.action
            ) {
                if (intent.getIntExtra(volumeStreamTypeExtra, -1) == AudioManager.STREAM_MUSIC) {
                    val audioManager =
                        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val currMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    if (currMediaVolume == 0) {
                        presenter?.setMute(true, "")
                    } else {
                        presenter?.setMute(false, "")
                    }
                }
            }
        }
    }

    /**
     * Activity lookup is delegated to Logger2.findActivity; callers that use !! throw when it
     * returns null.
     */
    private fun Context.findActivity(): Activity? = Logger2.findActivity(this)

    companion object {
        val TAG: String = PlayerView::class.java.simpleName
    }

    /**
     * Fields must be written in writeToParcel and read in the Parcel constructor in the same
     * order. The two constructors share defaults, with brightness 0f and portrait orientation.
     */
    class SavedState : AbsSavedState {
        var mOriginalOrientation: Int
        var mOriginalSystemUiVisibility: Int
        var mOriginalBrightness: Float
        var mOriginalLayoutInDisplayCutoutMode: Int
        var mCurrentPlayingPosition: Int
        var mVideoInfo: PlayerVideoInfo? = null
        var mPlayerUiParamsImpl: PlayerParams.ResolvedPlayerParams? = null
        var mVideoToAudio: Boolean
        var mTag: String? = null

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(mOriginalOrientation)
            out.writeInt(mOriginalSystemUiVisibility)
            out.writeFloat(mOriginalBrightness)
            out.writeInt(mOriginalLayoutInDisplayCutoutMode)
            out.writeInt(mCurrentPlayingPosition)
            out.writeSerializable(mVideoInfo)
            out.writeSerializable(mPlayerUiParamsImpl)
            // The boolean is stored as one byte, 1 or 0, and read back as true for any nonzero
            // byte.
            out.writeByte((if (mVideoToAudio) 1 else 0).toByte())
            out.writeString(mTag)
        }

        constructor(superState: Parcelable) : super(superState) {
            mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            mOriginalSystemUiVisibility = 0
            mOriginalBrightness = 0f
            mOriginalLayoutInDisplayCutoutMode = 0
            mCurrentPlayingPosition = 0
            mVideoToAudio = false
        }

        @JvmOverloads
        constructor(source: Parcel, loader: ClassLoader? = null) : super(source, loader) {
            mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            mOriginalSystemUiVisibility = 0
            mOriginalBrightness = 0f
            mOriginalLayoutInDisplayCutoutMode = 0
            mCurrentPlayingPosition = 0
            mVideoToAudio = false
            mOriginalOrientation = source.readInt()
            mOriginalSystemUiVisibility = source.readInt()
            mOriginalBrightness = source.readFloat()
            mOriginalLayoutInDisplayCutoutMode = source.readInt()
            mCurrentPlayingPosition = source.readInt()
            mVideoInfo = source.readSerializable() as PlayerVideoInfo?
            mPlayerUiParamsImpl = source.readSerializable() as PlayerParams.ResolvedPlayerParams?
            mVideoToAudio = source.readByte().toInt() != 0
            mTag = source.readString()
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState?> = object : Parcelable.ClassLoaderCreator<SavedState?> {
                override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
                    return SavedState(source, loader)
                }

                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source, null)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
