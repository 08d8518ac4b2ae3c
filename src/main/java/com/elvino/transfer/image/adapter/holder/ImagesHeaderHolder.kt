/*
 * Binds the header row of a media group in a RecyclerView. The constructor wires the clicks once:
 * taps on the header layout and on the title tag the view "open", and a tap on the select icon
 * tags it "check". Each tap reports the adapter position and the last bound header model. bind
 * fills in the title, the count, the selection icon, the edit-mode visibility and the fold arrow
 * from the view model, which looks groups up by title. It then lays out the thumbnail and arrow
 * through controlArrowIvShow, using the current mode of the fragment that owns the list.
 */
package com.elvino.transfer.image.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvino.share.transfer.R
import com.elvino.transfer.R.id
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.image.FileManImageFragment
import com.elvino.transfer.image.ImageFragment
import com.elvino.transfer.image.entity.ImageTabType
import com.elvino.transfer.image.viewmodel.ImageViewModel
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile

import app.transfer.permission.ItemClickListener
import app.image.ImageLoaderHolder
import app.core.common.base.ext.view.dp
import app.core.common.base.ext.view.loadUrl

import kotlinx.android.extensions.LayoutContainer

class ImagesHeaderHolder(itemView: View, clickListener: ItemClickListener<HeaderMainModel<MediaFile>>?)
    : RecyclerView.ViewHolder(itemView), LayoutContainer {
    override val containerView: View
        get() = itemView
    /**
     * Computed once per holder from the title view's context. It is reused as the title's left
     * margin whenever the non-photo layout applies.
     */
    private val dp8 = containerView.findViewById<TextView>(id.titleTv).context.dp(8f)
    private lateinit var headerMainModel: HeaderMainModel<MediaFile>

    companion object {
        const val CLICK_MARK_CHECK = "check"
        const val CLICK_MARK_OPEN = "open"
    }

    init {
        clickListener?.let {

            // The view tag tells the listener whether the group was checked or opened
            containerView.findViewById<LinearLayout>(id.mediaHeadLl).setOnClickListener {
                it.tag = CLICK_MARK_OPEN
                clickListener.onItemClick(it, adapterPosition, headerMainModel)
            }

            containerView.findViewById<ImageView>(id.selectIv).setOnClickListener {
                it.tag = CLICK_MARK_CHECK
                clickListener.onItemClick(it, adapterPosition, headerMainModel)
            }

            containerView.findViewById<TextView>(id.titleTv).setOnClickListener {
                it.tag = CLICK_MARK_OPEN
                clickListener.onItemClick(it, adapterPosition, headerMainModel)
            }

        }
    }

    /**
     * Photo mode hides the thumbnail and arrow and sets the title's left margin to 0. Any other
     * mode, null included, shows both with a margin of dp8 and loads the thumbnail. Both branches
     * set every property because holders are recycled across modes.
     */
    private fun controlArrowIvShow(imageTabType: ImageTabType?, headerMainModel: HeaderMainModel<MediaFile>) {
        if (imageTabType == ImageTabType.PHOTO_TYPE) {
            containerView.findViewById<ImageView>(id.imageIconIv).visibility = View.GONE
            containerView.findViewById<ImageView>(id.arrowIv).visibility = View.GONE
            (containerView.findViewById<TextView>(id.titleTv).layoutParams as LinearLayout.LayoutParams).also { layoutParams ->
                layoutParams.leftMargin = 0
                // Assigning the params back makes the view request a new layout, so the changed
                // margin takes effect.
                containerView.findViewById<TextView>(id.titleTv).layoutParams = layoutParams
            }
        } else {
            containerView.findViewById<ImageView>(id.imageIconIv).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(id.arrowIv).visibility = View.VISIBLE
            (containerView.findViewById<TextView>(id.titleTv).layoutParams as LinearLayout.LayoutParams).also { layoutParams ->
                layoutParams.leftMargin = dp8
                containerView.findViewById<TextView>(id.titleTv).layoutParams = layoutParams
            }
            // The group thumbnail is the image at the first child's path.
            val path = headerMainModel.childList[0].path
            ImageLoaderHolder.getInstance().loadUrl(containerView.findViewById<ImageView>(id.imageIconIv), path)
        }
    }


    fun bind(bean: HeaderMainModel<MediaFile>, baseFragment: BaseFragment, viewModel: ImageViewModel) {
        headerMainModel = bean
        val title = bean.title
        containerView.findViewById<TextView>(id.titleTv).text = title
        //计算文件数目目录有多少项
        val number = bean.number
        // A count of 12 shows as "(12)".
        containerView.findViewById<TextView>(id.numberTv).text = "($number)"

        // Selection state is looked up by the title string alone, and a null answer counts as not
        // selected.
        if (viewModel.isSelectGroup(bean.title) == true) {
            containerView.findViewById<ImageView>(id.selectIv).setImageResource(R.mipmap.ic_box_selected)
        } else {
            containerView.findViewById<ImageView>(id.selectIv).setImageResource(R.mipmap.ic_box_select)
        }
        if (viewModel.isEditable().value == true) {
            containerView.findViewById<ImageView>(id.selectIv).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ImageView>(id.selectIv).visibility = View.GONE
        }

        // The arrow points down for an expanded group and right for a folded one.
        if (viewModel.isExpandedGroup(bean.title) == true) {
            containerView.findViewById<ImageView>(id.arrowIv).setImageResource(R.mipmap.ic_fold_down)
        } else {
            containerView.findViewById<ImageView>(id.arrowIv).setImageResource(R.mipmap.ic_fold_right)
        }

        // Only these two fragment types set the thumbnail layout. With any other fragment, the
        // thumbnail and arrow layout from the holder's previous bind stays.
        if (baseFragment is ImageFragment) {
            controlArrowIvShow(ImageFragment.currentMode, bean)
        } else if (baseFragment is FileManImageFragment) {
            controlArrowIvShow(FileManImageFragment.currentMode, bean)
        }
    }

}
