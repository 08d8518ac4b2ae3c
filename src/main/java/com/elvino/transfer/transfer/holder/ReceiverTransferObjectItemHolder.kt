/*
 * A RecyclerView view holder that draws one row of a file-transfer list from a TransferObjectItem:
 * the name, the size text, the progress bar, the status icons, an action button and a thumbnail.
 * The adapter's bind step calls updateView, which is the only public entry point. It branches on
 * the transfer object's numeric state (0–4) to set visibility, padding and size suffixes. For
 * completed received items it branches on the numeric type to choose the button label and click
 * handler. The private navigateToDetail is reached from the video handler, and the thumbnail block
 * at the end either loads an existing image or asks ThumbnailRepository for one while showing a
 * default icon.
 */
package com.elvino.transfer.transfer.holder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.common.ApkInstaller
import app.common.FileOpener
import app.common.FileSizeFormatter
import app.common.FileUtils
import app.common.PackageHelper
import app.common.StatisticsReporter
import app.common.AppContext.getContext
import app.common.AppContext.getDimenPixelSize
import app.common.AppContext.getDrawable
import app.common.AppContext.getString
import app.image.ImageLoaderHolder
import app.activation.state.Logger2
import app.transfer.TransferController
import app.transfer.item.TransferObjectItem
import app.share.core.transfer.analytics.AnalyticsConfig
import app.analytics.ClickTracker
import app.kit.android.ui.view.click.ext.onClick
import com.elvino.share.transfer.R
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import app.data.dao.ThumbnailRepository
import java.io.File

class ReceiverTransferObjectItemHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Used as the log tag in the type-4 open handler; openOtherDetail logs under the class's
     * simple name instead.
     */
    val TAG = "ReceiverTransferObjectItemHolder"

    /**
     * Every view is looked up once, when the holder is created, and reused on each rebind;
     * updateView only changes their text, visibility, drawables and click handlers.
     */
    val filenameText = itemView.findViewById<TextView>(R.id.filename_test)
    val fileSizeText = itemView.findViewById<TextView>(R.id.filesize_test)
    val warringImage = itemView.findViewById<ImageView>(R.id.warringImage)
    val finishImage = itemView.findViewById<ImageView>(R.id.finishImage)
    val cancelImage = itemView.findViewById<ImageView>(R.id.cancelImage)
    val resendImage = itemView.findViewById<ImageView>(R.id.resendImage)
    val operationButton = itemView.findViewById<TextView>(R.id.operationButton)

    val imageView = itemView.findViewById<ImageView>(R.id.thumbnail_image)
    val progressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar)
    val paddingLayout = itemView.findViewById<LinearLayout>(R.id.paddingLayout)

    /**
     * The file's existence is checked first because the received file may have been deleted after
     * the row was drawn. If it is missing, the user sees the deleted-file toast and no navigation
     * happens. The bundle passes an empty selection list and hides the info icon on the detail
     * screen. Navigation.findNavController throws IllegalStateException if itemView is not inside
     * a NavHost.
     */
    private fun navigateToDetail(mediaFile: MediaFile, mediaFolder: MediaFolder) {
        if(File(mediaFile.path).exists()) {
            val bundle = Bundle().apply {
                putParcelable("mediaFile", mediaFile)
                putParcelable("mediaFolder", mediaFolder)
                putIntegerArrayList("selectedIndexList", arrayListOf())
                putBoolean("hide_info_icon", true)
            }

            Navigation.findNavController(itemView).navigate(
                R.id.action_transfer_to_media_detail,
                bundle
            )
        }else{
            Toast.makeText(getContext(), getString(R.string.toast_file_deleted), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a view intent for the file at fileName and starts it only when some activity resolves
     * it; otherwise nothing happens and the user gets no message. Any exception, for example
     * FileProvider rejecting a path outside its configured roots, is logged and swallowed.
     */
    private fun openOtherDetail(context:Context, fileName:String){
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.action = Intent.ACTION_VIEW
            var uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                uri = FileProvider.getUriForFile(context,"com.elvino.share.transfer.fileProvider",  File(fileName))
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            }else{
                uri = Uri.fromFile( File(fileName))
            }
            intent.data = uri
            val componentName = intent.resolveActivity(context.packageManager)
            if(componentName != null) {
                context.startActivity(intent)
            }
        }catch (e:Exception){
            Logger2.error(ReceiverTransferObjectItemHolder::class.java.simpleName,e.toString())
        }
    }

    /**
     * Nearly every view property is set on each call, because the holder is recycled between rows
     * and must not keep values from an earlier row. State values outside 0–4 leave the icons and
     * button as the previous bind left them.
     */
    fun updateView(transferObjectItem: TransferObjectItem) {
        val transferObject = transferObjectItem.transferObject
        val isSender = transferObjectItem.isSender;

        filenameText.text = transferObject.displayName
        // Each formatted size is joined from the pair's two parts, so the text reads current/total
        // followed by a trailing space that separates any state suffix added below.
        val currentSize = FileSizeFormatter.splitSize(transferObject.currentSize)
        val fileSize = FileSizeFormatter.splitSize(transferObject.fileSize)
        var fileSizeStr =
            currentSize.first + currentSize.second + "/" + fileSize.first + fileSize.second + " "

        // The cancel handler is set for every state but is only reachable in states 0 and 1, where
        // the icon is visible. It reports a click event with the order id and source path, then
        // cancels this single transfer object.
        cancelImage.onClick {
            val map: HashMap<String, String> = LinkedHashMap()
            map["act"] = "transfer_cancel_single"
            map["orderid"] = AnalyticsConfig.orderId
            map["source_path"] = AnalyticsConfig.sourcePath.toString()
            StatisticsReporter.sendEvent("act_click", map)

            TransferController.cancel(arrayListOf(transferObject), true)
        }

        // A zero-byte file would divide by zero, so it shows a full bar. Otherwise the percentage
        // is truncated by integer division: 512 of 2048 bytes gives 51200 / 2048 = 25.
        if (transferObject.fileSize == 0L) {
            progressBar.progress = 100
        } else {
            progressBar.progress = (transferObject.currentSize * 100 / transferObject.fileSize).toInt()
        }

        when (transferObject.state) {
            0 -> {
                fileSizeStr = fileSizeStr + getString(R.string.text_transfer_suffix_queue)

                warringImage.visibility = View.INVISIBLE
                finishImage.visibility = View.INVISIBLE
                cancelImage.visibility = View.VISIBLE
                resendImage.visibility = View.INVISIBLE

                operationButton.visibility = View.INVISIBLE

                progressBar.visibility = View.VISIBLE
                // Padding is zeroed whenever the progress bar is shown; states 2 and 3 hide the
                // bar with GONE and add dp2 of top padding instead.
                paddingLayout.setPadding(0,0,0,0)
                progressBar.progressDrawable = getDrawable(R.drawable.transfer_progress_item_bg_normal)
            }
            // 中
            1 -> {
                warringImage.visibility = View.INVISIBLE
                finishImage.visibility = View.INVISIBLE
                cancelImage.visibility = View.VISIBLE
                resendImage.visibility = View.INVISIBLE

                operationButton.visibility = View.INVISIBLE

                progressBar.visibility = View.VISIBLE
                progressBar.progressDrawable = getDrawable(R.drawable.transfer_progress_item_bg_normal)
                paddingLayout.setPadding(0,0,0,0)
            }
            // 完成
            2 -> {
                // In a completed row the sender only gets the finish icon, while the receiver gets
                // the action button, whose label and handler depend on the file type.
                warringImage.visibility = View.INVISIBLE

                progressBar.visibility = View.GONE
                paddingLayout.setPadding(0,getDimenPixelSize(R.dimen.dp2),0,0)

                if(isSender){
                    // 完成
                    finishImage.visibility = View.VISIBLE

                    operationButton.visibility = View.INVISIBLE

                }else {
                    finishImage.visibility = View.INVISIBLE

                    // 操作按钮
                    operationButton.visibility = View.VISIBLE

                    when (transferObject.type) {
                        0 -> {
                            operationButton.setText(R.string.text_open)
                        }
                        1 -> {
                            operationButton.setText(R.string.text_open)
                            operationButton.onClick {
                                ClickTracker.track(transferObject.type)
                                // Wraps the received video in a VideoFile and a MediaFolder for
                                // its parent directory holding just that file, so the detail
                                // screen opens a one-item album. Both !! operators throw if toPath
                                // is null or the path has no parent.
                                val mediaFile = VideoFile(transferObject.toPath!!)
                                mediaFile.name = transferObject.displayName
                                val mediaFolder = MediaFolder(File(transferObject.toPath!!).parent!!)
                                mediaFolder.addAlbumFile(mediaFile)
                                navigateToDetail(mediaFile, mediaFolder)
                            }
                        }
                        2 -> {
                            operationButton.setText(R.string.text_open)
                            operationButton.onClick {
                                ClickTracker.track(transferObject.type)
                                // The existence check runs at click time, not at bind time, so a
                                // file deleted after the row was drawn gets a toast instead of a
                                // failed open.
                                if(!File(transferObject.toPath!!).exists()){
                                    Toast.makeText(getContext(), getString(R.string.toast_file_deleted), Toast.LENGTH_SHORT).show()
                                    return@onClick
                                }
                                FileOpener.openFile(itemView.context, File(transferObject.toPath!!))
                            }
                        }
                        3 -> {
                            // The package name is parsed from the archive once and cached on the
                            // item, so later rebinds skip the parse. If the archive can't be read,
                            // it stays null and is parsed again on the next bind.
                            if(transferObjectItem.packageName == null){
                                val apkInfo = PackageHelper.getArchiveInfo(transferObject.toPath!!)
                                transferObjectItem.packageName = apkInfo?.packageName
                            }

                            // A null or empty label for the package means it is treated as not
                            // installed, and the button offers install. Otherwise the installed
                            // version is compared with the archive's version.
                            val archiveLabel = PackageHelper.getAppLabel(transferObjectItem.packageName)
                            if(archiveLabel.isNullOrEmpty()){
                                operationButton.setText(R.string.text_install)
                                operationButton.onClick {
                                    val map: HashMap<String, String> = LinkedHashMap()
                                    map["act"] = "transfer_install"
                                    map["orderid"] = AnalyticsConfig.orderId
                                    map["source_path"] = AnalyticsConfig.sourcePath.toString()
                                    StatisticsReporter.sendEvent("act_click", map)
                                    if(!File(transferObject.toPath!!).exists()){
                                        Toast.makeText(getContext(), getString(R.string.toast_file_deleted), Toast.LENGTH_SHORT).show()
                                        return@onClick
                                    }
                                    ApkInstaller.installApkFromUri(
                                        itemView.context, FileUtils.getFileUri(
                                            itemView.context, transferObject.toPath!!
                                        )
                                    )
                                }
                            }else {
                                // The !! throws if PackageHelper returns no version code for a
                                // package whose label was found.
                                val versionCode =
                                    PackageHelper.getVersionCode(transferObjectItem.packageName)!!
                                val archiveVersionCode =
                                    PackageHelper.getArchiveVersionCode(transferObject.toPath!!)
                                // Upgrade is offered only when the installed version is strictly
                                // lower. Installed 10 with archive 12 shows upgrade; installed 12
                                // with archive 12, or installed 13, shows open and launches the
                                // installed app.
                                if ((versionCode < archiveVersionCode)) {
                                    operationButton.setText(R.string.text_upgrade)
                                    // Reports the upgrade click with the same analytics fields as
                                    // install, then installs through a URI built by FileUtils from
                                    // the received path.
                                    operationButton.onClick {
                                        val map: HashMap<String, String> = LinkedHashMap()
                                        map["act"] = "transfer_upgrade"
                                        map["orderid"] = AnalyticsConfig.orderId
                                        map["source_path"] = AnalyticsConfig.sourcePath.toString()
                                        StatisticsReporter.sendEvent("act_click", map)
                                        if(!File(transferObject.toPath!!).exists()){
                                            Toast.makeText(getContext(), getString(R.string.toast_file_deleted), Toast.LENGTH_SHORT).show()
                                            return@onClick
                                        }
                                        ApkInstaller.installApkFromUri(
                                            itemView.context, FileUtils.getFileUri(
                                                itemView.context, transferObject.toPath!!
                                            )
                                        )
                                    }
                                } else {
                                    operationButton.setText(R.string.text_open)
                                    // Opening launches the installed package by name, not the
                                    // received archive, so it works even if the archive is
                                    // missing. The file check still stops it with the deleted-file
                                    // toast when the archive is gone.
                                    operationButton.onClick {
                                        ClickTracker.track(transferObject.type)
                                        if(!File(transferObject.toPath!!).exists()){
                                            Toast.makeText(getContext(), getString(R.string.toast_file_deleted), Toast.LENGTH_SHORT).show()
                                            return@onClick
                                        }
                                        ApkInstaller.openApp(
                                            itemView.context,
                                            transferObjectItem.packageName as String
                                        )
                                    }
                                }
                            }
                        }
                        4 -> {
                            operationButton.setText(R.string.text_open)
                            // Generic files are handed to FileOpener after the same click-time
                            // existence check, and the path is logged first for debugging.
                            operationButton.onClick {
                                ClickTracker.track(transferObject.type)
                                if(!File(transferObject.toPath!!).exists()){
                                    Toast.makeText(getContext(), getString(R.string.toast_file_deleted), Toast.LENGTH_SHORT).show()
                                    return@onClick
                                }
                                Logger2.debug(
                                    TAG,
                                    "open file, filepath = ${transferObject.toPath}"
                                )
                                FileOpener.openFile(itemView.context,File(transferObject.toPath!!))
                            }
                        }
                    }
                }
                // These run after every completed branch, so a finished row never shows cancel or
                // resend, whatever the sender flag or type.
                cancelImage.visibility = View.INVISIBLE
                resendImage.visibility = View.INVISIBLE
            }
            // 取消
            3 -> {
                // A cancelled row hides the progress bar and every action, keeping only the size
                // text with the cancel suffix.
                fileSizeStr = fileSizeStr + getString(R.string.text_transfer_cancel_suffix)

                warringImage.visibility = View.INVISIBLE
                progressBar.visibility = View.GONE
                paddingLayout.setPadding(0,getDimenPixelSize(R.dimen.dp2),0,0)

                finishImage.visibility = View.INVISIBLE

                cancelImage.visibility = View.INVISIBLE

                if(isSender){
                    resendImage.visibility = View.INVISIBLE
                }else{
                    resendImage.visibility = View.INVISIBLE
                }
                operationButton.visibility = View.INVISIBLE
            }
            // 失败
            4 -> {
                // A failure suffix is set off by " | " and names the direction: send failed for
                // the sender, receive failed for the receiver. The bar stays visible with the
                // warning drawable and shows how far the transfer got.
                fileSizeStr = fileSizeStr + " | " + getString(if(isSender) R.string.text_send_failed else R.string.text_receive_fail)

                warringImage.visibility = View.VISIBLE
                finishImage.visibility = View.INVISIBLE

                progressBar.visibility = View.VISIBLE
                progressBar.progressDrawable = getDrawable(R.drawable.transfer_progress_item_bg_warring)
                paddingLayout.setPadding(0,0,0,0)

                cancelImage.visibility = View.INVISIBLE
                resendImage.visibility = View.INVISIBLE
                // Resend is offered only on the sending side; the receiver sees just the warning
                // icon.
                if (isSender) {
                    resendImage.visibility = View.VISIBLE
                } else {
                    resendImage.visibility = View.INVISIBLE
                }

                operationButton.visibility = View.INVISIBLE
            }
        }

        // Assigned after the state branch so that the queue, cancel or failure suffix appended
        // there is included.
        fileSizeText.text = fileSizeStr

        // Thumbnails follow the type. An existing thumbnailFile is loaded with a type-specific
        // fallback. Without one, a completed APK takes its icon from the received archive, and the
        // other cases show a default icon while the repository is asked for a thumbnail. Type 0
        // leaves the image view untouched.
        if (transferObject.type == 3) {
            if(transferObject.thumbnailFile != null) {
                ImageLoaderHolder.getInstance().loadImageUrl(
                    imageView,
                    transferObject.thumbnailFile!!.absolutePath,
                    R.mipmap.ic_default_app
                )
            } else {
                if(2 == transferObject.state){
                    // Only a completed transfer is read from toPath, because before state 2 the
                    // archive at that path may not be fully written.
                    ImageLoaderHolder.getInstance().loadApkFile(imageView, transferObject.toPath!!)
                }else{
                    ThumbnailRepository.loadThumbnailFile(transferObject)
                    ImageLoaderHolder.getInstance().loadResourceImage(imageView, R.mipmap.ic_default_app)
                }
            }
        }else if (transferObject.type == 1) {
            if(transferObject.thumbnailFile != null) {
                ImageLoaderHolder.getInstance().loadImageUrl(imageView, transferObject.thumbnailFile!!.absolutePath, R.mipmap.ic_default_video)
            }else if(2 == transferObject.state) {
                ImageLoaderHolder.getInstance().loadResourceImage(imageView, R.mipmap.ic_default_video)
            }else{
                ThumbnailRepository.loadThumbnailFile(transferObject)
                ImageLoaderHolder.getInstance().loadResourceImage(imageView, R.mipmap.ic_default_video)
            }
        } else if (transferObject.type == 2) {
            if(transferObject.thumbnailFile != null) {
                ImageLoaderHolder.getInstance()
                    .loadImageUrl(
                        imageView,
                        transferObject.thumbnailFile!!.absolutePath,
                        R.mipmap.ic_default_music
                    )
            }else {
                // Audio asks the repository whenever no thumbnail exists, whatever the state, and
                // shows the music placeholder meanwhile.
                ImageLoaderHolder.getInstance().loadResourceImage(imageView, R.mipmap.ic_default_music)
                ThumbnailRepository.loadThumbnailFile(transferObject)
            }
        } else if (transferObject.type == 4) {
            // Generic files never get a generated thumbnail; they always show the default file
            // icon.
            ImageLoaderHolder.getInstance().loadResourceImage(imageView, R.mipmap.ic_default_file)
        }
    }
}
