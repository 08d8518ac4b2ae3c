/*
 * Binds one grid row of up to four image thumbnails from an ImageLayoutItem. Card slot i shows
 * items[startIndex + i], and slots past the end of the list are hidden. For each shown card it
 * loads the thumbnail, sizes an overlay from the item's state and progress, and toggles the resend
 * and done icons. Clicking a card whose state is 2 gathers every type 0, state 2 item of the
 * owning task into a MediaFolder and passes it with the clicked file to navigateToDetail. The
 * resend icon reports an analytics event and asks TaskManager to resend the item.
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
import app.common.AppContext
import app.common.StatisticsReporter
import app.image.ImageLoaderHolder
import app.transfer.item.ImageLayoutItem
import app.share.core.transfer.analytics.AnalyticsConfig
import app.transfer.TransferController.TaskManager
import app.share.core.util.collection.ext.flattenIterables
import com.elvino.share.transfer.R
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

class SenderImageLayoutItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    fun updateView(imageLayoutItem: ImageLayoutItem) {

        // The row must hold at least four CardView children. Each card wraps a RelativeLayout
        // whose children 0 to 3 are, in order, the image, the progress overlay, the resend icon
        // and the done icon; the casts below fail for any other layout.
        repeat(4) { index ->
            val parentLayout = (itemView as LinearLayout)
            val cardView = parentLayout.getChildAt(index) as CardView

            val parentContentLayout = (cardView.getChildAt(0) as RelativeLayout)
            // Rows after the first (startIndex above 0) get a small top gap and the first row gets
            // none. Both branches set the padding, so a recycled holder drops the gap left by its
            // previous row.
            if (imageLayoutItem.startIndex > 0) {
                parentLayout.apply {
                    this.setPadding(
                        this.paddingLeft,
                        AppContext.getDimenPixelSize(R.dimen.dp4),
                        this.paddingRight,
                        this.paddingBottom
                    )
                }
            } else {
                parentLayout.apply {
                    this.setPadding(
                        this.paddingLeft,
                        0,
                        this.paddingRight,
                        this.paddingBottom
                    )
                }
            }

            // Example: with 10 items and startIndex 8, slots 0 and 1 are shown and slots 2 and 3
            // take the else branch.
            if (imageLayoutItem.startIndex + index < imageLayoutItem.items.size) {
                // The content layout's parent is the card itself. It is made visible again because
                // an earlier bind to a short row may have hidden it.
                val layout = parentContentLayout.parent as ViewGroup
                layout.visibility = View.VISIBLE
                parentContentLayout.visibility = View.VISIBLE


                val imageView = parentContentLayout.getChildAt(0) as ImageView
                val progressLayout = parentContentLayout.getChildAt(1) as FrameLayout
                val resendImage = (parentContentLayout.getChildAt(2) as ImageView)
                val doneImage = (parentContentLayout.getChildAt(3) as ImageView)


                val transferObject =
                    imageLayoutItem.items[imageLayoutItem.startIndex + index]

                ImageLoaderHolder.getInstance().run {
                    this.loadUrlWithPlaceholder(imageView, transferObject.fromPath, null)
                }

                // The click listener is set on every bind, so a recycled card never keeps a
                // navigation action for an item it no longer shows.
                if (transferObject.state == 2) {
                    parentContentLayout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val parent = transferObject.fromPath.run {
                                File(this!!).parent
                            }!!
                            // The folder is named after the clicked file's directory, but its
                            // files come from the task's items, not from a directory listing.
                            val mediaFolder = MediaFolder(parent)
                            // Only items with type 0 and state 2 from all of the task's nested
                            // lists are added, in list order. A null fromPath among them throws.
                            imageLayoutItem.task.itemList.flattenIterables()
                                .filter { it.type == 0 }
                                .filter { it.state == 2 }
                                .run {
                                    var mediaFile: PhotoFile? = null
                                    this.forEach {
                                        val photoFile =
                                            PhotoFile(it.fromPath ?: throw NullPointerException())
                                        mediaFolder.addAlbumFile(photoFile)
                                        // Paths are compared as strings, so the clicked item is
                                        // found only on an exact fromPath match. With no match, no
                                        // navigation happens.
                                        if (it.fromPath == transferObject.fromPath) {
                                            mediaFile = photoFile
                                        }
                                    }
                                    if (mediaFile != null) {
                                        navigateToDetail(mediaFile!!, mediaFolder)
                                    }
                                }
                        }
                    })
                } else {
                    parentContentLayout.setOnClickListener(EmptyClickListener)
                }


                // The overlay covers the whole card for states 0 and 3, shrinks with progress for
                // states 1 and 4, and is hidden for state 2. Any other state leaves the views as
                // the previous bind set them.
                when (transferObject.state) {
                    0 -> {

                        progressLayout.visibility = View.VISIBLE
                        parentContentLayout.updateViewLayout(
                            progressLayout,
                            RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )

                        resendImage.visibility = View.INVISIBLE
                        doneImage.visibility = View.INVISIBLE
                    }

                    1 -> {
                        progressLayout.visibility = View.VISIBLE
                        // Example: 30 of 120 bytes gives percent 25, so on a card 400 pixels tall
                        // the overlay becomes 400 * 75 / 100 = 300 pixels high. The height is read
                        // from the card's current layout.
                        val percent = (transferObject.currentSize * 100 / transferObject.fileSize).toInt()
                        parentContentLayout.updateViewLayout(
                            progressLayout,
                            RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (parentContentLayout.height * (100 - percent) / 100)
                            )
                        )

                        resendImage.visibility = View.INVISIBLE
                        doneImage.visibility = View.INVISIBLE
                    }

                    2 -> {

                        progressLayout.visibility = View.INVISIBLE
                        resendImage.visibility = View.INVISIBLE
                        doneImage.visibility = View.INVISIBLE
                    }

                    // The overlay is sized the same way as in state 1, but the resend icon is
                    // shown.
                    4 -> {

                        progressLayout.visibility = View.VISIBLE
                        val percent = (transferObject.currentSize * 100 / transferObject.fileSize).toInt()
                        parentContentLayout.updateViewLayout(
                            progressLayout,
                            RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (parentContentLayout.height * (100 - percent) / 100)
                            )
                        )

                        resendImage.visibility = View.VISIBLE
                        doneImage.visibility = View.INVISIBLE
                    }

                    3 -> {
                        progressLayout.visibility = View.VISIBLE
                        parentContentLayout.updateViewLayout(
                            progressLayout,
                            RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (parentContentLayout.height * 100 / 100)
                            )
                        )

                        resendImage.visibility = View.INVISIBLE
                        doneImage.visibility = View.VISIBLE

                    }
                }

                // This listener is set for every shown card whatever its state, though the icon is
                // visible only in state 4. When TaskManager.resend returns false, the
                // text_connection_is_disconnect toast is shown.
                resendImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        LinkedHashMap<String, String>().run {
                            this["act"] = "transfer_resend"
                            this["orderid"] = AnalyticsConfig.orderId
                            this["source_path"] = AnalyticsConfig.sourcePath.toString()

                            StatisticsReporter.sendEvent("act_click", this)
                        }
                        if (!TaskManager.resend(transferObject, true)) {
                            Toast.makeText(
                                this@SenderImageLayoutItemHolder.itemView.context,
                                R.string.text_connection_is_disconnect,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                })
            } else {
                // INVISIBLE rather than GONE keeps the empty slots' space in the row.
                val layout = parentContentLayout.parent as ViewGroup
                layout.visibility = View.INVISIBLE
                parentContentLayout.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Passes the file and its folder as parcelables, an empty selectedIndexList and hide_info_icon
     * set to true. It then navigates by action id with the NavController found from this holder's
     * view, so the view must sit inside a navigation host.
     */
    private fun navigateToDetail(mediaFile: MediaFile, mediaFolder: MediaFolder) {
        Bundle().run {
            this.putParcelable("mediaFile", mediaFile)
            this.putParcelable("mediaFolder", mediaFolder)
            val selectedIndexList = ArrayList<Int>()
            this.putIntegerArrayList("selectedIndexList", selectedIndexList)
            this.putBoolean("hide_info_icon", true)
            Navigation.findNavController(itemView)
                .navigate(R.id.action_transfer_to_media_detail, this)
        }
    }

}
