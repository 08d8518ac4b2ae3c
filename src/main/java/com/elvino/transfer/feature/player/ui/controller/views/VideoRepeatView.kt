/*
 * Shows a panel over the video player where the user picks a time range on a clip strip, either to
 * loop it (type 0, AB repeat) or to capture it as video or GIF (type 1). Assigning type switches
 * the visible sub-layout, reads default and maximum lengths from remote config, wires listeners
 * and seeds the zone at progressSource's current position. Drag callbacks from VideoClipperView
 * store the range, place the time labels, then resume looping through updateClipZone or pause
 * playback. setSessionTag and progressSource must be set before type is assigned, because its
 * setter reaches mPlayerPresenter and progressSource!!.
 */
package com.elvino.transfer.feature.player.ui.controller.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.player.ui.R

import app.config.ConfigFileUtil
import app.config.RemoteConfigManager
import app.media.player.apollo.DimenUtils
import app.media.player.apollo.DrawableFactory
import app.player.control.utils.VideoRepeatHelper
import app.media.core.common.player.ui.control.view.FadeOutEndListener
import app.media.core.common.player.ui.control.view.LayoutRefreshTask
import app.player.control.view.PlayerControllerView
import app.media.core.common.player.ui.control.view.RecorderCheckedListener
import app.media.core.common.player.ui.ffmpeg.ConvertGifOperator
import app.media.core.common.player.ui.ffmpeg.CutVideoOperator
import app.player.controller.VideoPlayerPresenter
import app.activation.state.Logger2
import unnamed.RecordClickListener
import unnamed.RepeatClickListener

import kotlin.math.min

/**
 * AB 复读与视频/GIF 片段录制视图
 * type 为 0 时是 AB 复读，为 1 时是片段录制。
 */
class VideoRepeatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    /**
     * Assigning any value other than 0 selects recorder mode. Each assignment re-runs the full
     * setup, including a fresh analytics event and a new clip zone.
     */
    var type = 0
        set(t) {
            field = t
            if (t == 0) {
                findViewById<LinearLayout>(R.id.llAB).visibility = VISIBLE
                findViewById<ConstraintLayout>(R.id.clRecorder).visibility = GONE
                findViewById<VideoClipperView>(R.id.videoClipView).isAB = true
                val event = Logger2.track("play_action")
                event.put("type", "video")
                event.put("from", "video_play")
                event.put("act", "enter_AB_repeat")
                event.send()
                ConfigFileUtil.ensure(RemoteConfigManager.hostContext, "please call init method first")
                // The config value is in seconds and becomes milliseconds, so 60 gives 60000; AB
                // repeat allows at most 180000 ms.
                defaultDuration = RemoteConfigManager.getFunctionConfig("player_ui", "abrepeat").getLong("defalut_duration", 60L) * 1000
                maxDuration = 3 * 60 * 1000L
                setOnClickListener(RepeatClickListener(0, this))
                findViewById<ImageView>(R.id.ivAbRepeatClose).setOnClickListener(RepeatClickListener(1, this))
                findViewById<ImageView>(R.id.ivAbRepeatStart).setOnClickListener(RepeatClickListener(2, this))
                // refreshClipZone builds the zone and computes maxSelectable before the initial
                // range is applied below.
                refreshClipZone()
                val pos = progressSource!!.currentPosition()
                val end = pos + defaultDuration
                // The end is clamped to the video length: at position 170000 with a 60000 default
                // and a 200000 duration, the zone is 170000..200000.
                findViewById<VideoClipperView>(R.id.videoClipView).setClipZone(pos, min(end, duration))
            } else {
                findViewById<LinearLayout>(R.id.llAB).visibility = GONE
                findViewById<ConstraintLayout>(R.id.clRecorder).visibility = VISIBLE
                findViewById<VideoClipperView>(R.id.videoClipView).isAB = false
                val event = Logger2.track("play_action")
                event.put("type", "video")
                event.put("from", "video_play")
                event.put("act", "enter_recorder_${getRecorderTypeStr()}")
                event.send()
                // This runs before refreshClipZone so defaultDuration and maxDuration match the
                // checked radio button when maxSelectable is derived.
                updateOperatorSource()
                // Removes the panel-wide tap handler installed in AB mode.
                setOnClickListener(null)
                findViewById<TextView>(R.id.tvCancel).setOnClickListener(RecordClickListener(0, this))
                findViewById<TextView>(R.id.tvConfirm).setOnClickListener(RecordClickListener(1, this))
                (findViewById<RadioGroup>(R.id.rg)).background = GradientDrawable().apply {
                    cornerRadius = DimenUtils.dp(4).toFloat()
                    setStroke(DimenUtils.dp(1), ContextCompat.getColor(getContext(), R.color.player_ui_colorPrimary), DimenUtils.dpToPx(0f), DimenUtils.dpToPx(0f))
                }
                findViewById<RadioButton>(R.id.rbVideo).background = createCheckedBackground()
                findViewById<RadioButton>(R.id.rbGif).background = createCheckedBackground()
                findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener(RecorderCheckedListener(this))
                refreshClipZone()
                val pos = progressSource!!.currentPosition()
                val end = pos + defaultDuration
                findViewById<VideoClipperView>(R.id.videoClipView).setClipZone(pos, min(end, duration))
            }
            // Runs after either branch so the newly shown layout clears a display cutout.
            applyCutoutPadding()
        }
    /**
     * Total video length in ms, set from outside; every clamp below measures against it, so it
     * must be set before type.
     */
    var duration = 0L
    /**
     * Becomes the smaller of maxDuration and the video's durationTime inside refreshClipZone.
     */
    var maxSelectable = 3 * 60 * 1000L
    private var maxDuration = 3 * 60 * 1000L
    private var defaultDuration = 60 * 1000L
    /**
     * Stays -1 until the clip view first reports a range.
     */
    var startPosition = -1L
    var endPosition = -1L
    /**
     * While true, a clip callback only updates labels and skips playback and reporting. Each
     * callback clears it; exitRepeatMode and a configuration change set it again.
     */
    private var needsRefresh = true
    /**
     * Hands hideRunnable to the looper of the thread that builds the view.
     */
    private var handler: Handler? = Handler()
    @JvmField
    var rootView: View? = null
    var progressSource: ProgressSource? = null
    /**
     * Used only in AB mode: showWithFade schedules the fade-out this many ms later.
     */
    private val hideDelay: Long = 5000
    private val hideRunnable = Runnable { fadeOutTip() }

    /**
     * Both operators are created on first access, which needs mPlayerPresenter to be set already.
     */
    private val mCutVideoOperator: CutVideoOperator by lazy { CutVideoOperator(mPlayerPresenter.videoInfo.path) }
    private val mConvertGifOperator: ConvertGifOperator by lazy { ConvertGifOperator(mPlayerPresenter.videoInfo.path) }
    lateinit var mPlayerPresenter: VideoPlayerPresenter
    var recordStartCallback: ((type: Int, startPosition: Long, duration: Long) -> Unit)? = null

    // 进入 AB 复读时的来源，用于上报
    var enterFrom: String = "normal"

    init {
        // Inflates into this view with attach set to true, so every findViewById below searches
        // the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.player_ui_repeat_layout, this, true)
        findViewById<VideoClipperView>(R.id.videoClipView).setClickable(true)
        findViewById<VideoClipperView>(R.id.videoClipView).setFocusableInTouchMode(true)
        // Called whenever the clip handles move. The callback keeps the range, then lays out the
        // start and end labels under their handles.
        findViewById<VideoClipperView>(R.id.videoClipView).setVideoClipListener { start, end, _, from, changeLength ->
            this@VideoRepeatView.startPosition = start
            this@VideoRepeatView.endPosition = end
            findViewById<TextView>(R.id.tvStartTime)?.text = Logger2.formatTime(start)
            findViewById<TextView>(R.id.tvEndTime)?.text = Logger2.formatTime(end)
            // Each label is centred under its handle. The end label is then pushed right to keep a
            // gap of qb_px_5 after the start label, and if it would overflow, it is pinned to the
            // right edge and the start label is moved left. With width 1000, 100-wide labels and a
            // gap of 5, handles at 900 and 950 give labels at 795 and 900.
            val startTextViewX = findViewById<VideoClipperView>(R.id.videoClipView).startClipX - findViewById<TextView>(R.id.tvStartTime).getWidth() / 2
            val endViewX = findViewById<VideoClipperView>(R.id.videoClipView).endClipX - findViewById<TextView>(R.id.tvEndTime).getWidth() / 2
            var endTextViewX = endViewX
            if (endTextViewX < (startTextViewX + findViewById<TextView>(R.id.tvStartTime).getWidth() + resources.getDimension(R.dimen.qb_px_5))) {
                endTextViewX = startTextViewX + findViewById<TextView>(R.id.tvStartTime).getWidth() + resources.getDimension(R.dimen.qb_px_5)
            }
            if (endTextViewX + findViewById<TextView>(R.id.tvEndTime).getWidth() > getWidth()) {
                endTextViewX = getWidth() - findViewById<TextView>(R.id.tvEndTime).getWidth().toFloat()
                var startTextViewX1 = startTextViewX
                if (startTextViewX1 + findViewById<TextView>(R.id.tvStartTime).getWidth() > endTextViewX) {
                    startTextViewX1 = endTextViewX - findViewById<TextView>(R.id.tvStartTime).getWidth() - resources.getDimension(R.dimen.qb_px_5)
                }
                findViewById<TextView>(R.id.tvStartTime).setTranslationX(startTextViewX1)
                findViewById<TextView>(R.id.tvEndTime).setTranslationX(endTextViewX)
            } else {
                findViewById<TextView>(R.id.tvStartTime).setTranslationX(startTextViewX)
                findViewById<TextView>(R.id.tvEndTime).setTranslationX(endTextViewX)
            }
            if (!needsRefresh) {
                rootView?.setAlpha(1f)
                handler?.removeCallbacks(hideRunnable)
                // The selection length is rounded to whole seconds: 2600 ms becomes 3.
                val total = (Math.rint(((end - start) / 1000f).toDouble()).toFloat()).toLong()
                updateDurationText(total)
                // A from value of 0 restarts playback at the new start and loops it. Any other
                // value pauses and stops the loop.
                if (from == 0) {
                    mPlayerPresenter.play()
                    mPlayerPresenter.playerWrapper?.seekTo(start.toInt())
                    setVideoCurProgress(start)
                    updateClipZone()
                    showWithFade()
                    val event = Logger2.track(getReporterActionStr())
                    event.put("duration", total.toString())
                    // A single drag can be left unreported by setting skipNextReport; the flag is
                    // cleared here so later drags are reported again.
                    if (skipNextReport) {
                        skipNextReport = false
                    } else {
                        if (type == 1) {
                            event.put("type", getRecorderTypeStr())
                        }
                        if (changeLength) {
                            event.put("act", "drag_length")
                            event.send()
                        } else {
                            event.put("act", "drag_bar")
                            event.send()
                        }
                    }
                } else {
                    mPlayerPresenter.pausePlay()
                    VideoRepeatHelper.stopRepeat()
                }
            }
            needsRefresh = false
        }
        // Called when the user moves the playhead inside the zone. It uses the same from rule as
        // the range listener but reports the position in seconds.
        findViewById<VideoClipperView>(R.id.videoClipView).setVideoPlayIndexListener { position, _, _, _, from ->
            rootView?.setAlpha(1f)
            handler?.removeCallbacks(hideRunnable)
            if (from == 0) {
                mPlayerPresenter.play()
                mPlayerPresenter.playerWrapper?.seekTo(position.toInt())
                updateClipZone()
                showWithFade()
                val event = Logger2.track(getReporterActionStr())
                event.put("act", "drag_pos")
                event.put("duration", (position / 1000).toString())
                if (type == 1) {
                    event.put("type", getRecorderTypeStr())
                }
                event.send()
            } else {
                mPlayerPresenter.pausePlay()
                VideoRepeatHelper.stopRepeat()
            }
        }
    }

    /**
     * Any checked id other than rbVideo yields "gif", including the case where no button is
     * checked.
     */
    fun getRecorderTypeStr(): String {
        return when (findViewById<RadioGroup>(R.id.rg).getCheckedRadioButtonId()) {
            R.id.rbVideo -> "video"
            else -> "gif"
        }
    }

    private fun getReporterActionStr(): String {
        return if (type == 0) "AB_repeat" else "recorder_action"
    }

    private fun setVideoCurProgress(progress: Long) {
        findViewById<VideoClipperView>(R.id.videoClipView).setVideoCurProgress(progress)
    }

    fun setSessionTag(tag: String) {
        mPlayerPresenter = VideoPlayerPresenter.getOrCreate(tag)
    }

    /**
     * Sets the length limits for the checked output format and points its operator at the current
     * video. Video defaults to the config value (60 s if absent) with a 10 min cap; GIF defaults
     * to 3 s with a 5 s cap. When neither button is checked, the previous values stay.
     */
    fun updateOperatorSource() {
        val videoInfo = mPlayerPresenter.videoInfo
        when (findViewById<RadioGroup>(R.id.rg).getCheckedRadioButtonId()) {
            R.id.rbVideo -> {
                ConfigFileUtil.ensure(RemoteConfigManager.hostContext, "please call init method first")
                defaultDuration = RemoteConfigManager.getFunctionConfig("player_ui", "abrepeat").getLong("default_capture_video_duration", 60) * 1000
                maxDuration = 10 * 60 * 1000L
                mCutVideoOperator.sourcePath = videoInfo.path
            }
            R.id.rbGif -> {
                ConfigFileUtil.ensure(RemoteConfigManager.hostContext, "please call init method first")
                defaultDuration = RemoteConfigManager.getFunctionConfig("player_ui", "abrepeat").getLong("default_gif_duration", 3) * 1000
                maxDuration = 5 * 1000L
                mConvertGifOperator.sourcePath = videoInfo.path
            }
        }
    }

    /**
     * Only AB mode auto-hides. Any pending fade is cancelled first, so each call restarts the 5 s
     * countdown.
     */
    fun showWithFade() {
        if (type == 0) {
            handler?.removeCallbacks(hideRunnable)
            handler?.postDelayed(hideRunnable, hideDelay)
        }
        rootView?.animate()
            ?.alpha(1f) // 透明度到 1
            ?.setDuration(300)
            ?.start()
    }

    /**
     * Animates the panel to transparent over 300 ms; FadeOutEndListener receives this view when
     * the animation ends.
     */
    fun fadeOutTip() {
        rootView?.animate()
            ?.alpha(0f) // 透明度到 0
            ?.setDuration(300)
            ?.setListener(FadeOutEndListener(this))
            ?.start()
    }

    /**
     * A zero endDuration means the clip view holds no range yet, so the range is derived from the
     * current position plus defaultDuration. The start is kept at least 1000 ms and the end at
     * least 500 ms before the video's end: with duration 60000, a start of 59500 becomes 59000 and
     * an end of 59800 becomes 59500. The result goes to the presenter and to VideoRepeatHelper,
     * whose callbacks move the strip's cursor and seek the player.
     */
    fun updateClipZone() {
        var start = findViewById<VideoClipperView>(R.id.videoClipView).endDuration
        val end: Long
        if (start == 0L) {
            start = progressSource!!.currentPosition()
            end = min(start + defaultDuration, duration)
        } else {
            start = findViewById<VideoClipperView>(R.id.videoClipView).startDuration
            end = findViewById<VideoClipperView>(R.id.videoClipView).endDuration
        }
        var fitStart = start
        var fitEnd = end
        if (duration - fitStart < 1000) {
            fitStart = duration - 1000
        }
        if (duration - fitEnd < 500) {
            fitEnd = duration - 500
        }
        mPlayerPresenter.abRepeatStart = fitStart
        mPlayerPresenter.abRepeatEnd = fitEnd
        VideoRepeatHelper.startRepeat(fitStart, fitEnd, object : VideoRepeatHelper.RepeatCallback {
            override fun updatePosition(pos: Long) {
                setVideoCurProgress(pos)
            }

            override fun seekTo(pos: Long) {
                mPlayerPresenter.seekTo(pos.toInt())
            }

            override fun getCurrentPosition(): Long {
                // Reports 0 when no player wrapper exists.
                return mPlayerPresenter.playerWrapper?.currentPosition?.toLong() ?: 0
            }
        })
    }

    /**
     * Midpoint between the recorder layout's bottom and the clip strip's top in screen
     * coordinates, lifted by 25 dp and by half the status bar height.
     */
    val textureViewVerticalOffset: Int
        get() {
            val recorderRect = Rect()
            findViewById<ConstraintLayout>(R.id.clRecorder).getGlobalVisibleRect(recorderRect)
            val clipRect = Rect()
            findViewById<VideoClipperView>(R.id.videoClipView).getGlobalVisibleRect(clipRect)
            return (recorderRect.bottom + clipRect.top) / 2 - DimenUtils.dp(25) - Logger2.getStatusBarHeight(getContext()) / 2
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A hidden panel ignores the change. A visible one arms needsRefresh so the clip callback
        // produced by the re-layout does not restart playback or send a report.
        if (getVisibility() == View.VISIBLE) {
            needsRefresh = true
            post(LayoutRefreshTask(this))
        }
    }

    // 为 true 时跳过下一次拖动区间的上报
    var skipNextReport: Boolean = false

    /**
     * Shows the panel and rebuilds and starts the zone. With maxDuration 180000 and a 90000 ms
     * video, maxSelectable is 90000.
     */
    fun refreshClipZone() {
        val videoInfo = mPlayerPresenter.videoInfo
        val playTime = videoInfo.durationTime
        maxSelectable = if (maxDuration < playTime) maxDuration else playTime
        setVisibility(View.VISIBLE)
        initClipZone()
        updateClipZone()
        showWithFade()
        // This local shadows the field, so this.duration below refers to the video length.
        val duration = defaultDuration
        val start = if (progressSource != null) {
            progressSource!!.currentPosition()
        } else {
            0L
        }
        val end = start + duration
        // When the default range runs past the end, only the remainder is shown: at duration
        // 100000, start 70000 and default 60000, the label reads 30 s.
        updateDurationText((if (end > this.duration) this.duration - start else duration) / 1000)
    }

    /**
     * Only on API 28 and later, and only when a cutout is reported, both sub-layouts get the safe
     * insets as padding; otherwise their padding is left as is.
     */
    fun applyCutoutPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val activity = Logger2.findActivity(getContext())
            if (activity != null) {
                val window = activity.getWindow()
                val decorView = window.getDecorView()
                val insets: WindowInsets? = decorView.getRootWindowInsets()
                if (insets != null) {
                    val cutout = insets.displayCutout
                    if (cutout != null) {
                        findViewById<LinearLayout>(R.id.llAB)
                            .setPadding(
                                cutout.safeInsetLeft, cutout.safeInsetTop,
                                cutout.safeInsetRight, cutout.safeInsetBottom
                            )
                        findViewById<ConstraintLayout>(R.id.clRecorder)
                            .setPadding(
                                cutout.safeInsetLeft, cutout.safeInsetTop,
                                cutout.safeInsetRight, cutout.safeInsetBottom
                            )
                    }
                }
            }
        }
    }

    private fun initClipZone() {
        val videoInfo = mPlayerPresenter.videoInfo
        val path = videoInfo.path
        // The builder gives the clip view the video path and this panel for building its strip.
        findViewById<VideoClipperView>(R.id.videoClipView).buildClipZone(VideoRepeatViewClipBuilder(path, this))
    }

    /**
     * Each call returns a new StateListDrawable, so each radio button gets its own: a
     * primary-colour ripple when checked and transparent otherwise.
     */
    fun createCheckedBackground(): Drawable {
        // Checked 状态
        val ripple =
            DrawableFactory.createRippleDrawable(DimenUtils.dp(2), ContextCompat.getColor(getContext(), R.color.player_ui_colorPrimary))
        return StateListDrawable().apply {
            addState(intArrayOf(DimenUtils.STATE_CHECKED), ripple)
            // Unchecked 状态
            addState(intArrayOf(-DimenUtils.STATE_CHECKED), ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * A flag of 0 resumes playback; 1 leaves playback alone and, for mode 1 sources, skips
     * restoring the recording and scale state; 2 installs the selected range as an AB loop on the
     * controller.
     */
    fun exitRepeatMode(flag: Int = 0) {
        setVisibility(GONE)
        handler?.removeCallbacks(hideRunnable)
        // A failure while releasing the frame extractor is printed and does not stop the rest of
        // the exit.
        try {
            mPlayerPresenter.playerWrapper?.playerManager?.let { manager ->
                manager.frameExtractor?.let {
                    it.release()
                    manager.frameExtractor = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        progressSource?.let {
            // Mode 1 sources get their subtitle layout back; the controller's own state is
            // restored only when flag is not 1.
            if (it.mode == 1) {
                it.owner.setSubtitleLayoutVisible(true)
                if (flag != 1) {
                    val owner = it.owner
                    owner.isRecording = false
                    owner.updateScaleMode()
                    it.owner.host?.setTranslation(0f, 0f)
                    it.owner.showWithDefaultTimeout()
                }
            } else {
                it.owner.showWithDefaultTimeout()
            }
            it.owner.contentLayout.setVisibility(View.VISIBLE)
            it.owner.isRepeatActive = false
        }
        if (flag == 0) {
            mPlayerPresenter.startPlay()
        } else if (flag == 2) {
            // The loop takes the panel's settled zone too, the range the presenter's seekTo keeps to
            updateClipZone()
            val presenter = mPlayerPresenter
            var start = findViewById<VideoClipperView>(R.id.videoClipView).startDuration
            // This uses the same clamps as updateClipZone, so the seek bar's markers match the
            // loop the presenter enforces.
            if (duration - start < 1000) {
                start = duration - 1000
            }
            var end = findViewById<VideoClipperView>(R.id.videoClipView).endDuration
            if (duration - end < 500) {
                end = duration - 500
            }
            val from = enterFrom
            presenter.isAbRepeatActive = true
            presenter.abRepeatStart = start
            presenter.abRepeatEnd = end
            val playerView =
                presenter.playerView
            if (playerView != null) {
                // The cast requires the presenter's playerView to be a PlayerControllerView.
                val controller = playerView as PlayerControllerView
                val event = Logger2.track("AB_repeat")
                event.put("act", "enter")
                event.put("from", from)
                event.send()
                // This puts the seek bar into AB mode and turns the left tip into a close button
                // and a reselect action.
                controller.seekBar.enterABRepeatMode(start.toInt(), end.toInt())
                controller.showLeftTip()
                controller.leftTipLayout.findViewById<View>(R.id.ivCloseLeftTip)
                    .setOnClickListener { v -> controller.onNormalClick(v) }
                controller.leftTipText.setText(R.string.video_tip_ab_repeating)
                controller.leftActionText.setText(R.string.video_reselect)
                controller.leftActionText.setOnClickListener { v -> controller.onReselectRepeat(v) }
                controller.leftTipLayout.setVisibility(View.VISIBLE)
                controller.isNewVideo = true
            }
        }
        val event = Logger2.track("play_action")
        event.put("type", "video")
        event.put("from", "video_play")
        if (type == 0) {
            event.put("act", "exit_AB_repeat")
            event.send()
        } else {
            event.put(
                "act", "exit_recorder_${
                    when (findViewById<RadioGroup>(R.id.rg).getCheckedRadioButtonId()) {
                        R.id.rbVideo -> "video"
                        else -> "gif"
                    }
                }"
            )
            event.send()
        }
        // Resets the report source and re-arms needsRefresh so the next entry starts fresh.
        enterFrom = "normal"
        needsRefresh = true
    }

    /**
     * The value is clamped to between 1 and the mode's maximum in seconds, then split into minutes
     * and seconds. For example, 75 shows "1 min 15 s", 0 shows "1 s", and 8 in GIF mode shows "5
     * s".
     */
    private fun updateDurationText(duration: Long) {
        var dur = duration
        if (dur <= 0) {
            dur = 1
        } else if (dur > maxDuration / 1000) {
            dur = maxDuration / 1000
        }
        val s = dur % 60
        val m = dur / 60
        findViewById<TextView>(R.id.tvSelectDuration).text = if (m == 0L) "$s s" else "$m min $s s"
    }

    /** What the clip view needs for its frame strip: the video file and this view (its session). */
    class VideoRepeatViewClipBuilder(val filePath: String, val repeatView: VideoRepeatView) : VideoClipperView.VideoClipperBuilder()

    /**
     * This supplies the playhead position used to seed clip zones and the controller that
     * exitRepeatMode restores.
     */
    interface ProgressSource {
        // 为 1 时退出后恢复字幕布局
        val mode: Int
        /**
         * The controller whose tips, content layout and repeat flags are reset on exit.
         */
        val owner: PlayerControllerView

        /**
         * Current playback position in ms; it is compared directly with duration.
         */
        fun currentPosition(): Long
    }
}
