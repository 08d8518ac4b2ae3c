/*
 * Shows a video as a strip of frame thumbnails in a ZoneClipView and converts between milliseconds
 * and strip pixels. buildClipZone supplies the duration, a 48dp item width and the longest
 * selectable clip. Once the view has a width, performCompute sizes the items and derives both
 * rates, and createAdapter installs the thumbnails. Setters go from milliseconds to pixels, while
 * the wrapped listeners turn pixels back into clamped milliseconds stored in startDuration and
 * endDuration.
 */
package com.elvino.transfer.feature.player.ui.controller.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlin.math.roundToInt
import app.media.player.apollo.DimenUtils
import app.player.subtitle.thumbnail.RetrieverVideoModel as VideoFrameThumbnail
import com.bumptech.glide.Glide
import com.player.ui.R

class VideoClipperView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ZoneClipView(context, attributeSet, defStyleAttr) {
    private var mVideoDuration = 0L
    private var mItemWidth = 0
    private var mClipMaxVideoDuration: Long = 0L
    private var mItemCount = 0
    private var mItemDuration = 0L
    private lateinit var mZoneAdapter: ZoneAdapter
    private var mToWidthRate = 0.0
    private var mToDurationRate = 0.0
    var startDuration: Long = 0L
        private set
    var endDuration: Long = 0L
        private set
    private lateinit var mVideoCliperBuilder: VideoClipperBuilder
    private var isFirstMeasure = true
    /**
     * The start is capped 1000 ms before the video end and then raised to 0, so a video under one
     * second gets start 0. The end is capped at the duration and kept at or after the start.
     * Example: duration 60000 and start 59500 give a start of 59000.
     */
    private fun checkDuration() {
        if (startDuration >= mVideoDuration - 1000) {
            startDuration = mVideoDuration - 1000
        }
        if (startDuration < 0) {
            startDuration = 0
        }
        if (endDuration > mVideoDuration) {
            endDuration = mVideoDuration
        }
        if (endDuration < startDuration) {
            endDuration = startDuration
        }
    }

    /**
     * Sizes items so the longest selectable clip spans exactly the track between the cursors, and
     * rewrites mItemWidth to match. Example: a 1000 px track and 144 px items give 6.94 items, so
     * 15000 ms is 2160 ms per item. A 60000 ms video then needs 28 items, 15000 ms covers 7 of
     * them, and the width becomes 143. A later call starts from this rewritten width.
     */
    private fun computeAdapterItemCount(): Int {
        if (mItemWidth > 0) {
            // 3.1 计算视频显示的项数
            // measuredWidth - cursorWidth * 2 : 这个计算的时候 减去的是游标的两个半径距离
            var itemCount = (measuredWidth - cursorWidth * 2) / mItemWidth.toFloat()
            // 计算 最大裁剪时长 占 总项目数的比率
            var maxClipDurationRatio = mClipMaxVideoDuration / itemCount
            itemCount = (mVideoDuration / maxClipDurationRatio).roundToInt().toFloat()
            var durationRatio = mVideoDuration / itemCount
            maxClipDurationRatio = mClipMaxVideoDuration / durationRatio
            mItemWidth = ((measuredWidth - cursorWidth * 2) / maxClipDurationRatio).roundToInt()
            return itemCount.toInt()
        }
        return 0
    }

    private fun createAdapter() {
        mZoneAdapter = object : ZoneAdapter() {
            override fun getItemCount() = mItemCount

            // Item 3 with 2142 ms items seeks to 6426 ms. The builder must be a
            // VideoRepeatViewClipBuilder or the cast throws.
            override fun convert(itemView: View, position: Int, viewType: Int) {
                val builder = mVideoCliperBuilder as VideoRepeatView.VideoRepeatViewClipBuilder
                val seek = mItemDuration * position
                // 预览帧：文件路径、时间点、序号、会话标识及缩略图尺寸
                val thumbnail = VideoFrameThumbnail(
                        builder.filePath,
                        seek,
                        position,
                        builder.repeatView.mPlayerPresenter.sessionTag,
                        DimenUtils.dp(48),
                        DimenUtils.dp(36)
                )
                Glide.with(builder.repeatView.context)
                        .load(thumbnail)
                        .into(itemView.findViewById<ImageView>(R.id.imageView))
                val textView = itemView.findViewById<TextView>(R.id.textView)
                textView.text = position.toString()
            }

            override fun getItemWidth() = mItemWidth

            override fun getLayoutId(position: Int) = R.layout.layout_item_frame
        }
        adapter = mZoneAdapter
    }

