/*
 * Shows an overlay panel that cuts a time range of the current video into a clip or converts it to
 * a GIF, shows progress, and then offers playback or a looping preview plus a row of share
 * targets. setSessionTag must run first, because nearly every path, including the lazy operators,
 * reads the shared VideoPlayerPresenter. setDataResizeTextureView then starts one operator with
 * this view as its ProgressListener. onProgress and onResult post their view changes to the main
 * thread: success runs the cached success runnable, and failure hides the panel. hide cancels the
 * active operator, removes posted runnables and resets the panel.
 */
package com.elvino.transfer.feature.player.ui.controller.views

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import app.activation.state.Logger2
import com.media.kit.feature.player.common.PathResolver
import app.media.player.apollo.FileShareUtils
import app.media.core.common.player.ui.ffmpeg.ConvertGifOperator
import app.media.core.common.player.ui.ffmpeg.CutVideoOperator
import app.player.callback.ProgressListener
import app.player.controller.VideoPlayerPresenter
import app.player.surface.SurfaceHost
import com.player.ui.R
import com.elvino.transfer.feature.player.base.widget.SmoothProgressBar
import com.elvino.transfer.feature.player.ui.ui.adapter.ShareAppAdapter

/**
 * Handles both the settings screen and the result screen of the recorder in one inflated layout,
 * and switches between them by changing view visibility.
 */
class VideoRecorderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ProgressListener {

    /**
     * TYPE_CUT_VIDEO and TYPE_CONVERT_GIF are the values accepted as the type argument of
     * setDataResizeTextureView. Any other value still starts no operator, because no when branch
     * matches it.
     */
    companion object {
        const val TAG = "VideoRecorderView"
        const val TYPE_CUT_VIDEO = 0
        const val TYPE_CONVERT_GIF = 1
    }

    /**
     * Runs at the end of every hide, so the host hears about each dismissal whether it came from a
     * button, a back press or a failed operation.
     */
    var onHideCallback: (() -> Unit)? = null

    /**
     * Reads mPlayerPresenter.videoInfo.path only on first access, so setSessionTag must have run
     * by then. The operator keeps the path of the video loaded at that moment.
     */
    private val mCutVideoOperatorLazy = lazy {
        CutVideoOperator(
            mPlayerPresenter.videoInfo.path
        )
    }
    /**
     * Keeping the Lazy in its own field lets hide call isInitialized and cancel only an operator
     * that really exists, without creating one just to cancel it.
     */
    private val mCutVideoOperator: CutVideoOperator by mCutVideoOperatorLazy
    private val mConvertGifOperatorLazy = lazy {
        ConvertGifOperator(
            mPlayerPresenter.videoInfo.path
        )
    }
    private val mConvertGifOperator: ConvertGifOperator by mConvertGifOperatorLazy
    /**
     * Is lateinit, so any click, hide or setDataResizeTextureView call made before setSessionTag
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mPlayerPresenter: VideoPlayerPresenter

    private var mIsSuccess = false
    /**
     * Is set by onResult even when the operation fails. Share clicks act only while it is
     * non-null.
     */
    private var mSuccessFilePath: String? = null
    /**
     * Is built once by initSuccessTaskIfNeed and then reused. It reads mType when it runs, so one
     * instance serves both clip and GIF results.
     */
    private var mSuccessRunnable: Runnable? = null
    private var mPauseRunnable: Runnable? = null
    /**
     * -1 means no range has been set, and setDataResizeTextureView returns early in that case.
     */
    private var mStartTime = -1L
    private var mEndTime = -1L
    private var mType = TYPE_CUT_VIDEO
    /**
     * Records when the current operation started. onResult uses it to hold the success screen
     * until one second has passed.
     */
    private var mOperatorStartTime = -1L


    private var mShareAppList: MutableList<ApplicationInfo>? = null


    private var mSurfaceView: SurfaceHost? = null
    /**
     * Is sent as the "type" field of every recorder_action marker, and is kept in step with mType
     * by setDataResizeTextureView.
     */
    private var mTypeReporterStr = "video"


