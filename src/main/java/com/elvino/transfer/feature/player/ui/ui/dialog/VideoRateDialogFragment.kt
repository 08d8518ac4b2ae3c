/*
 * Shows a dialog menu that lists playback rates in a RecyclerView and hands the user's choice to a
 * VideoController. initView builds that controller over the rateRecycle view and mList, fills a
 * VideoRateAdapter from the single VideoController.RATES list, and routes rate picks to
 * controller.onRateSelected. It also gives the controller the MoreController and a click listener
 * that closes the dialog. notifyData, notifyList and setIsCanSpeed do nothing until initView has
 * created the controller. setMoreController only takes effect if it is called before initView,
 * because the value is copied once.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.player.control.model.MediaInfo2
import app.player.control.view.MoreController
import app.player.control.view.VideoController
import app.player.guide.GuideStepNavigation
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseMenuDialogFragment
import com.elvino.transfer.feature.player.base.widget.VideoCatchLinearLayout
import com.elvino.transfer.feature.player.ui.controller.views.VideoRateAdapter

class VideoRateDialogFragment(var mContext: Context?, var mList: List<MediaInfo2>?, private val sessionTag: String) :
    BaseMenuDialogFragment() {

    /**
     * Gives the framework a no-argument constructor for recreating the fragment; with a null
     * context, initView closes the dialog at once.
     */
    constructor() : this(null, null, "")

    var videoController: VideoController? = null

    var mMoreController: MoreController? = null

    // 获取布局id
    @LayoutRes
    override fun getLayoutId(): Int = R.layout.layout_video_rate

    /**
     * Rotation 0 or 180 is the display's natural orientation, so the panel fills the width there;
     * at 90 or 270 it only wraps its content.
     */
    override fun getWidth(): Int {
            val windowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val displayRotation = display.rotation

            return if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

    /**
     * The reverse of getWidth: in the natural orientation the panel wraps its height, and when
     * rotated it fills the full height as a side panel.
     */
    override fun getHeight(): Int {
            val windowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val displayRotation = display.rotation

            return if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

    /**
     * 创建View
     */
    override fun initView(savedInstanceState: Bundle?) {

        // dismissAllowingStateLoss does not throw if the instance state has already been saved.
        if (mContext == null) {
            dismissAllowingStateLoss()
            return
        }

        val controller = VideoController(view!!.findViewById(R.id.rateRecycle), mList)
        videoController = controller
        val context = mContext
        // The adapter is attached only when the controller found its RecyclerView; otherwise
        // rateAdapter stays null.
        if (context != null && controller.recyclerView != null) {
            controller.rateAdapter = VideoRateAdapter(VideoController.RATES)
            controller.recyclerView!!.layoutManager = VideoCatchLinearLayout(context)
            controller.recyclerView!!.adapter = controller.rateAdapter
            controller.rateAdapter!!.setOnVideoFileListener(controller::onRateSelected)
        }
        // This copies the MoreController once, so a later setMoreController call does not reach
        // this controller.
        videoController?.moreController = mMoreController
        videoController?.clickListener = View.OnClickListener { dismiss() }

        updateOrientation()

        // post waits until the RecyclerView has been laid out, so the guide is given a flParent
        // that has already been measured.
        view!!.findViewById<RecyclerView>(R.id.rateRecycle).post {
            if (view!!.findViewById<FrameLayout>(R.id.flParent) != null) {
                GuideStepNavigation.nextGuide(
                    sessionTag,
                    view!!.findViewById<FrameLayout>(R.id.flParent),
                    5
                )
            }
        }



    }

    /**
     * Returns the shared RATES list, not mList, and is null until initView has run.
     */
    val list: List<MediaInfo2>?
        get() = if (videoController != null) VideoController.RATES else null

    /**
     * [list] 更新数据
     */
    fun notifyData(rate: Float) {
        // Marks an entry only if its rate string equals rate.toString(): 1.5f gives "1.5", and 1f
        // gives "1.0", so an entry stored as "1" would not match. The flags are written into the
        // shared RATES objects themselves.
        val c = videoController
        if (c != null) {
            for (i in VideoController.RATES.indices) {
                val info: MediaInfo2 = VideoController.RATES.get(i)
                info.isSelected = info.rate == rate.toString()

            }
            // Requires initView to have attached rateAdapter; calling it before then throws.
            c.rateAdapter!!.notifyData(VideoController.RATES)
        }
    }

    /**
     * [list] 更新数据
     */
    fun notifyList(list: List<MediaInfo2>?) {
        // Passes the given list, or null, straight to the adapter without changing any selection
        // flags.
        val c = videoController
        if (c != null) {
            c.rateAdapter!!.notifyData(list)
        }
    }

    fun setMoreController(moreController: MoreController) {
        mMoreController = moreController
    }

    /**
     * If initView has not run yet, the value is dropped rather than stored for later.
     */
    fun setIsCanSpeed(canSpeed: Boolean) {
        val c = videoController
        if (c != null) {
            c.canSpeed = canSpeed
        }
    }
}
