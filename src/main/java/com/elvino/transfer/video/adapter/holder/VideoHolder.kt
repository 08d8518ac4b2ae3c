/*
 * Binds one video row: its name, a "duration  |  size" line, a thumbnail with a colour fallback,
 * and the selection box. A tap on the row, name, description or box is reported as "check", and
 * only a tap on the icon as "open", all through one ItemClickListener. Long presses go to a
 * separate ItemChildClickListener. Every handler passes the lateinit mediaFile, so bind must run
 * first.
 */
package com.elvino.transfer.video.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import app.common.FileUtils
import app.common.TimeFormatter
import app.image.ImageLoaderHolder
import app.transfer.permission.ItemChildClickListener
import app.transfer.permission.ItemClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.video.viewmodel.VideoViewModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_video.*
import java.util.concurrent.TimeUnit

class VideoHolder(
    itemView: View,
    clickListener: ItemClickListener<MediaFile>?,
    childClickListener: ItemChildClickListener<MediaFile>?
) :
    RecyclerView.ViewHolder(itemView),
    LayoutContainer {

    //不同控件的点击事件的标记，用 tag，一个接口，省事
    companion object {
        const val CLICK_MARK_CHECK = "check"
        const val CLICK_MARK_OPEN = "open"
    }

    private lateinit var mediaFile: MediaFile

    init {
        clickListener?.run {
            selectIv.setOnClickListener {
                it.setTag(CLICK_MARK_CHECK)
                onItemClick(it, adapterPosition, mediaFile)
            }
            // Tapping anywhere on the row toggles selection in the same way as the box itself.
            itemView.setOnClickListener {
                it.setTag(CLICK_MARK_CHECK)
                onItemClick(it, adapterPosition, mediaFile)
            }
            nameTv.setOnClickListener {
                it.setTag(CLICK_MARK_CHECK)
                onItemClick(it, adapterPosition, mediaFile)
            }
            descTv.setOnClickListener {
                it.setTag(CLICK_MARK_CHECK)
                onItemClick(it, adapterPosition, mediaFile)
            }
            // The thumbnail is the only view tagged "open", so only it leads to opening the video.
            iconIv.setOnClickListener {
                it.setTag(CLICK_MARK_OPEN)
                onItemClick(it, adapterPosition, mediaFile)
            }
        }

        childClickListener?.run {
            // Returning true consumes the long press, so no ordinary click fires after it.
            itemView.setOnLongClickListener {
                onItemChildClick(it, adapterPosition, mediaFile)
                true
            }
            iconIv.setOnLongClickListener {
                onItemChildClick(it, adapterPosition, mediaFile)
                true
            }
            nameTv.setOnLongClickListener {
                onItemChildClick(it, adapterPosition, mediaFile)
                true
            }
            descTv.setOnLongClickListener {
                onItemChildClick(it, adapterPosition, mediaFile)
                true
            }
        }
    }

    fun bind(bean: MediaFile, viewModel: VideoViewModel) {
        this.mediaFile = bean
        nameTv.text = bean.name

        // A null result from either formatter becomes an empty string, leaving just the separator
        // around the other part.
        val sizeText = FileUtils.formatPathSize(bean.path) ?: ""
        // Every item bound here must be a VideoFile; any other MediaFile fails this cast.
        val duration = (bean as VideoFile).duration
        // The duration is treated as milliseconds.
        val durationMsg = TimeFormatter.formatDuration(duration, TimeUnit.MILLISECONDS) ?: ""
        descTv.text = "$durationMsg  |  $sizeText"

        //设置加载图标
        var path = bean.path
        // If the thumbnail cannot load, the video item default colour is shown instead.
        ImageLoaderHolder.getInstance()
            .loadUrlWithFallback(iconIv, path, AppContext.getDrawable(R.color.color_video_item_default))

        //select status
        if (viewModel.isSelect(bean) == true) {
            selectIv.setImageResource(R.mipmap.ic_box_selected)
        } else {
            selectIv.setImageResource(R.mipmap.ic_box_select)
        }

        // The box is shown only while the LiveData value is true; false or not-yet-set hides it.
        if (viewModel.isEditable().value == true) {
            selectIv.visibility = View.VISIBLE
        } else {
            selectIv.visibility = View.GONE
        }
    }

    override val containerView: View?
        get() = itemView
}
