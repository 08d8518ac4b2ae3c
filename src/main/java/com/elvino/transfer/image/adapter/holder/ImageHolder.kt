/*
 * Binds one image cell in a RecyclerView grid. The constructor installs the click handlers once,
 * and bind fills the cell for the current MediaFile. Taps on the checkbox icon or the select area
 * tag the view "check", and a tap on the image tags it "open". Each tap passes the tapped view,
 * the adapter position and the last bound file to the click listener, while a long press on the
 * image goes to the child-click listener. bind must run before any tap, because the handlers read
 * the photoFile that it sets.
 */
package com.elvino.transfer.image.adapter.holder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.elvino.share.transfer.R
import com.elvino.transfer.R.id
import com.elvino.transfer.image.viewmodel.ImageViewModel
import com.elvino.transfer.model.MediaFile

import app.transfer.permission.ItemChildClickListener
import app.transfer.permission.ItemClickListener
import app.common.AppContext
import app.image.ImageLoaderHolder

import kotlinx.android.extensions.LayoutContainer

class ImageHolder(itemView: View,
                  clickListener: ItemClickListener<MediaFile>?,
                  longClickListener: ItemChildClickListener<MediaFile>?) :
        RecyclerView.ViewHolder(itemView), LayoutContainer {
    override val containerView: View
        get() = itemView

    /**
     * Reassigned on every bind, so the handlers installed once in init report the file the
     * recycled cell shows now.
     */
    private lateinit var photoFile: MediaFile

    companion object {
        const val CLICK_MARK_CHECK = "check"
        const val CLICK_MARK_OPEN = "open"
    }

    init {
        clickListener?.let {

            // The view tag tells the listener whether the item was checked or opened
            containerView.findViewById<ImageView>(id.selectImgItemCb).setOnClickListener {
                it.tag = CLICK_MARK_CHECK
                // adapterPosition is read when the tap happens, so it follows the holder if the
                // item moves.
                clickListener.onItemClick(it, adapterPosition, photoFile)
            }

            containerView.findViewById<ImageView>(id.imageIv).setOnClickListener {
                it.tag = CLICK_MARK_OPEN
                clickListener.onItemClick(it, adapterPosition, photoFile)
            }

            containerView.findViewById<View>(id.selectAreaTv).setOnClickListener {
                it.tag = CLICK_MARK_CHECK
                clickListener.onItemClick(it, adapterPosition, photoFile)
            }

        }

        longClickListener?.let {

            containerView.findViewById<ImageView>(id.imageIv).setOnLongClickListener {
                longClickListener.onItemChildClick(it, adapterPosition, photoFile)
                // Returning true consumes the long press, so the ordinary click handler on the
                // same image does not also fire.
                true
            }

        }
    }

    fun bind(bean: MediaFile,
             viewModel: ImageViewModel,
             selectable: Boolean) {
        photoFile = bean
        ImageLoaderHolder.getInstance().loadUrlWithFallback(containerView.findViewById<ImageView>(id.imageIv),
                bean.path,
                AppContext.getDrawable(R.color.color_video_item_default))

        // Comparing with true makes a null answer count as unselected.
        if (viewModel.isSelect(bean) == true) {
            containerView.findViewById<ImageView>(id.selectImgItemCb).setImageResource(R.mipmap.ic_box_selected)
        } else {
            containerView.findViewById<ImageView>(id.selectImgItemCb).setImageResource(R.mipmap.ic_image_item_check)
        }
        // Editable mode comes from the LiveData's current value, and null hides the controls. Both
        // branches set visibility because a recycled holder may keep the state of an earlier item.
        if (viewModel.isEditable().value == true) {
            containerView.findViewById<ImageView>(id.selectImgItemCb).visibility = View.VISIBLE
            containerView.findViewById<View>(id.selectAreaTv).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ImageView>(id.selectImgItemCb).visibility = View.GONE
            containerView.findViewById<View>(id.selectAreaTv).visibility = View.GONE
        }

    }
}
