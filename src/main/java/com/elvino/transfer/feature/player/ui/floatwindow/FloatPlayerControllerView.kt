/*
 * Draws and runs the controls of a floating video window: play/pause, mute, close, zoom, full
 * screen and seek buttons over a thin black border, plus a subtitle area. The float window's base
 * class asks for each button's bounds and calls the perform methods, which pass each action on to
 * controllerCallback, while position, duration and the current subtitle come from the attached
 * ControllerHost. The shared isActive flag sets whether the controls are shown; setActive animates
 * them in or out, and a runnable posted through ThreadUtils hides them 3000 ms after attach or
 * after a play/pause or zoom click. Subtitles are loaded through SubtitleManager, optionally
 * translated by TranslateController, and their text size is scaled to the window's width on every
 * resize.
 */
package com.elvino.transfer.feature.player.ui.floatwindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.player.ui.R
import com.elvino.transfer.feature.player.base.widget.TipImageView
import com.elvino.transfer.feature.player.ui.floatwindow.interfaces.BaseFloatControllerView
import com.elvino.transfer.feature.player.ui.model.SubtitleCustomization

import player.core.controller.ControllerHost
import player.core.subtitle.Subtitle
import player.core.subtitle.SubtitleCue
import player.core.subtitle.SubtitleEntity
import kotlinx.coroutines.launch
import app.common.util.createDefaultScope
import app.common.util.getIntPref
import app.common.util.prefs
import app.common.util.ThreadUtils
import app.activation.state.Logger2 as Logger
import app.player.config.PlayerVideoInfo
import app.player.control.PlayerCallback
import app.player.controller.VideoPlayerPresenter
import app.player.subtitle2.SubtitleManager
import app.player.subtitle2.SubtitlePlaybackSource
import player.subtitle.translate.TranslateController

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers

