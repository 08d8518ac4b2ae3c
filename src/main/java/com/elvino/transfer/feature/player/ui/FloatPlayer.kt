/*
 * Plays video in a floating window and routes the window's controller buttons to a shared
 * VideoPlayerPresenter, which is looked up by session tag. Construction does several things in
 * order: it tears down any window registered under the "float" key in FloatWindowManager.configs,
 * records entry statistics, and builds a window config from remembered or default geometry. It
 * then registers the new window and binds the presenter, which calls back here as its
 * CastPlayerView for playback and buffering events. The companion's lastActionTime and dismissFrom
 * are shared across instances, so the exit event can report how long the window lived and why it
 * closed. A volume broadcast receiver is registered at construction and unregistered in onDismiss.
 */
package com.elvino.transfer.feature.player.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PointF
import android.media.AudioManager
import android.widget.FrameLayout
import app.common.CommonEnv
import app.activation.state.Logger2
import app.player.config.FloatPlayerProgressHandler
import app.player.controller.CastPlayerView
import app.player.controller.VideoPlayerPresenter
import app.player.floatwindow.FloatWindowManager
import app.player.floatwindow.config.FloatWindowConfig
import floatwindow.animation.FloatWindowController
import app.player.floatwindow.base.FloatWindow
import app.player.floatwindow.base.FloatWindowListener
import app.player.model.PlayerParams
import app.player.model.SeekSettings
import app.stats.counter.KVDataCounter
import com.elvino.transfer.feature.player.ui.floatwindow.FloatPlayerControllerView
import java.util.UUID
import org.greenrobot.eventbus.EventBus

/**
 * All setup runs in the constructor, so creating an instance replaces any existing floating
 * window, posts events, sends statistics and registers a receiver.
 */
