/*
 * Binds one transfer row in a RecyclerView to a TransferObjectItem. Each call to updateView reads
 * the shared transfer object again and builds a size line of current/total bytes plus a state
 * suffix. It then sets the progress bar and shows or hides the warning, finish, cancel, resend and
 * operation views by state and by whether this side is the sender. Last, it picks a thumbnail by
 * file type. Cancel and resend clicks log an analytics event and pass the object to
 * TransferController.TaskManager.
 */
package com.elvino.transfer.transfer.holder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoaderHolder
import app.transfer.TransferController
import app.transfer.item.TransferObjectItem
import app.share.core.transfer.analytics.AnalyticsConfig
import app.common.AppContext
import app.common.FileSizeFormatter
import app.common.StatisticsReporter
import com.elvino.share.transfer.R
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import app.data.dao.ThumbnailRepository

class SenderTransferObjectItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Child views are looked up once when the holder is created and reused for every bind, so the
     * layout must contain each of these ids.
     */
    val filenameText: TextView = itemView.findViewById(R.id.filename_test)
    val fileSizeText: TextView = itemView.findViewById(R.id.filesize_test)
    val warringImage: ImageView = itemView.findViewById(R.id.warringImage)
    val finishImage: ImageView = itemView.findViewById(R.id.finishImage)
    val cancelImage: ImageView = itemView.findViewById(R.id.cancelImage)
    val resendImage: ImageView = itemView.findViewById(R.id.resendImage)
    val operationButton: TextView = itemView.findViewById(R.id.operationButton)

    val imageView: ImageView = itemView.findViewById(R.id.thumbnail_image)
    val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
    val paddingLayout: LinearLayout = itemView.findViewById(R.id.paddingLayout)

    /**
     * Opens the media detail screen for one file of a folder. Both go in as parcelables with an
     * empty selection list. The nav controller is found from itemView, so the view must sit inside
     * a navigation host.
     */
    private fun navigateToDetail(file: MediaFile, folder: MediaFolder) {
        val bundle = Bundle().apply {
            putParcelable("mediaFile", file)
            putParcelable("mediaFolder", folder)
            putIntegerArrayList("selectedIndexList", ArrayList<Int>())
        }
        Navigation.findNavController(itemView).navigate(R.id.action_transfer_to_media_detail, bundle)
    }


    /**
     * Each state branch sets the visibility of all six status views, because a recycled holder
     * still shows the previous row's state.
     */
    fun updateView(transferObjectItem: TransferObjectItem){
        val transferObject = transferObjectItem.transferObject
        val isSender = transferObjectItem.isSender
        filenameText.text=transferObjectItem.transferObject.displayName
        val splitCurrentFileSize = FileSizeFormatter.splitSize(transferObject.currentSize)
        val splitAllFileSize = FileSizeFormatter.splitSize(transferObject.fileSize)
        // Each split pair is joined with no separator, and the trailing space lets a state suffix
        // follow; states 1 and 2 add none.
        var text = splitCurrentFileSize.first + splitCurrentFileSize.second + "/" + splitAllFileSize.first + splitAllFileSize.second + " "

        // Listeners are replaced on every bind so that the captured transferObject is the one this
        // row shows now, not one from before recycling.
        cancelImage.setOnClickListener(CancelClickListener(transferObject))
        resendImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val map = LinkedHashMap<String, String>()
                map.put("act", "transfer_resend")
                map.put("orderid", AnalyticsConfig.orderId)
                map.put("source_path", AnalyticsConfig.sourcePath.toString())
                StatisticsReporter.sendEvent("act_click", map)
                // A false result leaves the row's views unchanged and only shows a short toast;
                // the row updates on its next bind.
                val result = TransferController.TaskManager.resend(transferObject, true)
                if (!result) {
                    Toast.makeText(itemView.context, R.string.text_connection_is_disconnect,
                            Toast.LENGTH_SHORT).show()
                }
            }
        })
        // A zero-byte file shows a full bar. This avoids dividing by zero; the state in the
        // shared object is left as it is.
        if (transferObject.fileSize == 0L) {
            progressBar.setProgress(100)
        } else {
            // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200 /
            // 2048 = 25 percent, while 512 / 2048 * 100 would give 0.
            progressBar.setProgress((transferObject.currentSize * 100 / transferObject.fileSize).toInt())
        }
        // States: 0 queued, 1 transferring, 2 finished, 3 cancelled, 4 failed
        when (transferObject.state) {
            // Queued and transferring rows look the same apart from the queue suffix: normal bar
            // drawable, only the cancel icon, no top padding.
            0 -> {
                text = text + AppContext.getString(R.string.text_transfer_suffix_queue)

                warringImage.visibility= View.INVISIBLE
                finishImage.visibility= View.INVISIBLE
                cancelImage.visibility= View.VISIBLE
                resendImage.visibility= View.INVISIBLE
                operationButton.visibility= View.INVISIBLE
                progressBar.visibility= View.VISIBLE
                progressBar.progressDrawable= AppContext.getDrawable(R.drawable.transfer_progress_item_bg_normal)
                paddingLayout.setPadding(0, 0, 0, 0)
            }
            1 -> {
                warringImage.visibility= View.INVISIBLE
                finishImage.visibility= View.INVISIBLE
                cancelImage.visibility= View.VISIBLE
                resendImage.visibility= View.INVISIBLE
                operationButton.visibility= View.INVISIBLE
                progressBar.visibility= View.VISIBLE
                progressBar.progressDrawable= AppContext.getDrawable(R.drawable.transfer_progress_item_bg_normal)
                paddingLayout.setPadding(0, 0, 0, 0)
            }
            // A finished row hides the bar and adds a small top padding in its place. The sender
            // sees a finish mark, the receiver an operation button.
            2 -> {
                warringImage.visibility= View.INVISIBLE
                progressBar.visibility= View.GONE
                paddingLayout.setPadding(0, AppContext.getDimenPixelSize(R.dimen.dp2), 0, 0)
                if (isSender) {
                    finishImage.visibility= View.VISIBLE
                    operationButton.visibility= View.INVISIBLE
                } else {
                    finishImage.visibility= View.INVISIBLE
                    operationButton.visibility= View.VISIBLE
                    // Types 0 to 4 all label the button text_open; any other type keeps the label
                    // the button already had.
                    when (transferObject.type) {
                        0 -> operationButton.setText(R.string.text_open)
                        1 -> operationButton.setText(R.string.text_open)
                        2 -> operationButton.setText(R.string.text_open)
                        3 -> operationButton.setText(R.string.text_open)
                        4 -> operationButton.setText(R.string.text_open)
                    }
                }
                cancelImage.visibility= View.INVISIBLE
                resendImage.visibility= View.INVISIBLE

            }
            // A cancelled row offers no resend on either side, so only the size line with its
            // cancel suffix remains.
            3 -> {
                text = text + AppContext.getString(R.string.text_transfer_cancel_suffix)
                warringImage.visibility= View.INVISIBLE
                progressBar.progressDrawable= AppContext.getDrawable(R.drawable.transfer_progress_item_bg_normal)
                progressBar.visibility= View.GONE
                paddingLayout.setPadding(0, AppContext.getDimenPixelSize(R.dimen.dp2), 0, 0)
                finishImage.visibility= View.INVISIBLE
                cancelImage.visibility= View.INVISIBLE
                if (isSender) {
                    resendImage.visibility= View.INVISIBLE
                } else {
                    resendImage.visibility= View.INVISIBLE
                }
                operationButton.visibility= View.INVISIBLE
            }
            4 -> {
                // The text already ends in a space, so the failure message follows a " | " divider
                // and is worded for send or receive.
                text = text + " | " + AppContext.getString(if (isSender)
                    R.string.text_send_failed
                else
                    R.string.text_receive_fail)
                warringImage.visibility= View.VISIBLE
                finishImage.visibility= View.INVISIBLE
                progressBar.visibility= View.VISIBLE
                // The bar stays visible at the progress reached before the failure, drawn with the
                // warning drawable.
                progressBar.progressDrawable= AppContext.getDrawable(R.drawable.transfer_progress_item_bg_warring)
                paddingLayout.setPadding(0, 0, 0, 0)
                cancelImage.visibility= View.INVISIBLE
                resendImage.visibility= View.INVISIBLE
                // Only the sender can resend a failed transfer; this overrides the INVISIBLE set
                // just above.
                if (isSender) {
                    resendImage.visibility= View.VISIBLE
                } else {
                    resendImage.visibility= View.INVISIBLE
                }
                operationButton.visibility= View.INVISIBLE
            }
        }
        fileSizeText.text=text
        // Thumbnails are chosen by type: 3 loads an APK icon from fromPath, 1 loads fromPath with
        // the default video icon as fallback, 2 uses music art, and 4 uses a generic file icon.
        if(transferObject.type == 3) {
            ImageLoaderHolder.getInstance().loadApkFile(imageView, transferObject.fromPath)
        }else if (transferObject.type== 1){
            ImageLoaderHolder.getInstance().loadWithFallback(
                imageView,
                transferObject.fromPath,
                AppContext.getDrawable(R.mipmap.ic_default_video)
            )
        }else if (transferObject.type== 2){
            // A music row uses its thumbnail file when one is set. Otherwise it shows the default
            // icon and asks ThumbnailRepository for the bytes; only a later bind that finds
            // thumbnailFile set will show them.
            if(transferObject.thumbnailFile != null) {
                ImageLoaderHolder.getInstance().loadImageUrl(imageView, transferObject.thumbnailFile!!.absolutePath, R.mipmap.ic_default_music)
            } else {
                ImageLoaderHolder.getInstance().loadResourceImage(imageView,R.mipmap.ic_default_music)
                ThumbnailRepository.loadThumbnailBytes(transferObject)
            }
        }else if (transferObject.type== 4){
            ImageLoaderHolder.getInstance().loadResourceImage(imageView,R.mipmap.ic_default_file)
        }

    }
}
