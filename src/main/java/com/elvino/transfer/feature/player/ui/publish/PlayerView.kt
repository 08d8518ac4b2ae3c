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
import app.common.util.findActivity
import app.log2.Logger2
import app.player.config.PlayerVideoInfo
import app.player.controller.PlayerUiView
import app.player.callback.CastEventListener
import app.player.callback.CastEventListenerDefaults
import app.player.control.view.PlayerControllerView
import player.core.PlayerEventListener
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
import app.video.util.VideoLog

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.OptionalDataException
import java.io.StreamCorruptedException

class PlayerView : FrameLayout, PlayerEventListener, PlayerUiView {
    var playState = 0
    private var presenter: VideoPlayerPresenter? = null
    private var callback: CastEventListener? = null
    private var originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    private var originalSystemUiVisibility = 0
    private var originalBrightness = 1f
    private var originalLayoutInDisplayCutoutMode = 0
    var keepNavigationBar = false
    private lateinit var mKeyEventInterceptHelper: WindowCallbackWrapper
    private var tag: String? = null
    var data: PlayerParams? = null
        set(value) {
            field = value
            if (value != null) {
                (value as PlayerParams.ResolvedPlayerParams).run {
                    val list = switchList
                    if (list != null) {
                        MediaShare.get().run {
                            shareList.clear()
                            shareList.addAll(list)
                        }
                        switchList = null
                    }
                }
            }
        }

