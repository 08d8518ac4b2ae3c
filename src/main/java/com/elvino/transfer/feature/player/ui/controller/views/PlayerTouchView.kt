/*
 * Turns touches on a player surface into player commands: taps and double taps go through a
 * GestureDetector, two-finger spacing changes drive the zoom scale, and one-finger drags become
 * brightness, volume or seek adjustments. onTouchEvent passes each event first to the detector,
 * then to the pinch block, then to the slide block, and the first stage that consumes the event
 * ends the call. State carries across events through the mode flags isAdjustingBrightness,
 * isAdjustingVolume and isSeeking, the down and last coordinates, and the per-mille progress
 * fields. A mode is picked only while none is active, and ACTION_UP or ACTION_CANCEL clears the
 * modes. setSessionTag, mOnControllerListener and mIControllerTouchCallBack must be set before
 * touches arrive, because the handler reads them through lateinit or !!.
 */
package com.elvino.transfer.feature.player.ui.controller.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout

import com.player.ui.R

import app.activation.state.Logger2
import app.common.util.getScreenHeight
import app.common.util.getScreenWidth
import kotlin.math.roundToInt
import app.player.control.PlayerControls
import app.player.controller.VideoPlayerPresenter
import app.player.subtitle.BrightnessUtils
import app.player.subtitle.VolumeUtils
import player.core.controller.ControllerHost

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * 滑动view 控制音量 播放 进度和亮度
 */
class PlayerTouchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Video length in ms, captured as a float when a seek drag starts and used for all seek
     * arithmetic in that drag.
     */
    private var duration: Float = 0.0f
    /**
     * Playback position in ms when the finger went down. It is rebuilt from the per-mille
     * progress, so it is rounded down to a thousandth of the duration. The forward seek cap and
     * the offset passed to updateProgress are both measured from it.
     */
    private var touchStartPosition = 0L
    /**
     * Last position sent through updateProgress; a new seek value is reported only if it moves the
     * same way as the finger relative to this.
     */
    private var lastSeekPosition = 0L
    /**
     * Finger count kept by this class's own tracking of DOWN, POINTER_DOWN and POINTER_UP, not
     * read from the event; two or more enables pinch zoom.
     */
    private var pointerCount: Int = 0
    /**
     * Finger spacing in px at the last applied zoom step, 0 when no pinch has happened; while it
     * is nonzero, single-finger slides stay blocked until the gesture ends.
     */
    private var lastSpacing: Float = 0.0f
    var videoType : Int = 0
    var closeGesture: Boolean = false
    /**
     * Set by a handled double tap and cleared on each ACTION_DOWN, so it only reflects the current
     * gesture.
     */
    var doubleClick: Boolean = false

    // 缩放范围与判定双指缩放的最小间距变化
    private val minZoom = 0.25f
    private val maxZoom = 6f
    /**
     * Change in spacing, in px, that a move must exceed before the zoom is recomputed; this
     * filters out jitter.
     */
    private var scaleSlop = 2

    lateinit var mPlayerPresenter: VideoPlayerPresenter


    /**
     * Written together with lastChangeActionTime when a double tap, pinch, brightness drag or
     * volume drag happens.
     */
    var lastAction: String? = null //上次滑动事件
    var lastChangeActionTime: Long? = null  // 再次切换不同手势操作的间隔时间

    //播放控制面板触发点回调。
    var mIControllerTouchCallBack: PlayerControls? = null
    var mOnControllerListener : ControllerHost?= null

    //双击和单击事件逻辑处理
    var gestureListener: GestureDetector.SimpleOnGestureListener =
        object : GestureDetector.SimpleOnGestureListener() {

            // 双击
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // closeGesture and screenLock both consume the double tap without acting on it.
                if (closeGesture) {
                    return true
                }
                if (!screenLock) {
                    doubleClick = true
                    // Splits the width into thirds. With a width of 1080 the bound is 360: a tap
                    // at x 200 lands in the left zone, a tap at 800 (at least 720) lands in the
                    // right zone, and anything between lands in the centre.
                    val screenWidthFifth =  getScreenWidth(context) / 3
                    val tapX = e.x
                    if (tapX <= screenWidthFifth) {
                        // The left zone rewinds in left-to-right layouts and fast-forwards in
                        // right-to-left ones; the right zone is the mirror of this.
                        if(Logger2.isRtl(context)){
                            mIControllerTouchCallBack?.onDoubleTapFastForward()
                            recordAction(this@PlayerTouchView,"action_fast_forward")
                        }else{
                            mIControllerTouchCallBack?.onDoubleTapRewind()
                            recordAction(this@PlayerTouchView,"action_rewind")
                        }
                    } else if (tapX >= screenWidthFifth * 2) {
                        if(Logger2.isRtl(context)){
                            mIControllerTouchCallBack?.onDoubleTapRewind()
                            recordAction(this@PlayerTouchView,"action_rewind")
                        }else {
                            mIControllerTouchCallBack?.onDoubleTapFastForward()
                            recordAction(this@PlayerTouchView,"action_fast_forward")
                        }
                    } else {
                        mIControllerTouchCallBack?.toggleFullscreen()
                        recordAction(this@PlayerTouchView,"action_doube_center")
                    }
                }
                return true
            }

            // 按下
            override fun onDown(e: MotionEvent): Boolean {
                // Any touch down reschedules hiding of the controls. Returning false leaves the
                // down event unconsumed, so the slide logic still records it.
                mIControllerTouchCallBack?.postHideControls()
                return false
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (closeGesture) {
                    return true
                }
                // canClick only suppresses the controls toggle on a confirmed single tap; double
                // taps and slides ignore it.
                if (!canClick) {
                    return true
                }
                mIControllerTouchCallBack?.toggleControls()

                return true
            }
        }


    /**
     * Tap timeouts are posted on the main looper, so onSingleTapConfirmed fires there once the
     * double-tap window expires.
     */
    var mGestureDetector = GestureDetector(
        context, gestureListener, Handler(
            Looper.getMainLooper()
        )
    )

    private var lastX = 0f//最后一次X轴坐标
    private var lastY = 0f//最后一次Y轴坐标
    private var downX = 0f//刚触摸时X轴的位置
    private var downY = 0f//刚触摸时Y轴的位置

    // 是否锁屏
    var screenLock = false
    private var isAdjustingVolume = false //是否正在调节声音
    private var isSeeking = false//是否滑动进度
    private var isAdjustingBrightness = false//是否正在调节屏幕亮度

    /**
     * Volume position on the VolumeUtils percent scale. Vertical drags add to it, and
     * VolumeUtils.clampPercent clamps it on every move.
     */
    private var volumeProgress = 0f
    /**
     * Seek position in per-mille of duration, 0..1000; the position is millis = duration *
     * seekProgress / 1000.
     */
    private var seekProgress = 0f
    /**
     * Brightness position in per-mille, 0..1000, mapped onto
     * 0..BrightnessUtils.getMaxBrightness().
     */
    private var brightnessProgress = 0f
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Last brightness sent to showBrightness; a new value is shown only if it moves in the
     * finger's direction from this.
     */
    private var lastBrightness = 0
    /**
     * Minimum move in px along either axis, read from the touch_seek_distance dimension, before a
     * drag picks a mode.
     */
    private var touchSeekDistance = context.resources.getDimensionPixelSize(R.dimen.touch_seek_distance)

    /**
     * Current zoom. Pinch handling keeps it within minZoom..maxZoom, and setSessionTag seeds it
     * from the presenter.
     */
    var zoomScale: Float = 1f // 放大倍数
    var canClick =  true

    /**
     * Limit in ms (120 s) on how far one seek drag can move forward from touchStartPosition. It
     * also sets the drag scale for videos longer than this.
     */
    var MAX_TIME = 120 * 1000f

    init {
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
    }

    /**
     * This must run before the first touch event, because mPlayerPresenter is lateinit and
     * onTouchEvent reads it. Pinch zoom starts from the presenter's videoScale.
     */
    fun setSessionTag(tag: String) {
       mPlayerPresenter = VideoPlayerPresenter.getOrCreate(tag)
        zoomScale = mPlayerPresenter.videoScale
    }

    /**
     * Read fresh from the presenter on each access; it is used only to seed brightness when a
     * brightness drag starts.
     */
    private val currBrightness: Int
        get() = mPlayerPresenter.getScreenBrightness()

    //获取播发时长
    private val videoDuration: Long
        get() = mOnControllerListener!!.getDuration().toLong()

    //获取当前播放时间
    private val videoCurrentPos: Long
        get() =  mOnControllerListener!!.getCurrentPosition().toLong()

    //获取当前播放进度（千分比），时长未知时为 -1
    private val videoProgress: Int
        get() {
            // Example: a duration of 200000 ms and a position of 50000 ms give 250. Both getters
            // dereference mOnControllerListener with !!, so it must be set before any slide event.
            val duration : Long = mOnControllerListener!!.getDuration().toLong()
            return if (duration > 0) {
                ((videoCurrentPos * 1000) / duration).toInt()
            } else {
                -1
            }
        }


    /**
     * Reports one seek step. startPosition is the offset from where the touch began: a touch start
     * of 50000 and a position of 80000 give 30000. Moving lastX here makes the next delta start
     * from this reported point.
     */
    fun notifySeekProgress(x: Float, position: Long) {
        lastX = x
        mIControllerTouchCallBack?.updateProgress(
            duration= duration.toInt(),
            currentPosition = position,
            startPosition = position - touchStartPosition
        )
        lastSeekPosition = position
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // doubleClick is reset before the detector runs, so it ends up true only if this gesture
        // turns out to be a double tap.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            doubleClick = false
        }
        // The detector returns true on the second down of a double tap, because onDoubleTap
        // returns true, and that event then skips the pinch and slide handling. Ordinary downs
        // return false from onDown and fall through.
        if (mGestureDetector.onTouchEvent(event)) {
            return true
        }
        if (!mPlayerPresenter.isYoutubeVideo) {
            // 单指和多指解除绑定
            if (!screenLock ) {
                // 根据事件的数据类型来判断有几根手指触屏
                // 如果有滑动操作，屏蔽双指缩放逻辑。
                var multiTouchLock = false
                // Pointer counting and pinch handling run only while no slide mode is active, so
                // once a slide has started, extra fingers are ignored.
                if (!isAdjustingBrightness && !isAdjustingVolume && !isSeeking) {
                    when (event!!.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_POINTER_DOWN -> pointerCount++
                        MotionEvent.ACTION_POINTER_UP -> pointerCount--
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // A nonzero spacing means a pinch happened in this gesture. It is
                            // recorded and unmute is called before the pinch state is reset.
                            if (lastSpacing != 0f) {
                                lastAction = "action_geszoom"
                                lastChangeActionTime = System.currentTimeMillis()
                                mIControllerTouchCallBack?.unmute()
                            }
                            pointerCount = 0
                            lastSpacing = 0f
                        }
                        MotionEvent.ACTION_DOWN -> {
                            // A new gesture starts at one finger; POINTER_DOWN and POINTER_UP
                            // adjust the count from here.
                            pointerCount = 1
                        }
                        MotionEvent.ACTION_UP -> pointerCount--
                        MotionEvent.ACTION_MOVE -> {
                            if (pointerCount >= 2) {
                                // Spacing is the straight-line distance between the first two
                                // pointers.
                                val spacing: Float = if (event.pointerCount <= 1) 0f else {
                                    val x = event.getX(0) - event.getX(1)
                                    val y = event.getY(0) - event.getY(1)
                                    sqrt(y * y + x * x)
                                }
                                // The first move past the slop only stores lastSpacing; later
                                // moves scale relative to it.
                                if (abs(spacing - lastSpacing) > scaleSlop) {
                                    if (lastSpacing > 0) {
                                        val actualSpacing = spacing / lastSpacing
                                        // The change in the spacing ratio is added to the current
                                        // zoom. Spacing 220 over a lastSpacing of 200 gives 1.1,
                                        // so a zoom of 1.0 becomes 1.1, which is then clamped to
                                        // 0.25..6.
                                        val scale = actualSpacing - 1 + zoomScale
                                        zoomScale = when {
                                            scale < minZoom -> {
                                                minZoom
                                            }
                                            scale > maxZoom -> {
                                                maxZoom
                                            }
                                            else -> {
                                                scale
                                            }
                                        }
                                        mIControllerTouchCallBack?.setVideoScale(zoomScale)
                                    }
                                    // lastSpacing moves only when the slop is exceeded, so small
                                    // changes add up until they pass it.
                                    lastSpacing = spacing
                                }
                                //只要进入双指缩放事件，即刻返回，屏蔽单指滑动事件。
                            }
                        }
                        else -> {
                        }
                    }
                    // Stays true while two fingers are down or once a pinch has happened, so the
                    // rest of the gesture is consumed here. ACTION_UP and ACTION_CANCEL reset both
                    // values, letting that event continue past this block.
                    multiTouchLock = pointerCount >= 2 || lastSpacing != 0f
                }

                if (multiTouchLock) {
                    return true
                }
            }
        }

        // Slide gestures are handled only when the callback reports the video as encrypted.
        if (!mIControllerTouchCallBack!!.isEncrypted()) {
            return true
        }
        // 关闭手势时不处理滑动操作
        if (closeGesture) {
            // Returning false on ACTION_DOWN tells Android this view does not want the rest of the
            // gesture.
            return false
        }
        // Both values are refreshed on each event. screenWidth takes getScreenHeight and
        // screenHeight takes getScreenWidth; below, screenWidth scales vertical drags and bands,
        // and screenHeight scales horizontal ones.
        screenWidth = getScreenHeight(context)
        screenHeight = getScreenWidth(context)
        when (event!!.action) {
            //记录触摸时刻的位置
            MotionEvent.ACTION_DOWN -> run {
                lastX = event.x
                lastY = event.y
                downX = event.x
                downY = event.y
                // Rebuilt from per-mille progress: a duration of 200000 and a progress of 250 give
                // 50000. This needs mOnControllerListener to be set.
                touchStartPosition = (videoDuration.toFloat() * videoProgress / 1000).toLong()

            }
            MotionEvent.ACTION_MOVE -> if (!screenLock ) {
                val x = event.x
                val y = event.y
                val newX = x - lastX
                val newY = y - lastY
                val deltaX = abs(newX)
                val deltaY = abs(newY)
                // 亮度调节
                if (isAdjustingBrightness) {
                    // Ignores drags that began in the top or bottom twelfth of screenWidth. With a
                    // screenWidth of 2400, only downY from 200 to 2200 passes.
                    if (downY < screenWidth / 12 || downY > 11 * (screenWidth / 12)) {
                        return false
                    }

                    // Per-mille of screenWidth moved: 120 px of 2400 gives 50. A downward move
                    // (newY > 0) subtracts it.
                    var movePercent = 1000 * deltaY / screenWidth
                    // 向上移动，increase 变大，反之就小。
                    if (newY > 0) {
                        movePercent *= -1
                    }
                    brightnessProgress += movePercent
                    // Example: a brightnessProgress of 500 with a max of 255 gives 127.
                    var brightness = (brightnessProgress * BrightnessUtils.getMaxBrightness() / 1000).toInt()
                    // When the value falls outside the range, lastY advances so the next delta
                    // starts from this point.
                    if (brightness < 0 || brightness > BrightnessUtils.getMaxBrightness()) {
                        lastY = event.y
                    }
                    if (brightnessProgress < 0) {
                        brightnessProgress = 0f
                        brightness = 0
                    }
                    if (brightnessProgress > 1000) {
                        brightness = BrightnessUtils.getMaxBrightness()
                        brightnessProgress = 1000f
                    }
                    when{
                        // A value is shown only if it moves in the finger's direction compared
                        // with lastBrightness. Otherwise lastY stays put, so the next delta is
                        // still measured from the last shown point.
                        newY > 0 ->{
                            if (brightness <= lastBrightness) {
                                lastY = event.y
                                lastBrightness = brightness
                                mIControllerTouchCallBack?.showBrightness(
                                    brightness, (brightnessProgress / 10).toInt()
                                )
                            }

                        }

                        else ->{
                            if (brightness >= lastBrightness) {
                                lastY = event.y
                                lastBrightness = brightness
                                mIControllerTouchCallBack?.showBrightness(
                                    brightness, (brightnessProgress / 10).toInt()
                                )
                            }
                        }
                    }
                }
                //调节音量
                if (isAdjustingVolume) {
                    // 进入调节模式后，仍然判断手指在屏幕下方的变化，避免误触控
                    if (downY < screenWidth / 12 || downY > 11 * (screenWidth / 12)) {
                        return false
                    }
                    // Uses the same per-mille of screenWidth as brightness, added to the
                    // percent-scaled volumeProgress.
                    var movePercent = 1000 * deltaY / screenWidth.toFloat()
                    // 向上移动，increase 变大，反之就小。
                    if (newY > 0) {
                        movePercent *= -1
                    }
                    volumeProgress += movePercent


                    if (volumeProgress < 0 || volumeProgress > 2000) {
                        lastY = event.y
                    }
                    // 在java中的数学运算符，当运算元为NaN时，返回结果为NaN
                    if (volumeProgress.isNaN()) {
                        // roundToInt throws on NaN, so a NaN progress is logged and reset to 0
                        // before rounding.
                        Logger2.error(
                            "PlayerTouchView",
                            "downSoundProgress.isNaN() is true p = $movePercent" +
                                    " VolumeUtils.maxVolume = ${VolumeUtils.maxVolume}" +
                                    " VolumeUtils.exceedMaxVolume = ${VolumeUtils.maxVolume * 2}",
                            IllegalArgumentException("Cannot round NaN value.")
                        )
                        volumeProgress =
                            0f
                    }
                    var percentage = volumeProgress.roundToInt()
                    // The result is written back so the accumulated value never drifts outside the
                    // VolumeUtils clamp.
                    percentage = VolumeUtils.clampPercent(percentage)
                    volumeProgress = percentage.toFloat()
                    if (newY > 0) {
                        // The volume is applied only if the new percent moves in the finger's
                        // direction relative to the current system volume. The stream volume is
                        // set for the presenter's fromTag before the level is shown.
                        if (percentage <= VolumeUtils.volumeToPercent(
                                VolumeUtils.currentVolume
                            )
                        ) {
                            lastY = event.y
                            val volume = volumeProgress.toInt()
                            val streamVolume = VolumeUtils.percentToVolume(volume)
                            VolumeUtils.setVolume(streamVolume, mPlayerPresenter.fromTag)
                            mIControllerTouchCallBack?.showVolumeLevel(
                                volumeProgress
                            )
                        }
                    } else {
                        if (percentage >= VolumeUtils.volumeToPercent(
                                VolumeUtils.currentVolume
                            )
                        ) {
                            lastY = event.y
                            val volume = volumeProgress.toInt()
                            val streamVolume = VolumeUtils.percentToVolume(volume)
                            VolumeUtils.setVolume(streamVolume, mPlayerPresenter.fromTag)

                            mIControllerTouchCallBack?.showVolumeLevel(
                                volumeProgress
                            )
                        }
                    }
                }
                // 进度调节
                if (isSeeking) {
                    // 判断是否是进度触控事件
                    if (downX > screenHeight / 12 * 11) {
                        // Drags that began in the right twelfth of screenHeight are not treated as
                        // seeks; with a screenHeight of 2400, that means x > 2200.
                        return false
                    }

                    // Without the cap, a swipe across the whole screenHeight covers the full
                    // duration.
                    var movePercent = 1000 * deltaX / screenHeight.toFloat()

                    // For videos longer than MAX_TIME, a swipe over 90% of screenHeight covers 120
                    // s. With a duration of 600000, a screenHeight of 2000 and a deltaX of 1800,
                    // the result is 1000 * 0.2 = 200 per-mille, which is 120000 ms.
                    if(duration > MAX_TIME){
                        // 实际超过 MAX_TIME 则滑动进度按屏幕 90% 的宽度折算
                        movePercent = MAX_TIME / duration * (1000 * deltaX / (screenHeight * 0.9f))
                    }

                    // In right-to-left layouts a rightward drag moves backward and a leftward drag
                    // moves forward.
                    if (newX > 0) {
                        if(Logger2.isRtl(context)){
                            seekProgress -= movePercent
                        }else{
                            seekProgress += movePercent
                        }
                    } else {
                        if(Logger2.isRtl(context)){
                            seekProgress += movePercent
                        }else{
                            seekProgress -= movePercent
                        }
                    }

                    var millis =  (duration * seekProgress / 1000).toLong()

                    // The cap applies only to forward distance from touchStartPosition.
                    // seekProgress is recomputed so that later moves continue from the capped
                    // point.
                    if(millis - touchStartPosition > MAX_TIME){
                        millis = MAX_TIME.toLong() + touchStartPosition
                        seekProgress = millis * 1000 / duration
                    }

                    // At either end lastX advances, and the position is then clamped to
                    // 0..duration with a progress of 0 or 1000.
                    if (millis <= 0 || millis >= duration) {
                        lastX = x
                    }

                    if (millis <= 0) {
                        seekProgress = 0f
                        millis = 0
                    }
                    if (millis >= duration) {
                        seekProgress = 1000f
                        millis = duration.toLong()
                    }

                    when{
                        // A position is reported only when it moves in the drag direction relative
                        // to lastSeekPosition, mirrored for right-to-left layouts. Otherwise lastX
                        // stays, so the next delta is still measured from the last reported x.
                        newX > 0 ->{
                            if(Logger2.isRtl(context)){
                                if(millis <= lastSeekPosition){
                                    notifySeekProgress(x, millis)
                                }

                            }else{
                                if (millis >= lastSeekPosition) {
                                    notifySeekProgress(x, millis)
                                }
                            }

                        }
                        else ->{
                            if(Logger2.isRtl(context)){
                               if(millis >= lastSeekPosition){
                                    notifySeekProgress(x, millis)
                               }
                            }else{
                                if (millis <= lastSeekPosition) {
                                    notifySeekProgress(x, millis)
                                }
                            }
                        }
                    }

                }

                // 判断开始哪种滑动调节
                if (!isAdjustingBrightness && !isAdjustingVolume && !isSeeking) {
                    // A mode is chosen only once the move from the down point reaches
                    // touchSeekDistance. The handlers above have already run for this event, so
                    // adjustment starts on the next move.
                    if ((deltaY >= touchSeekDistance || deltaX >= touchSeekDistance) && !screenLock) {
                        // Ties between the two axes count as vertical.
                        if (deltaY >= deltaX) {
                            //确定是上下滑动
                            if (downY < screenWidth / 12 || downY > 11 * (screenWidth / 12)) {
                                return false
                            }


                            // The side is decided by comparing lastX with half of screenHeight.
                            // Brightness takes the left half in left-to-right layouts and the
                            // right half in right-to-left ones; the other half controls volume.
                            if(Logger2.isRtl(context)){
                                if (lastX > screenHeight / 2) {
                                    isAdjustingBrightness = true
                                    lastAction = "action_bri"
                                    lastChangeActionTime = System.currentTimeMillis()

                                    // Example: a current brightness of 128 with a max of 255 gives
                                    // a progress of about 501 and a shown percent of 50.
                                    lastBrightness = currBrightness
                                    // Current brightness is mapped onto 0..1000. showBrightness receives
                                    // the percent (divided by 10).
                                    brightnessProgress =
                                        (lastBrightness * 1000 / BrightnessUtils.getMaxBrightness()).toFloat()
                                    mIControllerTouchCallBack?.showBrightness(
                                        lastBrightness, (brightnessProgress / 10).toInt()
                                    )
                                } else {
                                    isAdjustingVolume = true
                                    lastAction = "action_vol"
                                    lastChangeActionTime = System.currentTimeMillis()
                                    val currentVolume = VolumeUtils.currentVolume
                                    // Volume drags start from the current system volume expressed
                                    // as a percent, so the first step is relative to it.
                                    volumeProgress = VolumeUtils.volumeToPercent(currentVolume).toFloat()
                                    mIControllerTouchCallBack?.showVolumeLevel(volumeProgress)
                                }
                            }else{
                                if (lastX <= screenHeight / 2) {
                                    isAdjustingBrightness = true
                                    lastAction = "action_bri"
                                    lastChangeActionTime = System.currentTimeMillis()

                                    lastBrightness = currBrightness
                                    brightnessProgress =
                                        (lastBrightness * 1000 / BrightnessUtils.getMaxBrightness()).toFloat()
                                    mIControllerTouchCallBack?.showBrightness(
                                        lastBrightness, (brightnessProgress / 10).toInt()
                                    )
                                } else {
                                    isAdjustingVolume = true
                                    lastAction = "action_vol"
                                    lastChangeActionTime = System.currentTimeMillis()
                                    val currentVolume = VolumeUtils.currentVolume
                                    volumeProgress = VolumeUtils.volumeToPercent(currentVolume).toFloat()
                                    mIControllerTouchCallBack?.showVolumeLevel(volumeProgress)
                                }
                            }

                        } else if (videoProgress != -1) {
                            //确定是左右滑动，直播等类型不可滑动进度
                            if (videoType != 3 && videoType != 2) {
                                if (downX > screenHeight / 12 * 11) {
                                    return false
                                }
                                isSeeking = true
                                seekProgress = videoProgress.toFloat()
                                // Duration is captured here and used for every seek step until the
                                // next seek starts.
                                duration = videoDuration.toFloat()

                                mIControllerTouchCallBack?.updateProgress(
                                    duration= duration.toInt(),
                                    currentPosition = videoCurrentPos,
                                    startPosition = touchStartPosition
                                )
                                lastSeekPosition = videoCurrentPos
                            }
                        }
                        // pause is called whenever the threshold is crossed and no early return
                        // happened, even if no mode was entered, for example a horizontal drag on
                        // videoType 3.
                        mIControllerTouchCallBack?.pause()

                        // Resetting the reference point makes the first adjustment measure from
                        // where the mode was chosen.
                        lastX = x
                        lastY = y
                    }
                }
                // Controls are hidden on every move while a mode is active.
                if (isAdjustingBrightness || isAdjustingVolume || isSeeking) {
                        mIControllerTouchCallBack?.hideControls()
                }

            }
        }
        // Compares the raw action, so a second finger's pointer-up does not end the modes.
        val actionMask = event.action
        // ACTION_UP and ACTION_CANCEL clear the modes.
        if (actionMask == MotionEvent.ACTION_UP || actionMask == MotionEvent.ACTION_CANCEL) {

            if (isSeeking) {
                // Ending a seek calls mute and shows the controls again.
                mIControllerTouchCallBack?.mute()

                mIControllerTouchCallBack?.showControls()
            }
            // Called before the flags are cleared, so it receives the modes that were active in
            // this gesture.
            mIControllerTouchCallBack?.setControlsVisibility(isSeeking,isAdjustingVolume,isAdjustingBrightness)
            isAdjustingBrightness = false
            isAdjustingVolume = false
            isSeeking = false

        }
        return true
    }

    /**
     * Static helper the gesture listener uses to stamp a view's lastAction and
     * lastChangeActionTime.
     */
    companion object {
        // 记录最近一次手势操作及其时间
        fun recordAction(view: PlayerTouchView, action: String) {
            view.lastAction = action
            view.lastChangeActionTime = System.currentTimeMillis()
        }
    }

}