class FloatPlayer(
    sessionTag: String, // 播放实例的sessionTag
    playerUiParams: PlayerParams, // UI参数
    from: String
) : CastPlayerView, FloatPlayerControllerView.ControllerCallback, FloatWindowListener {

    /**
     * This is a var because a blank tag is replaced by a random UUID during construction.
     */
    private var sessionTag: String
    private val playerUiParams: PlayerParams
    private var floatWindow: FloatWindow? = null
    private lateinit var mPresenter: VideoPlayerPresenter
    val presenter: VideoPlayerPresenter get() = mPresenter
    private lateinit var mFloatControllerView: FloatPlayerControllerView
    /**
     * A value of n corresponds to zoomRatios[n - 1]. onZoomClick only reads it to choose the next
     * size, and adjustZoom sets it from a window width.
     */
    private var zoomStatus = 1 // 1，2，3 对应 zoomRatios 中的三种类型，表明悬浮窗口当前缩放到了哪个尺寸
    private var entryFrom: String

    companion object {
        /**
         * Stamped when a window is created and reset to 0 on dismiss. It debounces full-screen and
         * double-tap actions for 800 ms and gives the duration reported on exit.
         */
        var lastActionTime: Long = 0L
        @JvmField
        var dismissFrom = "auto"
        /**
         * Each pair is width and height as fractions of the screen width, and each height is 9/16
         * of its width (0.64 × 0.5625 = 0.36). On a 1080 px wide screen, level 1 is 691 × 388
         * after truncation.
         */
        val zoomRatios = listOf(
            Pair(0.64f, 0.36f),
            Pair(0.8f, 0.45f),
            Pair(1f, 0.5625f),
        )

        /**
         * Returns false when the config map is null or holds no "float" entry.
         */
        @JvmStatic
        fun isFloatShowing() = FloatWindowManager.configs?.get("float")?.isShowing() ?: false

        // 关闭悬浮窗
        fun dismissFloat(closeFromBack: Boolean, sessionTag: String) {
            Logger2.d("FloatPlayer", "dismiss")
            FloatWindowManager.configs?.apply {
                if (containsKey("float")) {
                    get("float")?.dismiss()  // 隐藏窗口
                    get("float")?.destroy()
                    remove("float")
                }
            }
            if (closeFromBack) {
                EventBus.getDefault().post("player_float_back")
                if (sessionTag.isBlank()) {
                    VideoPlayerPresenter.currentInstance?.onFloatDestroy()
                } else {
                    VideoPlayerPresenter.getOrCreate(sessionTag).onFloatDestroy()
                }
            }
        }
    }

    // 广播接收器，用于监听音量变化
    private var volumeReceiver: VolumeChangeReceiver? = null

    /**
     * The receiver matches the broadcast action against this string and reads the stream type
     * through the extra key below.
     */
    private val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
    private val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"

    init {
        this.sessionTag = sessionTag  // 直接赋值给对应的成员变量
        this.playerUiParams = playerUiParams

        // section 如果当前存在floatwindow，进行清空
        FloatWindowManager.configs?.apply {
            // Clearing the old window here is what keeps the duplicate-tag check further down from
            // throwing when a new float player replaces an earlier one.
            val existWindow = this["float"]
            if (existWindow != null) {
                if (containsKey("float")) {
                    get("float")?.dismiss()  // 隐藏窗口
                    get("float")?.destroy()
                    remove("float")
                }
            }
        }


        //-------------------------------------------------------------------------------------------
        // section 埋点
        var isNewFloat = "0"
        // The stored flag defaults to true and is flipped to false at once, so "new" is "1" only
        // while the stored flag still reads true.
        if (Logger2.getBoolean("first_enter_float_mode", true)) {
            isNewFloat = "1"
            Logger2.putBoolean("first_enter_float_mode", false)
            EventBus.getDefault().post("first_enter_float_window")
        }

        EventBus.getDefault().post("enter_float_window")

        Logger2.event("enter_float_play")
            .put("from", from)
            .put("type", "float")
            .put("new", isNewFloat)
            .send()
        KVDataCounter.plus("float_play_count")
        //-------------------------------------------------------------------------------------------


        Logger2.d(this.javaClass.simpleName, "initFloatWindow")

        this.entryFrom = from

        // sessionTag 为空时，用uuid生成本次播放的会话标识
        if (this.sessionTag.isBlank()) {
            // This must run before the controller view and presenter are created, because both
            // receive this same tag.
            this.sessionTag = UUID.randomUUID().toString()
        }

        // 初始化FloatControllerView
        mFloatControllerView = FloatPlayerControllerView(CommonEnv.getContext(), this.sessionTag)

        // section 初始化float 配置窗口
        val config =
            FloatWindowManager.FloatWindowConfig(CommonEnv.getContext()).apply {
                // As a side effect, this config also becomes FloatWindowManager's default config.
                FloatWindowManager.defaultConfig = this
                paddingX = 0
                paddingY = 0
                marginX = 0
                tag = "float"  // 通过tag获取FloatWindow 控制器,操作,,兼容添加多个Float,全局(一个app应用)唯一
                controllerView = mFloatControllerView  // 控制器
                onPositionChanged = FloatPlayerProgressHandler(this@FloatPlayer)
                animator = this@FloatPlayer
                // Both limits are taken from the screen width using the smallest zoom level.
                maxWidth = (Logger2.getScreenWidth(mApplicationContext) * zoomRatios[0].first).toInt()
                maxHeight = (Logger2.getScreenWidth(mApplicationContext) * zoomRatios[0].second).toInt()


                // section 读取记忆的悬浮窗位置和尺寸，没有记忆时使用默认尺寸和位置
                val x = Logger2.getInt("x", -1)
                val y = Logger2.getInt("y", -1)
                val width = Logger2.getInt("width", -1)
                val height = Logger2.getInt("height", -1)
                if (x != -1) {
                    // Runs before the size is applied so zoomStatus matches the restored width. It
                    // calls mFloatControllerView, which is why the controller view is created
                    // above this block.
                    adjustZoom(width)

                    offsetX = x
                    offsetY = y
                    this.width = width
                    this.height = height
                } else {
                    // The default window uses the smallest size, with its right edge at the screen
                    // edge: on a 1080 px screen, offsetX is 388 and the width is 691. The top sits
                    // at 65% of the screen height.
                    this.width = (Logger2.getScreenWidth(mApplicationContext) * zoomRatios[0].first).toInt()
                    this.height = (Logger2.getScreenWidth(mApplicationContext) * zoomRatios[0].second).toInt()
                    offsetX = ((1 - zoomRatios[0].first) * Logger2.getScreenWidth(mApplicationContext)).toInt()
                    offsetY = (0.65f * Logger2.getScreenHeight(mApplicationContext)).toInt()
                }
            }

        // section 注册悬浮窗，同一个tag只能存在一个悬浮窗
        if (FloatWindowManager.configs == null) {
            FloatWindowManager.configs = HashMap()
        }
        // Registering a second window under the same tag throws IllegalArgumentException.
        if (FloatWindowManager.configs!!.containsKey(config.tag)) {
            throw IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow")
        }
        // The window is kept both in the global map, where dismissFloat finds it, and in
        // floatWindow for this instance's own calls.
        val window = FloatWindowController(config)
        FloatWindowManager.configs!![config.tag] = window
        floatWindow = window
        //-------------------------------------------------------------------------------------------


        //-------------------------------------------------------------------------------------------
        // section Presenter初始化以及配置
        mPresenter = VideoPlayerPresenter.getOrCreate(this.sessionTag)
        // Passes this instance as the view, so playback callbacks arrive in the methods below from
        // here on.
        mPresenter.onCreate(CommonEnv.getContext(), playerUiParams, this, false)
        //-------------------------------------------------------------------------------------------

        // 监听事件，负责控制器界面的事件响应
        mFloatControllerView.controllerCallback = this

        // 记录悬浮窗打开的时间
        lastActionTime = System.currentTimeMillis()

        // section 根据播放器当前是否处于loading状态初始化UI
        val player = mPresenter.playerWrapper
        // Any missing link in the wrapper, manager or core chain leaves this false, so the UI
        // starts out in the not-loading state.
        var isBuffering = false
        if (player != null) {
            Logger2.d("QT_LocalMediaPlayerWrapper", "isBuffering")
            val playerManager = player.playerManager
            if (playerManager != null) {
                Logger2.d("QT_MediaPlayerManager", "isBuffering")
                // State 1 is preparing: the core is still loading the media.
                isBuffering = playerManager.playerCore?.currState == 1
            }
        }
        // While buffering, the play icon is left as it is and only the loader is shown.
        if (isBuffering) {
            showLoading()
        } else {
            hideLoading()

            // 根据播放器状态初始化 音量、播放等状态视图
            if (mPresenter.isPlaying()) {
                mFloatControllerView.setPlayStatus(true)
            } else {
                mFloatControllerView.setPlayStatus(false)
            }
        }
        mFloatControllerView.setMuteStatus(mPresenter.isMuted)

        // section 注册广播接收器
        volumeReceiver = VolumeChangeReceiver()
        val filter = IntentFilter(VOLUME_CHANGED_ACTION)
        // This registration is undone in onDismiss, which also clears the field.
        CommonEnv.getContext().registerReceiver(volumeReceiver, filter)
    }

    /**
     * note 根据宽度调整zoomStatus
     */
    fun adjustZoom(width: Int) {
        // The thresholds are at least 99% of the screen width for level 3 and at least 78% (0.8 -
        // 0.02) for level 2. On a 1080 px screen these are 1069.2 and 842.4, so a width of 864
        // gives 2 and a width of -1 gives 1. Only level 3 marks the controller as zoomed.
        if (width >= Logger2.getScreenWidth(CommonEnv.getContext()) * 0.99) {
            zoomStatus = 3
            mFloatControllerView.setZoomStatus(true)
        } else if (width >= (zoomRatios[1].first - 0.02f) * Logger2.getScreenWidth(CommonEnv.getContext())
            .toFloat()
        ) {
            zoomStatus = 2
            mFloatControllerView.setZoomStatus(false)
        } else {
            zoomStatus = 1
            mFloatControllerView.setZoomStatus(false)
        }
    }

    /**
     * Hides and then shows the window. The `!!` throws if no window was registered.
     */
    override fun prepareView() {
        Logger2.d(this.javaClass.simpleName, "onAddPlayerView")
        floatWindow?.hide()
        floatWindow!!.show()
    }

    override fun onPlaybackStart() {
        mFloatControllerView.setPlayStatus(false)
        // The window accepts touches only after onPlaying and stops accepting them again on start
        // or pause.
        floatWindow?.setTouchable(false)
    }

    override fun onPlaybackPause() {
        mFloatControllerView.setLoadingStatus(false)
        mFloatControllerView.setPlayStatus(false)
        floatWindow?.setTouchable(false)
        hideLoading()
    }

    override fun onPlaying() {
        mFloatControllerView.setPlayStatus(true)
        floatWindow?.setTouchable(true)
    }

    override fun getPlayerViewContainer(): FrameLayout {
        // The window's root view is cast to FrameLayout, and the cast throws for any other view
        // type.
        return floatWindow!!.getView() as FrameLayout
    }

    override fun onCastBackEvent() {
    }

    override fun onBackEvent(isFromClose: Boolean) {
    }


    //-------------------------------------------------------------------------------------------------------------------------
    override fun onPlayOrPauseClick() {
        // Does nothing when the presenter has no player wrapper.
        mPresenter.playerWrapper?.togglePlay(null)
    }

    override fun onVolumeClick() {
        try {

            // An exception here is caught and printed, and the mute icon is then left unchanged.
            mPresenter.toggleMute("float_play")
            mFloatControllerView.setMuteStatus(mPresenter.isMuted)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCloseClick() {
        dismissFrom = "close"

        // 埋点 关闭
        Logger2.event("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "exit").send()
        // Uses the presenter's tag rather than this instance's field, so the presenter being
        // closed is the one bound here.
        dismissFloat(true, mPresenter.sessionTag)
    }

    override fun onFullScreenClick() {
        // Clicks are ignored while a window is exiting or within 800 ms of lastActionTime. That
        // time is set only when the window opens, so a tap 500 ms after opening is dropped.
        if (FloatWindowConfig.isExiting || System.currentTimeMillis() - lastActionTime < 800) {
            return
        }

        // 埋点 全屏
        Logger2.event("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "click_full").send()
        dismissFrom = "button"
        mPresenter.onExitFloatClick()
    }

    override fun onDoubleTap() {
        if (FloatWindowConfig.isExiting || System.currentTimeMillis() - lastActionTime < 800) {
            return
        }

        // 埋点 双击全屏
        Logger2.event("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "double_click").send()
        dismissFrom = "double_click"
        mPresenter.onExitFloatClick()
        // Stores that the user has exited the floating window by double tap.
        Logger2.putBoolean("has_double_click_float", true)
    }

    override fun onFastBackward() {

        // 埋点 快退
        Logger2.event("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "rewind").send()

        // 获取当前播放位置
        val player = mPresenter.playerWrapper
        if (player != null) {
            val playerManager = player.playerManager
            if (playerManager != null) {
                // Steps back by the configured seconds in milliseconds and clamps at 0. For
                // example, position 4000 with a 10 s step gives -6000, so the seek goes to 0.
                val target = playerManager.currentPosition - SeekSettings.getSeekSeconds() * 1000
                playerManager.seekTo(
                    if (target < 0) {
                        0
                    } else {
                        target
                    }
                )
            }
        }
    }

    override fun onFastForward() {

        // 埋点 快进
        Logger2.event("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "fast_forward").send()

        // 获取当前播放位置
        val player = mPresenter.playerWrapper
        if (player != null) {
            val playerManager = player.playerManager
            if (playerManager != null) {
                val now = playerManager.currentPosition
                // For example, position 30000 with a 10 s step seeks to 40000.
                playerManager.seekTo(SeekSettings.getSeekSeconds() * 1000 + now)
            }
        }
    }

    /**
     * The magnifier value reports the level being moved to. Going from 3 back to the smallest size
     * keeps the default "1".
     */
    override fun onZoomClick() {
        val screenWidth = Logger2.getScreenWidth(CommonEnv.getContext())
        var magnifier = "1"
        when (zoomStatus) {
            1 -> {
                // On a 1080 px screen, level 2 is 864 × 486 and level 3 is the full 1080 × 607.
                val width = (zoomRatios[1].first * screenWidth).toInt()
                val height = (zoomRatios[1].second * screenWidth).toInt()
                floatWindow?.updatePosition(
                    width, height, PointF(0f, 0f)
                )
                magnifier = "2"
            }

            2 -> {
                val width = (zoomRatios[2].first * screenWidth).toInt()
                val height = (zoomRatios[2].second * screenWidth).toInt()
                floatWindow?.updatePosition(
                    width, height, PointF(0f, 0f)
                )
                magnifier = "3"
            }

            3 -> {
                val width = (zoomRatios[0].first * screenWidth).toInt()
                val height = (zoomRatios[0].second * screenWidth).toInt()
                floatWindow?.updatePosition(
                    width, height, PointF(0f, 0f)
                )
            }
        }

        // 埋点 放大缩小
        Logger2.event("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "magnifier")
            .put("state", magnifier).send()
    }

    //-------------------------------------------------------------------------
    override fun onHide() {
        // DO NO THING
    }

    /**
     * Reports the reason and the time since lastActionTime, then resets both so the next window
     * starts fresh. volumeReceiver must still be set at this point; it is nulled after
     * unregistering.
     */
    override fun onDismiss() {

        // 埋点 退出悬浮窗播放
        Logger2.event("exit_float_play")
            .put("from", dismissFrom)
            .put("duration", (System.currentTimeMillis() - lastActionTime).toString())
            .send()
        dismissFrom = "auto"
        lastActionTime = 0

        // 通知悬浮窗已关闭
        EventBus.getDefault().post("float_window_dismiss")
        // 注销音量接收器
        CommonEnv.getContext().unregisterReceiver(volumeReceiver!!)
        volumeReceiver = null

    }

    override fun onClose() {
    }

    override fun onAttach() {
    }

    override fun onMediaInfoBufferingStart() {
        showLoading()
    }

    override fun onMediaInfoBufferingEnd() {
        hideLoading()
    }

    override fun onReset() {
        showLoading()
    }

    override fun onBuffering() {
        showLoading()
    }

    override fun onSeekComplete() {
        hideLoading()
    }

    override fun onPlayerError() {
        hideLoading()
    }


    fun getFloatControllerView(): FloatPlayerControllerView {
        return mFloatControllerView;
    }

    fun hideLoading() {
        mFloatControllerView.setLoadingStatus(false)
    }

    /**
     * The presenter is told loading has started even for audio; only the spinner is skipped in
     * that case.
     */
    fun showLoading() {
        mPresenter.onLoadingStart()

        // 音频类型不显示加载动画
        val videoInfo = mPresenter.videoInfo
        if (videoInfo?.isAudioType() == true) {
            return
        }

        mFloatControllerView.setLoadingStatus(true)
    }


    //================================ 音量响应接收器（内部广播类） ===================================
    inner class VolumeChangeReceiver : BroadcastReceiver() {
        /**
         * Only media-stream changes are handled. A volume of 0 mutes both the presenter and the
         * icon, and any other level unmutes them, which keeps the mute button in step with the
         * hardware volume keys.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && context != null && intent.action == VOLUME_CHANGED_ACTION) {
                val streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1)

                // 确认是媒体音量变化（STREAM_MUSIC = 3）
                if (streamType == AudioManager.STREAM_MUSIC) {
                    val audioManager =
                        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

                    if (currentVolume == 0) {
                        mPresenter.setMute(true, "float_play")
                        getFloatControllerView().setMuteStatus(true)
                    } else {
                        mPresenter.setMute(false, "float_play")
                        getFloatControllerView().setMuteStatus(false)
                    }
                }
            }
        }
    }
    //-------------------------------------------------------------------------------------------------------------------------
}
