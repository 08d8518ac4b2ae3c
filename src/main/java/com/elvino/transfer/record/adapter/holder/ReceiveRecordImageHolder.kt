/*
 * Binds one recycler row that shows up to four received image thumbnails, and sends each tap
 * either to selection toggling or to a media detail screen. bind walks the first four children of
 * the row's ConstraintLayout, loads a thumbnail and a selection badge into each used slot, and
 * hides the unused ones. Edit mode is read from ReceiveRecordViewModel.isEditable, while selection
 * state lives in SenderFileSelectedViewModel. After any selection change the fragment's refresh is
 * called so rows re-bind with current badges. A long press selects the image and asks the parent
 * ReceiveRecordFragment to enter edit mode.
 */
package com.elvino.transfer.record.adapter.holder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.recent.BaseRecentAdapter
import com.elvino.transfer.record.ReceiveRecordAllFragment
import com.elvino.transfer.record.ReceiveRecordFragment
import com.elvino.transfer.record.viewmodel.ReceiveRecordViewModel
import app.analytics.ClickTracker
import app.analytics.ReceiveRecordTracker
import app.common.AppContext
import app.common.StatisticsReporter
import app.image.ImageLoaderHolder
import kotlinx.android.extensions.LayoutContainer
import java.io.File

class ReceiveRecordImageHolder(itemView: View, val viewModel: ReceiveRecordViewModel) :
    RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View?
        get() = itemView

    lateinit var mediaFile: BaseFile

    /**
     * Builds a MediaFolder keyed by the file's parent directory and filled with every item of
     * picList, so the detail screen can page through the row's photos. Every entry must be a
     * PhotoFile, or the cast throws. If the file is no longer on disk, it shows a toast and
     * returns without navigating.
     */
    private fun navigateToDetail(
        file: MediaFile,
        picList: List<BaseFile>,
        parentFragment: ReceiveRecordAllFragment
    ) {
        val folder = MediaFolder(File(file.path).parent!!).also {
            it.addAlbumFileAll(picList.map { base ->
                base as PhotoFile
            }.toMutableList())
        }
        if (!File(file.path).exists()) {
            Toast.makeText(AppContext.getContext(), R.string.toast_file_is_deleted, Toast.LENGTH_SHORT).show()
            return
        }
        ClickTracker.trackFileRecordOpen(file, "receive_record")
        // The detail screen receives the tapped file, the folder, file_manager set to true, an
        // empty selected index list and hide_info_icon set to false.
        val params = Bundle().apply {
            putParcelable("mediaFile", file)
            putParcelable("mediaFolder", folder)
            putBoolean("file_manager", true)
            StatisticsReporter.instance.reportPageRefer("open_file", parentFragment.pageName(), mapOf())
            putIntegerArrayList(
                "selectedIndexList",
                arrayListOf()
            )
            putBoolean(
                "hide_info_icon",
                false
            )
        }
        parentFragment.navigate(R.id.action_receive_record_to_media_detail, params)
    }

    fun bind(
        bean: BaseRecentAdapter.ImageItem,
        viewModel: ReceiveRecordViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        fragment: ReceiveRecordAllFragment
    ) {
        val images = bean.images
        val picList = bean.showList
        // Always visits four slots, so the container must have at least four children. For
        // example, with two images, slots 0 and 1 are filled and slots 2 and 3 become INVISIBLE,
        // which keeps their space in the layout.
        for (index in 0 until 4) {
            val constraintLayout = containerView as ConstraintLayout
            val child = constraintLayout.getChildAt(index)
            val image = child.findViewById<ImageView>(R.id.imageIv)
            val select = child.findViewById<ImageView>(R.id.selectImgItemCb)
            if (images.size > index) {
                child.visibility = View.VISIBLE
                ImageLoaderHolder.getInstance().loadUrlWithFallback(
                    image,
                    (images[index] as BaseFile).filePath,
                    AppContext.getDrawable(R.color.color_video_item_default)
                )
                // A null isEditable value counts as not editable, so the badge is hidden.
                if (viewModel.isEditable.value == true) {
                    select.visibility = View.VISIBLE
                    if (senderFileSelectedViewModel.isSelect(images[index] as BaseFile)) {
                        select.setImageResource(R.mipmap.ic_box_selected)
                    } else {
                        select.setImageResource(R.mipmap.ic_image_item_check)
                    }
                } else {
                    select.visibility = View.GONE
                }
            } else {
                child.visibility = View.INVISIBLE
            }
            // The lambda captures the loop index and reads images[index] when the click happens,
            // not when the row is bound.
            child.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // In edit mode a tap flips this image's selection and refreshes the fragment;
                    // otherwise it opens the detail screen with the row's showList as siblings.
                    if (viewModel.isEditable.value == true) {
                        if (senderFileSelectedViewModel.isSelect(images[index] as BaseFile)) {
                            senderFileSelectedViewModel.unSelectFile(images[index] as BaseFile)
                        } else {
                            senderFileSelectedViewModel.selectFile(images[index] as BaseFile, "receive_record_source")
                        }
                        fragment.refresh()
                    } else {
                        navigateToDetail(images[index] as PhotoFile, picList, fragment)
                    }
                }

            })
            child.setOnLongClickListener(ImageLongClickListener(senderFileSelectedViewModel, images, index, fragment))
        }
    }

    /**
     * Stores the list and index and reads the item only on long press. Returning true consumes the
     * event, so the release does not also fire the normal click.
     */
    class ImageLongClickListener(
        val model: SenderFileSelectedViewModel,
        val images: List<*>,
        val index: Int,
        val fragment: ReceiveRecordAllFragment
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            ReceiveRecordTracker.trackReceiveRecordLongClick()
            model.selectFile(images[index] as BaseFile, "receive_record_source")
            (fragment.parentFragment as? ReceiveRecordFragment)?.enterEdit()
            fragment.refresh()
            return true
        }
    }

    companion object {
        const val TAG = "ReceiveRecordHolder"
        val CLICK_MARK_OPEN = "open"
        val CLICK_MARK_CHECK = "check"
    }
}