    private val volumeChangedAction = "android.media.VOLUME_CHANGED_ACTION"
    private val volumeStreamTypeExtra = "android.media.EXTRA_VOLUME_STREAM_TYPE"
    private var volumeChangeReceiver: VolumeChangeReceiver? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        isSaveEnabled = true
        LayoutInflater.from(context).inflate(R.layout.view_player, this, false).run {
            addView(this)
        }
    }

    override fun onPlaybackStart() {
        callback?.onPlaybackStart()
        context.findActivity()!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onSeekComplete() {
        callback?.onSeekComplete()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Route the window's key events through this view's dispatchKeyEvent
        context.findActivity()?.window?.run {
            WindowCallbackWrapper(this) { event: KeyEvent ->
                this@PlayerView.dispatchKeyEvent(event)
            }
                .also { mKeyEventInterceptHelper = it }
                .run { window.callback = interceptCallback }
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
            if (orientationState == 1) {
                if (playlistState.isReady) {
                    reEnterFullMode()
                } else Handler().post {
                    startPlayer()
                }
            }
            orientationState = 0
            playerWrapper?.run {
                Logger2.info("QT_LocalMediaPlayerWrapper", "onOrientationChanged")
                mediaPlayerManager?.run {
                    VideoLog.info("QT_MediaPlayerManager", "onOrientationChanged")
                    VideoLog.debug("QT_MediaPlayerManager", "onDanmakuOrientationChanged")
                    danmakuPanel?.danmakuView?.orientationChanged = true
                }
                playerUiManager?.controllerView?.run {
                    Logger2.info(PlayerControllerView.TAG, "onOrientationChanged")
                    seekPreview?.run {
                        updateVisibility(View.GONE)
                        reset()
                    }
                    if (containerView != null) {
                        val rotation = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                            .defaultDisplay.rotation
                        // Only react when the display rotation actually changed
                        if (lastRotation != rotation) {
                            lastRotation = rotation
                            val control = playerControl
                            if (control != null && control.isActive()) {
                                containerView!!.postDelayed({ refreshLayout() }, 100L)
                            }
                            if (!isRotatingManually) {
                                (Logger2.event("play_action") as StatEvent).run {
                                    put("act", "auto_rotate")
                                    send()
                                }
                            }
                            isRotatingManually = false
                            val adView = adComingView
                            if (adView != null && adView.visibility == View.VISIBLE) {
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
        mKeyEventInterceptHelper.run {
            window.callback = originalCallback
            keyEventHandler = null
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                presenter?.adjustVolume(VolumeUtils.currentVolume + 1)
                return true
            } else if (event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                presenter?.adjustVolume(VolumeUtils.currentVolume - 1)
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun getPlayerViewContainer(): FrameLayout {
        return this
    }

    override fun onPlaying() {
        callback?.onPlaying()
        context.findActivity()!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPlaybackCompleted() {
    }

    override fun onBuffering() {
        CastEventListenerDefaults.onBuffering(this)
    }

    override fun onReset() {
        CastEventListenerDefaults.onReset(this)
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
        val savedState = state as SavedState
        originalOrientation = savedState.mOriginalOrientation
        originalSystemUiVisibility = savedState.mOriginalSystemUiVisibility
        originalBrightness = savedState.mOriginalBrightness
        originalLayoutInDisplayCutoutMode = savedState.mOriginalLayoutInDisplayCutoutMode
        data = savedState.mPlayerUiParamsImpl
        tag = savedState.mTag
        presenter?.run {
            val context = this@PlayerView.context
            this@PlayerView.restoreInstanceState(context, savedState)
        }
        super.onRestoreInstanceState(savedState.superState)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        return if (superState != null) {
            return SavedState(superState).also {
                it.mOriginalOrientation = originalOrientation
                it.mOriginalSystemUiVisibility = originalSystemUiVisibility
                it.mOriginalBrightness = originalBrightness
                it.mOriginalLayoutInDisplayCutoutMode = originalLayoutInDisplayCutoutMode
                it.mPlayerUiParamsImpl = data as PlayerParams.ResolvedPlayerParams?
                presenter?.run {
                    this@PlayerView.saveInstanceState(it)
                }
            }
        } else {
            null
        }
    }


    fun setCallback(callback: CastEventListener?) {
        this.callback = callback
    }

    fun hasWindowFlag(activity: Activity, flag: Int): Boolean {
        val window = activity.window
        return (window.attributes.flags and flag) == flag
    }


    private fun restoreInstanceState(context: Context, savedState: SavedState) {
        Logger2.info("QT_PlayerPresenter", "onRestoreInstanceState")
        presenter?.run {
            if (playlistState == null) return
            // The play list is kept in the external cache between instances
            val externalCacheDir = CommonEnv.getContext().externalCacheDir
            val file = File(externalCacheDir, "videolist")
            val tempList: List<*>? = try {
                val stream = FileInputStream(file)
                val objectStream = ObjectInputStream(stream)
                val obj = objectStream.readObject()
                if (obj != null) {
                    val result = obj as List<*>
                    stream.close()
                    objectStream.close()
                    result
                } else {
                    stream.close()
                    objectStream.close()
                    null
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
            if (tempList == null) {
                this@PlayerView.onBackEvent(false)
            } else {
                @Suppress("UNCHECKED_CAST")
                playlistState.run {
                    currentPos = savedState.mCurrentPlayingPosition
                    setVideoList(tempList as List<PlayerVideoInfo>)
                }
                videoInfo = playlistState.videoItem
                isAudioMode = savedState.mVideoToAudio
                if (isAudioMode) {
                    isAudioMode = false
                }
                if (!FloatPlayer.isFloatShowing) {
                    isRestoringState = true
                    attachToView(context, this@PlayerView, playlistState.videoItem)
                }
            }
        }
    }

    private fun saveInstanceState(savedState: SavedState) {
        Logger2.info("QT_PlayerPresenter", "onSaveInstanceState")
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
        val showActivity = context.findActivity()!!
        showActivity.requestedOrientation = originalOrientation
        playState = 4
        presenter?.stopPlayback(false, isFinishing)

        volumeChangeReceiver?.run {
            context.unregisterReceiver(this)
            volumeChangeReceiver = null
        }
        removeAllViews()
    }

    fun restoreWindowState(forceBackground: Boolean = false) {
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
            if (ignoreStop && !isAudioMode || ignoreStopForShare || ignoreStopForPermission) {
                ignoreStop = false
                ignoreStopForShare = false
                ignoreStopForPermission = false
            } else if (isAudioMode) {
                val presenterContext = mContext
                if (presenterContext == null) {
                    Logger2.error("QT_PlayerPresenter", "mContext is null", NullPointerException())
                } else {
                    VideoPlayerService.startPlayback(presenterContext, audioPlayParams, true)
                }
            } else {
                if (Logger2.isPauseOnStopEnabled()) {
                    val mediaPlayerManager = playerWrapper?.mediaPlayerManager
                    if (mediaPlayerManager != null && mediaPlayerManager.isPlaying && !forceBackground) {
                        pausePlayback(false, 0, false)
                    }
                }
                if (playerWrapper != null && playlistState.playbackMode == 0) {
                    stopProgressUpdate()
                    playerWrapper!!.pause()
                    videoInfo!!.playPosition = playerWrapper!!.currentPosition()
                    val wrapper = playerWrapper!!
                    if (DeviceCompat.needsOutputSurfaceWorkaround(wrapper.decoderName())) {
                        Logger2.info("QT_LocalMediaPlayerWrapper", "destroyForOutputSurfaceWorkaround")
                        Logger2.recordPlayerRelease(wrapper.playerContext, wrapper.mediaPlayerManager, "normal")
                        wrapper.mediaPlayerManager!!.destroy()
                    }
                }
                playerWrapper?.playerUiManager?.let { uiManager ->
                    val controllerView = uiManager.controllerView
                    if (controllerView != null && uiManager.currentController is PlayerControllerView) {
                        controllerView.progressHandler.removeMessages(1)
                        controllerView.progressHandler.removeMessages(2)
                        if (controllerView.isControllerShowing()) {
                            controllerView.hideController()
                        }
                    }
                }
                onStopped()
            }
        }
        val showActivity = context.findActivity()!!
        val decorView = showActivity.window.decorView
        decorView.systemUiVisibility = originalSystemUiVisibility
        Logger2.debug(TAG, "OriginalSystemUiVisibility:$originalSystemUiVisibility")
        val layoutParams = showActivity.window.attributes
        layoutParams.screenBrightness = originalBrightness
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = originalLayoutInDisplayCutoutMode
        }
        showActivity.window.attributes = layoutParams
        showActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!keepNavigationBar) {
            showActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }


    inner class VolumeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && null != context
                && volumeChangedAction == intent.action
            ) {
                if (intent.getIntExtra(volumeStreamTypeExtra, -1) == AudioManager.STREAM_MUSIC) {
                    val audioManager =
                        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val currMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    if (currMediaVolume == 0) {
                        presenter?.updateMuteState(true, "")
                    } else {
                        presenter?.updateMuteState(false, "")
                    }
                }
            }
        }
    }

    companion object {
        val TAG: String = PlayerView::class.java.simpleName
    }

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
