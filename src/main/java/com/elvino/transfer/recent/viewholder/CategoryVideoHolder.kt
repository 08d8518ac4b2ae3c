/*
 * Binds one video row in a recent-files list, showing its name, duration and size, an edit-mode
 * checkbox and a thumbnail, and wiring its tap and long-press handlers. Whether edit mode is on is
 * read from EditModeViewModel's enterEditMode LiveData. Which files are selected is kept in
 * SenderFileSelectedViewModel, and both handlers update it before calling enterEditMode(true).
 * Outside edit mode a tap reports a file-open event and hands a Bundle to BaseRecentFragmentVM to
 * open the detail screen. Each bind sets every view it touches and replaces both listeners, so a
 * reused holder shows no state from its previous item.
 */
package com.elvino.transfer.recent.viewholder

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import app.common.FileUtils
import app.common.TimeFormatter
import app.common.StatisticsReporter
import app.transfer.permission.ItemClickListener
import app.image.ImageLoaderHolder
import app.transfer.navigation.FileAnalytics
import app.transfer.permission.FileTypeChecker
import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import util.text.StringFormatter
import kotlinx.android.extensions.LayoutContainer
import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class CategoryVideoHolder(
    override val containerView: View,
    itemClickListener: ItemClickListener<MediaFile>? = null
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * The listeners set here capture this mediaFile and view models, so they must be replaced on
     * every bind for a recycled row to act on the right file.
     */
    fun bind(
        mediaFile: MediaFile,
        editModeViewModel: EditModeViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        baseRecentFragmentVM: BaseRecentFragmentVM
    ) {
        with(containerView) {
            findViewById<TextView>(TransferR.id.nameTv).text = mediaFile.name
            val path = mediaFile.path
            var pathSize = FileUtils.formatPathSize(path)
            // A null size is replaced by an empty string so the description never shows the text
            // "null".
            if (pathSize == null) {
                pathSize = ""
            }
            val time = TimeFormatter.formatDuration((mediaFile as VideoFile).duration, TimeUnit.MILLISECONDS)
            var timeText = if (time != null) time else ""
            val duration = mediaFile.duration

            // With zero duration only the size is shown; otherwise the time text, two spaces, a
            // bar, two spaces and the size.
            if (duration == 0L) {
                findViewById<TextView>(TransferR.id.descTv).text = pathSize
            } else {
                findViewById<TextView>(TransferR.id.descTv).text = "$timeText  |  $pathSize"
            }


            // Only an explicit true shows the checkbox; false or a null LiveData value hides it.
            if (editModeViewModel.enterEditMode.value == true) {
                findViewById<AppCompatImageView>(TransferR.id.selectIv).visibility = View.VISIBLE
                if (senderFileSelectedViewModel.isSelect(mediaFile)) {
                    findViewById<AppCompatImageView>(TransferR.id.selectIv).setImageResource(R.mipmap.ic_box_selected)
                } else {
                    findViewById<AppCompatImageView>(TransferR.id.selectIv).setImageResource(R.mipmap.ic_box_select)
                }
            } else {
                findViewById<AppCompatImageView>(TransferR.id.selectIv).visibility = View.GONE
            }
            val imageLoaderHolder = ImageLoaderHolder.getInstance()

            // The file path is the image source, and a drawable built from the default video item
            // colour is passed as the fallback.
            imageLoaderHolder.loadUrlWithFallback(
                findViewById<AppCompatImageView>(TransferR.id.iconIv),
                mediaFile.path,
                AppContext.getDrawable(R.color.color_video_item_default)
            )

            setOnLongClickListener(
                LongClickListener(
                    senderFileSelectedViewModel,
                    mediaFile,
                    editModeViewModel
                )
            )

            // In edit mode a tap toggles selection, and enterEditMode(true) is set again so
            // observers of the LiveData are notified even though the mode has not changed.
            setOnClickListener {
                if (editModeViewModel.enterEditMode.value == true) {
                    if (senderFileSelectedViewModel.isSelect(mediaFile)) {
                        senderFileSelectedViewModel.unSelectFile(mediaFile)
                        editModeViewModel.enterEditMode(true)
                    } else {
                        senderFileSelectedViewModel.selectFile(
                            mediaFile,
                            "recent"
                        )
                        editModeViewModel.enterEditMode(true)
                    }
                } else {
                    // The stored MIME type wins; only a blank one falls back to detection from the
                    // path.
                    val mimeType = if (!mediaFile.mimeType.isBlank()) {
                        mediaFile.mimeType
                    } else {
                        FileTypeChecker.getMimeType(mediaFile.path)
                    }

                    FileAnalytics.instance.reportFileOpen(
                        "video",
                        editModeViewModel.pageName,
                        mimeType,
                        editModeViewModel.tabName
                    )

                    navigateToDetail(mediaFile, baseRecentFragmentVM)
                }
            }
        }
    }

    /**
     * A long press always selects the file rather than toggling it, and returning true consumes
     * the gesture so no click follows.
     */
    class LongClickListener constructor(
        private val senderFileSelectedViewModel: SenderFileSelectedViewModel,
        private val file: MediaFile,
        private val editModeViewModel: EditModeViewModel
    ) : View.OnLongClickListener {

        override fun onLongClick(view: View?): Boolean {
            senderFileSelectedViewModel.selectFile(file, "recent")

            val paramsMap: MutableMap<String, String> = mutableMapOf()
            paramsMap["act"] = "long_click_file_edit"
            StatisticsReporter.instance.sendEvent("act_click", paramsMap)

            editModeViewModel.enterEditMode(true)
            return true
        }
    }

    private fun navigateToDetail(mediaFile: MediaFile, baseRecentFragmentVM: BaseRecentFragmentVM) {
        val path = File(mediaFile.path)
        // The detail screen receives a folder built from the file's parent directory that holds
        // only this one file.
        val mediaFolder = MediaFolder(path.parent!!)
        mediaFolder.addAlbumFile(mediaFile)
        // If the file no longer exists on disk, only a toast is shown and no navigation happens.
        if (!File(mediaFile.path).exists()) {
            StringFormatter.showToast(
                R.string.toast_file_deleted,
                AppContext.getContext(),
                Toast.LENGTH_SHORT
            )
        } else {
            val bundle = Bundle()
            bundle.putParcelable("mediaFile", mediaFile)
            bundle.putParcelable("mediaFolder", mediaFolder)
            // An empty index list is passed, so the detail screen opens with nothing preselected.
            val selected = ArrayList<Int>()
            bundle.putIntegerArrayList("selectedIndexList", selected)
            bundle.putBoolean("file_manager", true)
            bundle.putBoolean("hide_info_icon", false)

            StatisticsReporter.instance.reportPageRefer(
                "open_file", baseRecentFragmentVM.pageName, mapOf()
            )

            baseRecentFragmentVM.navigateToDetail(bundle)
        }
    }
    companion object {
        const val CLICK_MARK_OPEN = "open"
        const val CLICK_MARK_CHECK = "check"
    }
}
