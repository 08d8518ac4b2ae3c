/*
 * Binds one grid row of up to four images, each card showing a thumbnail, a mask sized from the
 * bytes received so far, and a close icon, depending on the item's state. updateView reads a
 * window of imageLayoutItem.items starting at startIndex, hides unused slots, and sets every view
 * on each bind so recycled rows carry nothing over. For an item in state 2, a click gathers all
 * type-0, state-2 items of the whole task into one MediaFolder and passes the clicked one to
 * navigateToDetail, which opens the detail screen only if the file still exists.
 */
package com.elvino.transfer.transfer.holder

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.share.core.util.collection.ext.flattenIterables
import app.image.ImageLoaderHolder
import app.transfer.item.ImageLayoutItem
import app.analytics.ClickTracker
import app.common.AppContext
import com.elvino.share.transfer.R
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import app.data.dao.ThumbnailRepository
import java.io.File

class ReceiverImageLayoutItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Opens the media detail destination with the file and folder as parcelables, an empty
     * selection list and the info icon hidden; if nothing exists at file.path it shows a toast
     * instead. findNavController needs itemView to sit inside a navigation host.
     */
    private fun navigateToDetail(file: MediaFile, folder: MediaFolder) {

        val fileExisted = File(file.path).exists()

        if (fileExisted) {
            val bundle = Bundle()
            bundle.run {
                putParcelable("mediaFile", file)
                putParcelable("mediaFolder", folder)
                putIntegerArrayList("selectedIndexList", ArrayList())
                putBoolean("hide_info_icon", true)
            }
            Navigation.findNavController(itemView)
                .navigate(R.id.action_transfer_to_media_detail, bundle)
        } else {
            Toast.makeText(AppContext.getContext(), R.string.toast_file_is_deleted, Toast.LENGTH_SHORT).show()
        }
    }

    fun updateView(imageLayoutItem: ImageLayoutItem) {
        // Each row holds up to four cards, each wrapping a RelativeLayout with image, mask, mark and close views
        for (i in 0..3) {
            // Children are looked up by position, so the row layout must keep four CardViews, each
            // holding a RelativeLayout whose children are image, mask, mark and close in that
            // order.
            val frameLayout = (itemView as LinearLayout).getChildAt(i) as CardView
            val relativeLayout = frameLayout.getChildAt(0) as RelativeLayout
            // Rows after the first get a dp4 top gap, and the else branch resets it to 0 because a
            // recycled row may still have the gap; the padding depends only on startIndex, not on
            // i.
            if (imageLayoutItem.startIndex > 0) {
                (itemView as LinearLayout).setPadding(
                    itemView.paddingLeft,
                    AppContext.getDimenPixelSize(R.dimen.dp4),
                    itemView.paddingRight,
                    itemView.paddingBottom
                )
            } else {
                (itemView as LinearLayout).setPadding(
                    itemView.paddingLeft,
                    0,
                    itemView.paddingRight,
                    itemView.paddingBottom
                )
            }
            // Slots past the end of items, e.g. slots 2 and 3 when startIndex is 8 and items.size
            // is 10, become INVISIBLE rather than GONE, so they keep their width and the visible
            // cards line up with full rows.
            if (imageLayoutItem.startIndex + i < imageLayoutItem.items.size) {
                (relativeLayout.parent as ViewGroup).visibility = View.VISIBLE
                relativeLayout.visibility = View.VISIBLE
                val imageView = relativeLayout.getChildAt(0) as ImageView
                val maskRelativeLayout = relativeLayout.getChildAt(1) as FrameLayout
                val markImageView = relativeLayout.getChildAt(2) as ImageView
                val closeImageView = relativeLayout.getChildAt(3) as ImageView

                val transferObject = imageLayoutItem.items[i + imageLayoutItem.startIndex]

                if (transferObject.state == 2) {
                    // A thumbnail file is preferred; without one the file at toPath is loaded
                    // directly.
                    if (transferObject.thumbnailFile != null) {
                        ImageLoaderHolder.getInstance().loadUrlWithPlaceholder(
                            imageView,
                            transferObject.thumbnailFile!!.absolutePath,
                            null
                        )
                    } else {
                        ImageLoaderHolder.getInstance().loadUrlWithPlaceholder(
                            imageView,
                            transferObject.toPath!!,
                            null
                        )
                    }
                    // The folder takes the clicked file's parent directory as its path but is
                    // filled with every state-2 item of the task in flattened order, so the detail
                    // screen can page through all of them.
                    relativeLayout.setOnClickListener {
                        ClickTracker.track(transferObject.type)
                        val path = transferObject.toPath!!
                        val parentPath = File(path).parent

                        val folder = MediaFolder(parentPath!!)

                        val receivedImages =
                            imageLayoutItem.task.itemList.flattenIterables().filter { it.type == 0 }
                                .filter { it.state == 2 }

                        var selectImageFile: PhotoFile? = null

                        receivedImages.forEachIndexed { _, ele ->
                            val photoFile = PhotoFile(
                                ele.toPath!!
                            )

                            folder.addAlbumFile(photoFile)

                            // Matching by toPath picks the PhotoFile to open; if no item matches,
                            // selectImageFile stays null and the click does nothing.
                            if (ele.toPath == transferObject.toPath) {
                                selectImageFile = photoFile
                            }
                        }
                        selectImageFile?.run {
                            navigateToDetail(this, folder)
                        }

                    }
                } else {

                    // Items not in state 2 show a placeholder until a thumbnail exists;
                    // loadThumbnailFile is asked for one, and once thumbnailFile is non-null a
                    // later bind takes the first branch.
                    if (transferObject.thumbnailFile != null) {
                        ImageLoaderHolder.getInstance().loadUrlWithPlaceholder(
                            imageView,
                            transferObject.thumbnailFile!!.absolutePath,
                            null
                        )
                    } else {
                        ThumbnailRepository.loadThumbnailFile(transferObject)
                        ImageLoaderHolder.getInstance().loadResourceImage(
                            imageView,
                            R.drawable.transfer_receiver_image_place_holder
                        )
                    }
                    // Replaces any click handler left from an earlier bind of this recycled card,
                    // so only state-2 items open the detail screen.
                    relativeLayout.setOnClickListener(EmptyClickListener)
                }
                // The mask covers the part of the image that has not been received yet
                when (transferObject.state) {
                    0 -> {
                        relativeLayout.updateViewLayout(
                            maskRelativeLayout,
                            RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT
                            )
                        )
                        markImageView.visibility = View.INVISIBLE
                        closeImageView.visibility = View.INVISIBLE
                        maskRelativeLayout.visibility = View.VISIBLE
                    }

                    // The mask height is the missing share of the card: with currentSize 30,
                    // fileSize 120 and a 400 px card, 30*100/120 = 25, so the mask is
                    // (100-25)*400/100 = 300 px tall. Integer division truncates the percentage.
                    1 -> {
                        relativeLayout.updateViewLayout(
                            maskRelativeLayout,
                            RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                (100 - (transferObject.currentSize * 100 / transferObject.fileSize).toInt()) *
                                        relativeLayout.height / 100
                            )
                        )
                        markImageView.visibility = View.INVISIBLE
                        closeImageView.visibility = View.INVISIBLE
                        maskRelativeLayout.visibility = View.VISIBLE
                    }
                    // State 2 only hides the mask; each other state sets its layout params again
                    // before showing it.
                    2 -> {
                        maskRelativeLayout.visibility = View.INVISIBLE
                        markImageView.visibility = View.INVISIBLE
                        closeImageView.visibility = View.INVISIBLE
                    }
                    // State 3 shows a full-height mask with the close icon.
                    3 -> {

                        relativeLayout.updateViewLayout(
                            maskRelativeLayout,
                            RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                relativeLayout.height * 100 / 100
                            )
                        )
                        markImageView.visibility = View.INVISIBLE
                        closeImageView.visibility = View.VISIBLE
                        maskRelativeLayout.visibility = View.VISIBLE
                    }
                    // State 4 sizes the mask like state 1 but also shows the close icon.
                    4 -> {

                        relativeLayout.updateViewLayout(
                            maskRelativeLayout,
                            RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                (100 - (transferObject.currentSize * 100 / transferObject.fileSize).toInt()) *
                                        relativeLayout.height / 100
                            )
                        )
                        markImageView.visibility = View.INVISIBLE
                        closeImageView.visibility = View.VISIBLE
                        maskRelativeLayout.visibility = View.VISIBLE
                    }
                }

            } else {
                (relativeLayout.parent as ViewGroup).visibility = View.INVISIBLE
            }
        }
    }

}
