/*
 * Binds one received video record into a list row and handles taps on it. bind fills in the name,
 * the duration and size text and the thumbnail, and shows a checkbox only while the
 * ReceiveRecordViewModel's isEditable is true. Selection lives in SenderFileSelectedViewModel. A
 * long press, or a tap in edit mode, changes that model and then calls fragment.refresh() so the
 * rows are redrawn. A long press also asks the parent ReceiveRecordFragment to enter edit mode. A
 * tap outside edit mode builds a MediaFolder and navigates to the media detail screen.
 */
package com.elvino.transfer.record.adapter.holder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.analytics.ClickTracker
import app.analytics.ReceiveRecordTracker
import app.common.AppContext
import app.common.FileUtils
import app.common.StatisticsReporter
import app.common.TimeFormatter
import app.image.ImageLoaderHolder
import util.text.StringFormatter
import com.elvino.share.transfer.R
import com.elvino.transfer.R.id
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.record.ReceiveRecordAllFragment
import com.elvino.transfer.record.ReceiveRecordFragment
import com.elvino.transfer.record.viewmodel.ReceiveRecordViewModel
import kotlinx.android.extensions.LayoutContainer
import java.io.File
import java.util.concurrent.TimeUnit

class ReceiveRecordVideoHolder(
    override val containerView: View,
    viewModel: ReceiveRecordViewModel
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    companion object {
        const val CLICK_MARK_OPEN = "open"
        const val CLICK_MARK_CHECK = "check"
    }

    /**
     * Edit state and selection are read only when the row is bound, so the checkbox image changes
     * only after the row is bound again.
     */
    fun bind(
        bean: MediaFile,
        viewModel: ReceiveRecordViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        fragment: ReceiveRecordAllFragment
    ) {
        containerView.findViewById<TextView>(id.nameTv).text = bean.name
        // If formatPathSize returns null, the size text is an empty string.
        val size = FileUtils.formatPathSize(bean.path) ?: ""
        // bind needs bean to be a VideoFile, because the cast throws for any other MediaFile.
        val duration = (bean as VideoFile).duration
        // A zero duration leaves only the size in the row. A nonzero duration shows the formatted
        // time, two spaces, a bar, two spaces, then the size, for example the time text followed
        // by "  |  12 MB".
        if (duration == 0L) {
            containerView.findViewById<TextView>(id.descTv).text = size
        } else {
            val timeLength = TimeFormatter.formatDuration(duration, TimeUnit.MILLISECONDS) ?: ""
            containerView.findViewById<TextView>(id.descTv).text = "$timeLength" + "  |  " + size
        }

        // Comparing with true makes a null LiveData value count as not editable.
        if (viewModel.isEditable.value == true) {
            containerView.findViewById<ImageView>(id.selectIv).visibility = View.VISIBLE
            val isSelectBean = senderFileSelectedViewModel.isSelect(bean)
            if (isSelectBean) {
                containerView.findViewById<AppCompatImageView>(id.selectIv)
                    .setImageResource(R.mipmap.ic_box_selected)
            } else {
                containerView.findViewById<AppCompatImageView>(id.selectIv)
                    .setImageResource(R.mipmap.ic_box_select)
            }
        } else {
            containerView.findViewById<ImageView>(id.selectIv).visibility = View.GONE
        }

        // The thumbnail is loaded from the file path, with the default video colour drawable as
        // the fallback.
        ImageLoaderHolder.getInstance().loadUrlWithFallback(
            containerView.findViewById<AppCompatImageView>(id.iconIv), bean.path,
            AppContext.getDrawable(R.color.color_video_item_default)
        )
        // A new listener is set on every bind so that it captures this row's current bean and
        // fragment.
        containerView.setOnLongClickListener(
            ReceiveRecordLongClickListener(
                senderFileSelectedViewModel,
                file = bean,
                fragment = fragment
            )
        )
        containerView.setOnClickListener {
            // isEditable is read again when the click happens, so a row bound before edit mode
            // began still toggles selection once edit mode is on.
            if (viewModel.isEditable.value == true) {
                //编辑状态添加文件
                if (senderFileSelectedViewModel.isSelect(bean)) {
                    senderFileSelectedViewModel.unSelectFile(bean)
                } else {
                    senderFileSelectedViewModel.selectFile(
                        bean, "receive_record_source"
                    )
                }
                // Refreshing redraws the rows, because bind is the only place that sets the
                // checkbox icon.
                fragment.refresh()
            } else {
                navigateToDetail(bean, fragment, viewModel)
            }
        }
    }

    class ReceiveRecordLongClickListener(
        private val model: SenderFileSelectedViewModel,
        private val file: MediaFile,
        private val fragment: ReceiveRecordAllFragment
    ) : View.OnLongClickListener {
        /**
         * Returning true consumes the long press, so the row's click listener does not also run
         * for it.
         */
        override fun onLongClick(v: View?): Boolean {
            ReceiveRecordTracker.trackReceiveRecordLongClick()
            model.selectFile(file, "receive_record_source")
            (fragment.parentFragment as? ReceiveRecordFragment)?.enterEdit()
            // The refresh shows this row's checkbox, now selected, because edit mode and the new
            // selection are read when the rows are bound again.
            fragment.refresh()
            return true
        }
    }

    /**
     * Chooses the folder the detail screen shows with the file. If bean maps to an expanded folder
     * whose file list is not empty, that folder is used; otherwise a one-file folder is built.
     */
    private fun navigateToDetail(
        bean: MediaFile,
        fragment: ReceiveRecordAllFragment,
        viewModel: ReceiveRecordViewModel
    ) {
        val expandedMediaFileToMediaFolderMap =
            viewModel.expandedMediaFileToMediaFolderMap.value
        // Without an expanded folder holding files, show the file alone in its parent directory
        val mediaFolder = if (Logger2.isInvalid(
                expandedMediaFileToMediaFolderMap?.get(
                    bean
                )
            ) || expandedMediaFileToMediaFolderMap!![bean]!!.fileList.isNullOrEmpty()
        ) {
            // The folder takes the path of the file's parent directory, for example /sdcard/Movies
            // for /sdcard/Movies/a.mp4.
            val folderPath = File(bean.path).parent!!
            MediaFolder(folderPath).apply {
                addAlbumFile(bean)
            }
        } else {
            MediaFolder(expandedMediaFileToMediaFolderMap[bean]!!.folderName).apply {
                // Only the MediaFile entries of the expanded folder's list are copied into the new
                // folder.
                addAlbumFileAll(expandedMediaFileToMediaFolderMap[bean]!!.fileList.filterIsInstance(
                    MediaFile::class.java
                ))
            }
        }
        // The existence check runs after the folder is built. A missing file shows a toast and
        // returns before any tracking or navigation.
        if (!File(bean.path).exists()) {
            StringFormatter.showToast(R.string.toast_file_deleted, AppContext.getContext(), 0)
            return
        }
        ClickTracker.trackFileRecordOpen(bean, "receive_record")
        mediaFolder.run {
            StatisticsReporter.instance.reportPageRefer("open_file", fragment.pageName(), mapOf())
            // The detail screen receives the file and its folder as parcelables, an empty
            // selectedIndexList, and two flags: hide_info_icon set to false and file_manager set
            // to true.
            fragment.navigate(
                R.id.action_receive_record_to_media_detail,
                Bundle().apply {
                    putParcelable("mediaFile", bean)
                    putParcelable("mediaFolder", mediaFolder)
                    putIntegerArrayList(
                        "selectedIndexList",
                        arrayListOf()
                    )
                    putBoolean("hide_info_icon", false)
                    putBoolean("file_manager", true)
                }
            )
        }
    }
}