    /**
     * Called from buildClipZone and from the first onMeasure, so whichever runs with a measured
     * width creates the adapter; a later call replaces it.
     */
    private fun initAdapter() {
        if (measuredWidth > 0) {
            performCompute()
            // 4.创建Adapter
            createAdapter()
        }
    }

    private fun performCompute() {
        // 3.计算视频预览的项数
        mItemCount = computeAdapterItemCount()
        // With no items both rates stay 0, so updateZoneDurtion does nothing. Integer division
        // drops any remainder: 60000 / 28 gives 2142 ms.
        if (mItemCount > 0) {
            // 4. 计算每一项占用的时长
            mItemDuration = mVideoDuration / mItemCount
            // 4.1 计算视频轴的长度
            computeCountWidth(mItemWidth, mItemCount)
            // 4.2 计算宽度和时长比率
            mToWidthRate = countWidth.toDouble() / mVideoDuration
            // The two rates are reciprocals, milliseconds to pixels and pixels to milliseconds.
            mToDurationRate = mVideoDuration.toDouble() / countWidth
        }
    }

    /**
     * Returns false, leaving the frame as it is, until the view is measured and the rates exist.
     * It clamps both ends to the video but not the start against the end.
     */
    private fun updateZoneDurtion(): Boolean {
        if (measuredWidth != 0 && mToWidthRate != 0.0 && mVideoDuration != 0L) {
            if (startDuration < 0) {
                startDuration = 0
            }
            if (endDuration > mVideoDuration) {
                endDuration = mVideoDuration
            }
            // 5.根据当前的时间更新裁剪框
            return setSelectClipZone((startDuration * mToWidthRate).toInt(), (endDuration * mToWidthRate).toInt())
        }
        return false
    }

    /**
     * The cast means any other VideoClipperBuilder subclass throws here.
     */
    fun buildClipZone(videoCliperBuilder: VideoClipperBuilder) {
        this.mVideoCliperBuilder = videoCliperBuilder
        val builder = videoCliperBuilder as VideoRepeatView.VideoRepeatViewClipBuilder
        // 1.视频总时常
        mVideoDuration = builder.repeatView.duration
        this.mItemWidth = DimenUtils.dp(48)
        this.mClipMaxVideoDuration = builder.repeatView.maxSelectable
        initAdapter()
    }

    fun getItemCount(): Int = mItemCount

    /**
     * Only the first measure builds the adapter and places the frame; later size changes recompute
     * nothing.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isFirstMeasure) {
            this.isFirstMeasure = false
            initAdapter()
            updateZoneDurtion()
        }
    }

    /**
     * Stored even before the view is ready, so the first onMeasure can apply them.
     */
    fun setClipZone(startDuration: Long, endDuration: Long) {
        this.startDuration = startDuration
        this.endDuration = endDuration
        updateZoneDurtion()
    }

    /**
     * Null clears the listener. Otherwise pixel positions become milliseconds, are clamped and
     * stored, and the third argument is replaced by the video duration.
     */
    fun setVideoClipListener(listener: ((Long, Long, Long, Int, Boolean) -> Unit)? = null) {
        if (listener == null) {
            onClipZoneChangeListener = null
        } else {
            onClipZoneChangeListener = { start, end, _, direction, isDrag ->
                startDuration = (start * mToDurationRate).toLong()
                endDuration = (end * mToDurationRate).toLong()
                checkDuration()
                listener.invoke(startDuration, endDuration, mVideoDuration, direction, isDrag)
            }
        }
    }

    /**
     * Before performCompute the rate is 0, so the index goes to pixel 0.
     */
    fun setVideoCurProgress(progress: Long) {
        updatePlayerIndex((progress * mToWidthRate).toFloat())
    }

    /**
     * The index is converted but not clamped; start and end are clamped and stored as in
     * setVideoClipListener.
     */
    fun setVideoPlayIndexListener(listener: ((Long, Long, Long, Long, Int) -> Unit)? = null) {
        if (listener == null) {
            onIndexChangeListener = null
        } else {
            onIndexChangeListener = { v, start, end, _, direction ->
                val position = (v * mToDurationRate).toLong()
                startDuration = (start * mToDurationRate).toLong()
                endDuration = (end * mToDurationRate).toLong()
                checkDuration()
                listener.invoke(position, startDuration, endDuration, mVideoDuration, direction)
            }
        }
    }

    abstract class VideoClipperBuilder
}
