/*
 * Binds one group header row in a video list: it shows the group title and count, reads selection,
 * expansion and edit state from VideoViewModel, and reports taps to a single ItemClickListener.
 * Before each call, the tapped view's tag is set to "open" or "check", so one callback can tell
 * the actions apart. bind must run before any tap, because every listener passes the lateinit
 * headerMainModel. In VIDEO_TYPE mode the thumbnail and arrow are hidden and the title margin is
 * cleared. In any other mode the first child's path is loaded as the header icon.
 */
package com.elvino.transfer.video.adapter.holder

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.core.common.base.ext.view.dp as dpToPx
import app.core.common.base.ext.view.loadUrl as loadImage
import app.image.ImageLoaderHolder
import app.transfer.permission.ItemClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.video.FileManVideoFragment
import com.elvino.transfer.video.VideoFragment
import com.elvino.transfer.video.entity.VideoTabType
import com.elvino.transfer.video.viewmodel.VideoViewModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_video_header.*

class VideoHeaderHolder(itemView: View, clickListener: ItemClickListener<HeaderMainModel<MediaFile>>?) :
    RecyclerView.ViewHolder(itemView),
    LayoutContainer {

    //不同控件的点击事件的标记，用 tag，一个接口，省事
    companion object {
        const val CLICK_MARK_CHECK = "check"
        const val CLICK_MARK_OPEN = "open"
    }

    // Set in bind, so a tap before the first bind would throw
    // UninitializedPropertyAccessException.
    private lateinit var headerMainModel: HeaderMainModel<MediaFile>

    // Converted once per holder from titleTv's context and reused as the title's left margin
    // whenever the icon is shown.
    private val dp8 = titleTv.context.dpToPx(8f)


    init {
        // With a null listener no click handlers are attached and the header does not react to
        // taps.
        clickListener?.run {
            mediaHeadLl.setOnClickListener {
                it.setTag(CLICK_MARK_OPEN)
                // adapterPosition is read at tap time, not at bind time, so it follows later moves
                // of the row.
                onItemClick(it, adapterPosition, headerMainModel)
            }
            selectIv.setOnClickListener {
                it.setTag(CLICK_MARK_CHECK)
                onItemClick(it, adapterPosition, headerMainModel)
            }
            titleTv.setOnClickListener {
                it.setTag(CLICK_MARK_OPEN)
                onItemClick(it, adapterPosition, headerMainModel)
            }
        }
    }

    fun bind(bean: HeaderMainModel<MediaFile>, fragment: BaseFragment, viewModel: VideoViewModel) {
        headerMainModel = bean
        titleTv.text = bean.title
        val number = bean.number
        numberTv.text = "($number)"

        //选择
        if (viewModel.isSelectGroup(bean.title) == true) {
            selectIv.setImageResource(R.mipmap.ic_box_selected)
        } else {
            selectIv.setImageResource(R.mipmap.ic_box_select)
        }

        //展开或关闭状态
        if (viewModel.isExpandedGroup(bean.title) == true) {
            arrowIv.setImageResource(R.mipmap.ic_fold_down)
        } else {
            arrowIv.setImageResource(R.mipmap.ic_fold_right)
        }

        // Comparing with true makes a missing value count as not editable, which hides the box.
        if (viewModel.isEditable().value == true) {
            selectIv.visibility = View.VISIBLE
        } else {
            selectIv.visibility = View.GONE
        }

        // The mode comes from a static field of the host fragment's class; for any other host,
        // icon, arrow and margin keep whatever a previous bind left on this recycled holder.
        if (fragment is VideoFragment) {
            controlArrowIvShow(VideoFragment.currentMode, bean)
        } else if (fragment is FileManVideoFragment) {
            controlArrowIvShow(FileManVideoFragment.currentMode, bean)
        }
    }

    private fun controlArrowIvShow(type: VideoTabType?, model: HeaderMainModel<MediaFile>) {
        if (type == VideoTabType.VIDEO_TYPE) {
            imageIconIv.visibility = View.GONE
            arrowIv.visibility = View.GONE
            // This cast needs titleTv's parent to be a LinearLayout; assigning the params back
            // makes the change take effect.
            var flp = titleTv.layoutParams as LinearLayout.LayoutParams
            flp.leftMargin = 0
            titleTv.layoutParams = flp
        } else {
            imageIconIv.visibility = View.VISIBLE
            arrowIv.visibility = View.VISIBLE
            var flp = titleTv.layoutParams as LinearLayout.LayoutParams
            flp.leftMargin = dp8
            titleTv.layoutParams = flp

            // Needs at least one child in the group; the first file's path serves as the header
            // thumbnail.
            val path = model.childList[0].path
            ImageLoaderHolder.getInstance().loadImage(imageIconIv, path)
        }
    }

    override val containerView: View?
        get() = itemView

}