    init {
        LayoutInflater.from(context).inflate(R.layout.player_layout_recorder, this, true)

        // Confirm becomes visible only on the success screen, so this marker's "from" value is
        // always "started".
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            Logger2.createMarker("recorder_action")
                .put("act", "confirm")
                .put("type", mTypeReporterStr)
                .put("from", "started")
                .send()
            hide()
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            Logger2.createMarker("recorder_action")
                .put("act", "cancel")
                .put("type", mTypeReporterStr)
                .put("from", "started")
                .send()
            hide()
        }
    }


    /**
     * Returns null when the package is not installed or when the lookup throws for any other
     * reason, because every exception is swallowed here.
     */
    private fun getApplicationInfoByPkgName(
        pm: PackageManager, pkg: String
    ): ApplicationInfo? {
        var info: ApplicationInfo? = null
        try {
            info = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
        } catch (e: Exception) {
        }
        return info
    }

    /**
     * Adds up to four installed apps from fixed package names, in that order, and then always
     * appends one placeholder entry. The list therefore has between one and five items.
     */
    private fun initShareAppList() {
        mShareAppList = mutableListOf()
        val pm = context.packageManager
        val whatsApp = getApplicationInfoByPkgName(pm, "com.whatsapp")
        val facebook = getApplicationInfoByPkgName(pm, "com.facebook.katana")
        val instagram = getApplicationInfoByPkgName(pm, "com.instagram.android")
        val shareChat = getApplicationInfoByPkgName(pm, "in.mohalla.sharechat")

        whatsApp?.run {
            mShareAppList?.add(this)
        }
        facebook?.run {
            mShareAppList?.add(this)
        }
        instagram?.run {
            mShareAppList?.add(this)
        }
        shareChat?.run {
            mShareAppList?.add(this)
        }

        // The placeholder has a null packageName, so a click on it is logged as "more" and
        // shareFile receives null as the target package.
        val appInfo = ApplicationInfo()
        appInfo.flags = -1
        mShareAppList?.add(appInfo)

        findViewById<RecyclerView>(R.id.rvShare).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val shareAdapter = ShareAppAdapter(mShareAppList ?: mutableListOf())
            // Looks up the clicked item by position in mShareAppList, which is the same list given
            // to the adapter. A click does nothing until a result path exists.
            shareAdapter.setOnItemClickListener { adapter, view, position ->
                val appInfo = mShareAppList?.get(position)
                mSuccessFilePath?.run {
                    Logger2.createMarker("recorder_action")
                        .put("type", mTypeReporterStr)
                        .put("act", "share")
                        .put("item_name", appInfo?.packageName ?: "more")
                        .send()
                    FileShareUtils.shareFile(
                        context,
                        this,
                        PathResolver.resolve(context),
                        "",
                        appInfo?.packageName
                    )
                }
            }
            adapter = shareAdapter
        }
    }

    /**
     * Builds the success runnable lazily and only once. Its share list is also built only on the
     * first success, so later successes reuse the same adapter and the same app entries.
     */
    private fun initSuccessTaskIfNeed() {
        if (mSuccessRunnable != null) {
            return
        }

        mSuccessRunnable = Runnable {
            findViewById<RecyclerView>(R.id.rvShare).run {
                visibility = View.VISIBLE
                if (mShareAppList == null) {
                    initShareAppList()
                }
            }
            findViewById<SmoothProgressBar>(R.id.progressBar).run {
                visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvTip).run {
                text = context.getString(R.string.video_tip_recorder_success)
            }
            when (mType) {
                // The GIF result is shown on an opaque black background, which hide later resets
                // to transparent.
                TYPE_CONVERT_GIF -> {
                    setBackgroundColor(Color.BLACK)
                    findViewById<ImageView>(R.id.ivGif).visibility =
                        View.VISIBLE
                    Glide.with(context)
                        .asGif()
                        .load(mSuccessFilePath)
                        .into(object :
                            ImageViewTarget<GifDrawable>(findViewById<ImageView>(R.id.ivGif)) {
                            override fun setResource(resource: GifDrawable?) {
                                if (resource != null) {
                                    Logger2.debug(TAG, "load_gif_success")
                                    Logger2.createMarker("recorder_action")
                                        .put("act", "load_gif_succ")
                                        .send()
                                    view.setImageDrawable(resource)
                                    // Loops the decoded GIF forever and restarts it from the first
                                    // frame, so the preview always begins at the start of the
                                    // clip.
                                    resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                                    resource.startFromFirstFrame()
                                }
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                Logger2.debug(TAG, "load_gif_fail")
                                Logger2.createMarker("recorder_action")
                                    .put("act", "load_gif_fail")
                                    .send()
                            }
                        })
                }
                TYPE_CUT_VIDEO -> {
                    findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivGif).visibility = View.GONE
                    // The listener is attached only once, so repeated successes do not stack
                    // listeners on the play button.
                    if (!findViewById<ImageView>(R.id.ivPlay).hasOnClickListeners()) {
                        findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
                            Logger2.debug(TAG, "click_play")
                            Logger2.createMarker("recorder_action")
                                .put("act", "click_play")
                                .send()
                            mPlayerPresenter.release()
                            if (mPauseRunnable == null) {
                                mPauseRunnable = Runnable {
                                    findViewById<ImageView>(R.id.ivPlay).visibility =
                                        View.VISIBLE
                                    mPlayerPresenter.seekTo(mStartTime.toInt())
                                    mPlayerPresenter.play()
                                }
                            }
                            // Shows the play button again after the clip's length has passed. For
                            // example, a range of 2000 to 7000 ms posts the runnable for 5000 ms,
                            // after which it seeks to 2000 and plays. Later clicks reuse the same
                            // runnable.
                            postDelayed(mPauseRunnable, mEndTime - mStartTime)
                            findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
                        }
                    }
                }
            }
            findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        refreshSurfaceViewLocation(mSurfaceView)
    }

    /**
     * Applies only when the surface is a TextureView and this panel is visible. It waits for the
     * next layout pass so that the container's bounds are final.
     */
    private fun refreshSurfaceViewLocation(surfaceView: SurfaceHost?) {
        if (surfaceView is TextureView && visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.playerContainer).viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Moves the surface to the container's on-screen top edge and gives it the
                        // container's visible width and height. The listener then removes itself,
                        // so each call adjusts the surface only once.
                        with(Rect()) {
                            findViewById<FrameLayout>(R.id.playerContainer)?.getGlobalVisibleRect(
                                this
                            )
                            surfaceView.y = top.toFloat()
                            surfaceView.layoutParams.width = width()
                            surfaceView.layoutParams.height = height()
                            surfaceView.requestLayout()
                        }
                        findViewById<FrameLayout>(R.id.playerContainer).viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                    }
                })
        }
    }

    /**
     * Also resets the buttons to the in-progress state. It returns before starting any work when
     * either time is -1 or the presenter has no video info, and in that case mSurfaceView and
     * mOperatorStartTime keep their old values.
     */
    fun setDataResizeTextureView(
        type: Int,
        startTime: Long,
        endTime: Long,
        surfaceView: SurfaceHost?
    ) {
        // A clickable view consumes touch events, so the open panel stops touches from reaching
        // the views beneath it. hide turns this off again.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        mType = type
        mTypeReporterStr = if (type == TYPE_CUT_VIDEO) "video" else "gif"
        Logger2.debug(TAG, "show $mTypeReporterStr")
        mStartTime = startTime
        mEndTime = endTime

        findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvConfirm).visibility = View.GONE
        findViewById<ImageView>(R.id.ivGif).visibility = View.GONE
        if (mStartTime == -1L || mEndTime == -1L || mPlayerPresenter.videoInfo == null) {
            return
        }
        mOperatorStartTime = System.currentTimeMillis()
        mSurfaceView = surfaceView
        refreshSurfaceViewLocation(surfaceView)

        Logger2.createMarker("recorder_action")
            .put("act", "start")
            .put("type", mTypeReporterStr)
            .send()
        when (type) {
            TYPE_CUT_VIDEO -> {
                mCutVideoOperator.startTimeMs = mStartTime
                mCutVideoOperator.endTimeMs = mEndTime
                // The progress bar appears only when start returns true. Otherwise the panel stays
                // in place with Cancel visible.
                if (mCutVideoOperator.start(this)) {
                    findViewById<SmoothProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                }
            }
            TYPE_CONVERT_GIF -> {
                mConvertGifOperator.startTimeMs = mStartTime
                mConvertGifOperator.endTimeMs = mEndTime
                mConvertGifOperator.videoInfo = mPlayerPresenter.videoInfo
                if (mConvertGifOperator.start(this)) {
                    findViewById<SmoothProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Casts the Float total to an Int, which drops any fraction, before passing it to the progress
     * bar.
     */
    override fun onProgress(total: Float, current: Long) {
        post {
            findViewById<SmoothProgressBar>(R.id.progressBar).setSmoothProgress(total.toInt())
            val tip = if (mType == TYPE_CUT_VIDEO) "video" else "gif"
            findViewById<TextView>(R.id.tvTip).text = String.format(
                context.getString(R.string.video_tip_recorder_progress),
                tip
            )
        }
    }

    override fun onResult(isSuccess: Boolean, successFilePath: String) {
        mSuccessFilePath = successFilePath
        Logger2.debug(TAG, "isSuccess $isSuccess successFilePath:$successFilePath")
        mIsSuccess = isSuccess
        val marker = Logger2.createMarker("recorder_action")
        when (isSuccess) {
            true -> {
                marker.put("act", "success")
                // Show the success state no sooner than one second after the operation started
                val current = System.currentTimeMillis()
                // For example, a result that arrives 300 ms after the start is delayed by 700 ms,
                // while one that arrives after 1500 ms is shown at once.
                val delay = if (current - mOperatorStartTime > 1000) {
                    0L
                } else {
                    1000 - (current - mOperatorStartTime)
                }
                initSuccessTaskIfNeed()
                postDelayed(mSuccessRunnable, delay)
            }
            false -> {
                marker.put("act", "fail")
                // The result comes on the operator's thread; the panel's views change on the main one
                post { hide() }
            }
        }
        marker.put("type", mTypeReporterStr)
            .send()
    }

    /**
     * Replaces the presenter for later calls. The lazy operators, once created, keep the path they
     * read from the earlier presenter.
     */
    fun setSessionTag(tag: String) {
        mPlayerPresenter = VideoPlayerPresenter.getOrCreate(tag)
    }

    /**
     * Only the operator for the current mType is cancelled, and only if it has already been
     * created.
     */
    fun hide() {
        // Leaves the presenter's "cut" AB-repeat before anything else is torn down.
        mPlayerPresenter.exitAbRepeat("cut")
        Logger2.debug(TAG, "hide")
        when (mType) {
            TYPE_CUT_VIDEO -> if (mCutVideoOperatorLazy.isInitialized()) mCutVideoOperator.cancel()
            TYPE_CONVERT_GIF -> if (mConvertGifOperatorLazy.isInitialized()) mConvertGifOperator.cancel()
        }
        visibility = View.GONE
        mPlayerPresenter.release()
        isClickable = false
        isFocusable = false
        isFocusableInTouchMode = false
        onHideCallback?.invoke()
        setBackgroundColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
        // Removes both pending runnables, so a delayed success screen or a clip replay cannot
        // reappear after the panel is gone. Passing null here is harmless.
        removeCallbacks(mPauseRunnable)
        removeCallbacks(mSuccessRunnable)
        findViewById<RecyclerView>(R.id.rvShare).visibility = View.GONE
        mIsSuccess = false
    }

    /**
     * Logs the back action with the current type and then dismisses the panel exactly as the
     * buttons do.
     */
    fun onBackPressed() {
        Logger2.createMarker("recorder_action")
            .put("act", "back")
            .put("type", mTypeReporterStr)
            .send()
        hide()
    }
}