@SuppressLint("ViewConstructor")
class FloatPlayerControllerView(context: Context, tag: String) :
    BaseFloatControllerView(context), PlayerCallback, SubtitlePlaybackSource {

    /**
     * Implemented by the float window's owner; each perform method below calls one of these only
     * when a callback is set, and does nothing otherwise.
     */
    interface ControllerCallback {
        fun onCloseClick()

        fun onZoomClick()

        fun onFullScreenClick()

        fun onFastBackward()

        fun onPlayOrPauseClick()

        fun onFastForward()

        fun onDoubleTap()

        fun onVolumeClick()
    }

    /**
     * Source of playback position, duration, playback state and the untranslated subtitle; destroy
     * sets it to null, after which those getters fall back to 0, false or null.
     */
    private var mOnControllerListener: ControllerHost? = null

    /**
     * Starts true, so showing the controls leaves the play/pause button hidden until
     * setLoadingStatus(false) is called.
     */
    private var mIsLoading: Boolean = true

    var controllerCallback: ControllerCallback? = null

    /**
     * Starts true, so the controls are visible when the window first appears, until the hide
     * runnable posted in onAttachedToWindow runs.
     */
    private var isActive = true

    private var mPlayerPresenter: VideoPlayerPresenter = VideoPlayerPresenter.getOrCreate(tag)

    /**
     * Created on first use, which is after construction, so onSubtitleEntityListener below has
     * already been set by then; the helper gets only a weak reference to it, and this view's field
     * is what keeps it alive.
     */
    private val subtitleTranslateHelper: TranslateController by lazy {
        val helper = TranslateController(context, tag)
        helper.listenerRef = WeakReference(onSubtitleEntityListener)
        helper
    }

    private val onSubtitleEntityListener = object : TranslateController.SubtitleListener {
        // Called by the helper once a translated entity is ready; it replaces the shown subtitle
        // and rescales its text like addTimedTextSource does.
        override fun onSubtitleReady(subtitleEntity: SubtitleEntity) {
            SubtitleManager.showSubtitle(mPlayerPresenter.sessionTag, subtitleEntity, context, this@FloatPlayerControllerView, findViewById<LinearLayout>(R.id.subtitleLayout))
            updateSubtitleTextsize()
        }
    }

    companion object {
        /**
         * Length in milliseconds of every show and hide animation in refreshActiveStatus.
         */
        const val DURATION_ANIM = 300L
    }

    /**
     * One shared instance, so removeActiveRunnable can cancel exactly the hide that
     * postActiveRunnable queued.
     */
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            setActive(false)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_float_controller, this)
        val clRoot = findViewById<ConstraintLayout>(R.id.clRoot)
        // Half a dp converted to pixels; if the result is 0, no stroke is set and the background
        // stays plain transparent.
        val borderWidth = Logger.dpToPx(context, 0.5f)
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.TRANSPARENT)
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        if (borderWidth != 0) {
            gradientDrawable.setStroke(borderWidth, Color.BLACK)
        }
        clRoot.background = gradientDrawable

        // A play/pause tap restarts the 3000 ms hide countdown; removing first keeps a second
        // queued hide from cutting the new countdown short.
        findViewById<ImageView>(R.id.ivPlayOrPause).setOnClickListener {
            controllerCallback?.onPlayOrPauseClick()
            removeActiveRunnable()
            postActiveRunnable()
        }
    }

    /**
     * Seeds the translate helper with the first non-null subtitle while it holds no entity yet;
     * only a SubtitleEntity is kept as that entity, but onSubtitleAdded is called for any subtitle
     * type.
     */
    private fun checkTranslateSubtitleEntity(cc: Subtitle?) {
        val subtitleEntity = subtitleTranslateHelper.subtitleEntity
        if (cc != null && subtitleEntity == null) {
            if (cc is SubtitleEntity) {
                subtitleTranslateHelper.subtitleEntity = cc
            }
            subtitleTranslateHelper.onSubtitleAdded(cc)
        }
    }

    /**
     * Bounds are taken from left, top, right and bottom, so they are relative to this view's
     * parent and not to the screen.
     */
    private fun getViewRect(view: View): Rect {
        return Rect(view.left, view.top, view.right, view.bottom)
    }

    /**
     * Reapplies the subtitle file SubtitleManager has for this session, with the video's stored
     * offset; with no file found (null or empty) nothing happens.
     */
    fun initSubtitle() {
        val mCurrentCC = SubtitleManager.findSubtitleFile(mPlayerPresenter.sessionTag)
        if (!TextUtils.isEmpty(mCurrentCC)) {
            mPlayerPresenter.setSubtitle(mCurrentCC, mPlayerPresenter.videoInfo.subtitleOffset)
        }
    }

    /**
     * Runs through post from setActive, so it reads whichever state is set by the time it runs.
     */
    private fun refreshActiveStatus() {
        if (isActive()) {
            if (!mIsLoading) {
                findViewById<ImageView>(R.id.ivPlayOrPause).visibility = View.VISIBLE
            }
            findViewById<View>(R.id.bg).animate().alpha(1f).setDuration(DURATION_ANIM).start()
            // Clearing the listener matters because a ViewPropertyAnimator keeps its listener
            // across animations; without it, the hide listener below would set the button to GONE
            // at the end of this show animation.
            findViewById<ImageView>(R.id.ivPlayOrPause).animate().alpha(1f).setDuration(DURATION_ANIM).setListener(null).start()
            findViewById<TipImageView>(R.id.ivMute).animate().translationY(0f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivClose).animate().translationY(0f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivFullScreen).animate().translationY(0f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivZoom).animate().translationY(0f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivBackward).animate().alpha(1f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivForward).animate().alpha(1f).setDuration(DURATION_ANIM).start()
        } else {
            // Hiding fades the centre buttons, slides the top buttons (mute, close) up and the
            // bottom ones (full screen, zoom) down, each by its own height, and sets play/pause to
            // GONE only after its fade ends.
            findViewById<ImageView>(R.id.ivPlayOrPause).animate().alpha(0f).setDuration(DURATION_ANIM).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageView>(R.id.ivPlayOrPause).visibility = View.GONE
                }
            }).start()

            findViewById<View>(R.id.bg).animate().alpha(0f).setDuration(DURATION_ANIM).start()
            findViewById<TipImageView>(R.id.ivMute).animate().translationY(-findViewById<TipImageView>(R.id.ivMute).height.toFloat()).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivClose).animate().translationY(-findViewById<ImageView>(R.id.ivClose).height.toFloat()).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivFullScreen).animate().translationY(findViewById<ImageView>(R.id.ivFullScreen).height.toFloat()).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivZoom).animate().translationY(findViewById<ImageView>(R.id.ivZoom).height.toFloat()).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivBackward).animate().alpha(0f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivForward).animate().alpha(0f).setDuration(DURATION_ANIM).start()
        }
    }

    /**
     * Picks the subtitle size and colour, then scales the size to the window.
     */
    private fun updateSubtitleTextsize() {
        // Window width over screen width, times 0.8: a 540 px window on a 1080 px screen gives 0.5
        // × 0.8 = 0.4, so a size of 20 becomes (20 × 0.4).toInt() = 8.
        val radio = width.toFloat() / Logger.getScreenWidth(context) * 0.8f
        val sessionTag = mPlayerPresenter.sessionTag
        val presenter = VideoPlayerPresenter.getOrCreate(sessionTag)
        val customization = SubtitleCustomization(20, Color.WHITE)
        // One customization for all videos unless the user turned it off
        val isCustomizationAll = if (!TextUtils.isEmpty("key_is_subtitle_customization_all")) {
            // Missing prefs count as the shared setting being on.
            prefs?.getBoolean("key_is_subtitle_customization_all", true) ?: true
        } else {
            true
        }
        if (isCustomizationAll) {
            // The shared preferences override the defaults of 20 and white.
            customization.textSize = getIntPref("key_subtitle_text_size", customization.textSize)
            customization.color = getIntPref("key_subtitle_text_color", customization.color)
        } else {
            val playerVideoInfo = presenter.videoInfo
            val subtitleTextSize = playerVideoInfo.subtitleTextSize
            // A per-video value of 0 means none was stored, so the default is kept.
            if (subtitleTextSize != 0) {
                customization.textSize = subtitleTextSize
            }
            val subtitleColor = playerVideoInfo.subtitleColor
            if (subtitleColor != 0) {
                customization.color = subtitleColor
            }
        }

        customization.textSize = (customization.textSize * radio).toInt()
        // Nothing is restyled until SubtitleManager has a subtitle view; the subtitle text view is
        // looked up by ID inside its container and restyled only if found.
        val subtitleView = SubtitleManager.controller
        if (subtitleView != null) {
            subtitleView.customization = customization
            val container = subtitleView.container
            if (container != null) {
                val textView = container.findViewById<TextView>(com.google.android.exoplayer.ext.feature.R.id.player_ui_subtitle)
                if (textView != null) {
                    subtitleView.applyTextStyle(textView)
                }
            }
        }
    }

    /**
     * Logs an analytics event each time, seeds the translate helper, shows the subtitle in
     * subtitleLayout and sizes its text.
     */
    override fun addTimedTextSource(cc: Subtitle?) {
        Logger.createEvent("play_action").put("type", "video").put("from", "float_play").put("act", "show_sub").send()
        checkTranslateSubtitleEntity(cc)
        SubtitleManager.showSubtitle(mPlayerPresenter.sessionTag, cc, context, this, findViewById<LinearLayout>(R.id.subtitleLayout))
        updateSubtitleTextsize()
    }

    /**
     * Reading subtitleTranslateHelper here creates the helper if it was never used, so that its
     * loading dialog can be dismissed and it can be marked inactive.
     */
    override fun destroy() {
        mOnControllerListener = null
        SubtitleManager.release()
        val mLoadingDialog = subtitleTranslateHelper.loadingDialog
        if (mLoadingDialog != null && mLoadingDialog.isShowing) {
            mLoadingDialog.dismiss()
        }
        subtitleTranslateHelper.isActive = false
    }

    override fun getCC(): Subtitle? {
        // A translated subtitle takes precedence over the host's original one.
        return subtitleTranslateHelper.translatedEntity ?: mOnControllerListener?.getCC()
    }

    override fun getCloseTouchRect(): Rect {
        return getViewRect(findViewById(R.id.ivClose))
    }

    override fun getControllerId(): Int {
        return -1
    }

    override fun getCurrPosition(): Long {
        // Returns 0 when no host is set.
        return if (mOnControllerListener != null) mOnControllerListener!!.getCurrentPosition().toLong() else 0
    }

    override fun getDuration(): Long {
        return if (mOnControllerListener != null) mOnControllerListener!!.getDuration().toLong() else 0
    }

    override fun getFastBackwardRect(): Rect {
        return getViewRect(findViewById(R.id.ivBackward))
    }

    override fun getFastForwardRect(): Rect {
        return getViewRect(findViewById(R.id.ivForward))
    }

    override fun getFullScreenTouchRect(): Rect {
        return getViewRect(findViewById(R.id.ivFullScreen))
    }

    override fun getMuteRect(): Rect {
        return getViewRect(findViewById(R.id.ivMute))
    }

    override fun getView(): View? {
        return null
    }

    override fun getZoomTouchRect(): Rect {
        return getViewRect(findViewById(R.id.ivZoom))
    }

    override fun initController() {
        // Loads the subtitle off the main thread, since finding the subtitle file can be slow;
        // renderedFirstFrame calls the same method on its caller's thread.
        createDefaultScope().launch(Dispatchers.IO) {
            initSubtitle()
        }
    }

    override fun initState() {
    }

    override fun initView() {
    }

    override fun isActive(): Boolean {
        return isActive
    }

    override fun isInPlaybackState(): Boolean {
        return mOnControllerListener?.isInPlaybackState() ?: false
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts the auto-hide countdown as soon as the window is shown; detaching cancels it so
        // no hide runs against a removed view.
        postActiveRunnable()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeActiveRunnable()
    }

    /**
     * While the window is being resized the controls are hidden and subtitles removed from layout;
     * any other drag state shows the subtitles again but leaves the controls hidden.
     */
    override fun onDragSize(dragType: BaseFloatControllerView.DragState) {
        if (dragType == BaseFloatControllerView.DragState.DRAGING) {
            if (isActive()) {
                setActive(false)
            }
            if (findViewById<LinearLayout>(R.id.subtitleLayout).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.subtitleLayout).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.subtitleLayout).visibility = View.VISIBLE
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps subtitle text proportional to the new width.
        updateSubtitleTextsize()
    }

    override fun onSubtitleCues(cueList: List<SubtitleCue>?) {
        val sessionTag = mPlayerPresenter.sessionTag
        val subtitleLayout = findViewById<LinearLayout>(R.id.subtitleLayout)
        // Sends cues straight to SubtitleManager for this session's layout; a null list is passed
        // through unchanged.
        SubtitleManager.showSubtitleText(sessionTag, cueList, subtitleLayout, true)
    }

    override fun pauseState() {
        SubtitleManager.pause()
    }

    override fun performCloseClick() {
        if (controllerCallback != null) {
            controllerCallback!!.onCloseClick()
        }
    }

    override fun performDoubleTap() {
        if (controllerCallback != null) {
            controllerCallback!!.onDoubleTap()
        }
    }

    override fun performFastBackward() {
        if (controllerCallback != null) {
            controllerCallback!!.onFastBackward()
        }
    }

    override fun performFastForward() {
        if (controllerCallback != null) {
            controllerCallback!!.onFastForward()
        }
    }

    override fun performFullScreenClick() {
        if (controllerCallback != null) {
            controllerCallback!!.onFullScreenClick()
        }
    }

    override fun performVolumeClick() {
        if (controllerCallback != null) {
            controllerCallback!!.onVolumeClick()
        }
    }

    /**
     * Unlike the other perform methods, a zoom also restarts the hide countdown, keeping the
     * controls up after a resize.
     */
    override fun performZoomClick() {
        if (controllerCallback != null) {
            controllerCallback!!.onZoomClick()
        }
        removeActiveRunnable()
        postActiveRunnable()
    }

    override fun playErrorState() {
    }

    override fun playingState() {
        val subtitleView = SubtitleManager.controller
        if (subtitleView != null) {
            subtitleView.resume()
        }
    }

    override fun postActiveRunnable() {
        // Hides the controls after 3000 ms; callers remove any pending hide first so only one is
        // queued.
        ThreadUtils.postDelayed(2, runnable, 3000L)
    }

    override fun prepareState() {
    }

    override fun preparedStatus() {
    }

    override fun reset() {
    }

    override fun removeActiveRunnable() {
        ThreadUtils.removeCallbacks(runnable)
    }

    override fun renderedFirstFrame() {
        // Reapplies the subtitle once video output starts, in case initController ran before a
        // subtitle was available.
        initSubtitle()
    }

    override fun replayState() {
    }

    /**
     * The flag changes at once, but the animations are posted to this view's queue, so a call from
     * the hide runnable or another thread animates on the UI thread.
     */
    override fun setActive(active: Boolean) {
        isActive = active
        post(Runnable { this.refreshActiveStatus() })
    }

    override fun setControllerListener(controllerListener: ControllerHost?) {
        this.mOnControllerListener = controllerListener
    }

    /**
     * Shows the spinner or the play/pause button, never both; mIsLoading also gates the button in
     * refreshActiveStatus.
     */
    fun setLoadingStatus(active: Boolean) {
        this.mIsLoading = active
        if (active) {
            findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivPlayOrPause).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivPlayOrPause).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        }
    }

    fun setMuteStatus(mute: Boolean) {
        findViewById<TipImageView>(R.id.ivMute).setImageResource(if (mute) R.drawable.video_ic_float_mute else R.drawable.video_ic_float_unmute)
    }

    fun setPlayStatus(play: Boolean) {
        findViewById<ImageView>(R.id.ivPlayOrPause).setImageResource(if (play) R.drawable.video_ic_float_pause else R.drawable.video_ic_float_play)
    }

    /**
     * Unlike setLoadingStatus, this changes only the button and leaves the spinner and mIsLoading
     * as they are.
     */
    fun setPlayStatusVisiable(visiable: Boolean) {
        findViewById<ImageView>(R.id.ivPlayOrPause).visibility = if (visiable) View.VISIBLE else View.GONE
    }

    fun setZoomStatus(zoomOut: Boolean) {
        findViewById<ImageView>(R.id.ivZoom).setImageResource(if (zoomOut) R.drawable.video_ic_float_zoom_out else R.drawable.video_ic_float_zoom_in)
    }

    override fun setControllerCallback(callback: player.core.controller.ControllerCallback?) {
    }

    override fun showVideoSwitchView(videoInfo: PlayerVideoInfo?, index: Int) {
    }

    override fun onBitrate(totalBytes: Long) {
    }

    override fun onBufferingUpdate(percent: Int) {
    }

    override fun onMediaInfoBufferingEnd() {
    }

    override fun onMediaInfoBufferingStart() {
    }

    override fun completeState() {
    }

    override fun onDisplay(title: String?, totalTime: Long, report: String?) {
    }

    /**
     * Used by a tap on the window; this does not restart the hide countdown.
     */
    override fun toggleActive() {
        setActive(!isActive())
    }

    // The float window's controls show while it is active; it has no seek bar and is never full
    // screen, and it leaves size, prepare and release to the float window itself.
    override fun isShowing(): Boolean = isActive()

    override fun isSeeking(): Boolean = false

    override fun isFullScreenMode(): Boolean = false

    override fun handleConfigChange(): Boolean = false

    override fun onSizeChanged2(width: Int, height: Int) {
    }

    override fun onPrepared() {
    }

    override fun onRelease() {
    }
}
