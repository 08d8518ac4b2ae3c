/*
 * Binds one audio row: its name, a size or duration-and-size line, a selection icon during edit
 * mode, and cover art. A thumbnail string is loaded directly. Without one, the cover is extracted
 * from the audio, shown at once and saved on a shared background pool. A tap toggles selection in
 * edit mode; otherwise it checks that the file exists, reports the open and hands the path to
 * AudioCoverReader to play. A long press selects the row and turns edit mode on.
 */
package com.elvino.transfer.recent.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import lib.app.core.audio.AudioCoverReader
import lib.app.core.audio.BitmapSaveTask
import lib.app.core.audio.ThreadPoolHolder
import app.activation.state.Logger2
import app.common.AppContext
import app.common.FileUtils
import app.common.StatisticsReporter
import app.common.TimeFormatter
import app.image.ImageLoaderHolder
import app.transfer.navigation.FileAnalytics
import app.transfer.permission.FileTypeChecker
import app.transfer.permission.ItemClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import util.text.StringFormatter
import kotlinx.android.extensions.LayoutContainer
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class CategoryMusicHolder(override val containerView: View, itemClickListener: ItemClickListener<MediaFile>? = null) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    private var mediaFile: MediaFile? = null

    fun bind(
        bean: MediaFile,
        position: Int,
        editModeViewModel: EditModeViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel
    ) {
        // Keeps the last bound item on the holder.
        mediaFile = bean
        containerView.findViewById<TextView>(TransferR.id.nameTv).text = bean.name
        // A null formatted size becomes an empty string, so the text never shows "null".
        val formatSize = FileUtils.formatPathSize(bean.path) ?: ""
        // The bound item must be an AudioFile, or this cast throws.
        val duration = (bean as AudioFile).duration
        // A duration of 0 means unknown, so only the size is shown. Any other value is read as
        // milliseconds and combined with the size through the media_duration_size string.
        if (duration == 0L) {
            containerView.findViewById<TextView>(TransferR.id.descTv).text = formatSize
        } else {
            val formatDuration = TimeFormatter.formatDuration(duration, TimeUnit.MILLISECONDS) ?: ""
            containerView.findViewById<TextView>(TransferR.id.descTv).text =
                AppContext.getFormattedString(R.string.media_duration_size, formatDuration, formatSize)
        }
        // A null edit-mode value counts as off.
        if (editModeViewModel.enterEditMode.value == true) {
            containerView.findViewById<ImageView>(TransferR.id.selectIv).visibility = View.VISIBLE
            if (senderFileSelectedViewModel.isSelect(bean)) {
                containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).setImageResource(R.mipmap.ic_box_selected)
            } else {
                containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).setImageResource(R.mipmap.ic_box_select)
            }
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when
            // edit mode toggles.
            containerView.findViewById<ImageView>(TransferR.id.selectIv).visibility = View.INVISIBLE
        }
        val coverUrl = bean.thumbnail
        // The is-String check also rejects a null thumbnail and sends it to cover extraction.
        if (coverUrl is String) {
            ImageLoaderHolder.getInstance().loadUrlWithPlaceholder(
                containerView.findViewById(TransferR.id.iconIv),
                coverUrl,
                AppContext.getDrawable(R.mipmap.ic_audio)
            )
        } else {
            // The cover is read on the calling thread during bind; only the saving step moves to
            // the pool.
            val bitmap = AudioCoverReader.readCover(bean)
            if (Logger2.isValidBitmap(bitmap)) {
                // The executor is a shared static field, so a pool that was shut down is replaced
                // here with a new three-thread pool before use.
                if (Logger2.isShutdown(ThreadPoolHolder.executor)) {
                    ThreadPoolHolder.executor = Executors.newFixedThreadPool(3)
                }
                // If the executor is null the save is skipped, but the bitmap is still displayed
                // below.
                ThreadPoolHolder.executor?.execute(
                    BitmapSaveTask(
                        bean,
                        bitmap!!
                    )
                )
                // The bitmap is shown at once without waiting for the save to finish.
                ImageLoaderHolder.getInstance().loadBitmapWithPlaceholder(
                    containerView.findViewById(TransferR.id.iconIv),
                    bitmap!!,
                    AppContext.getDrawable(R.mipmap.ic_audio)
                )
            } else {
                // An unreadable or invalid cover falls back to the default audio icon.
                ImageLoaderHolder.getInstance().loadResource(
                    containerView.findViewById(TransferR.id.iconIv),
                    R.mipmap.ic_audio
                )
            }
        }

        itemView.setOnLongClickListener {
            senderFileSelectedViewModel.selectFile(bean, "recent")
            val mapData = mutableMapOf<String, String>()
            mapData["act"] = "long_click_file_edit"
            StatisticsReporter.sendEvent("act_click", mapData)
            editModeViewModel.enterEditMode(true)
            // Returning true consumes the long press, so the click listener does not also run.
            return@setOnLongClickListener true
        }
        itemView.setOnClickListener {
            // Edit mode is read at tap time, not at bind time.
            if (editModeViewModel.enterEditMode.value == true) {
                if (senderFileSelectedViewModel.isSelect(bean)) {
                    senderFileSelectedViewModel.unSelectFile(bean)
                    // After unselecting, edit mode is set to true again, so it stays on even when
                    // nothing is selected.
                    editModeViewModel.enterEditMode(true)
                } else {
                    senderFileSelectedViewModel.selectFile(bean, "recent")
                    editModeViewModel.enterEditMode(true)
                }
            } else {
                // The existence check runs only on the open path; selection in edit mode works
                // even for deleted files.
                if (!File(bean.path).exists()) {
                    StringFormatter.showToast(R.string.toast_file_deleted, AppContext.getContext(), 0)
                    return@setOnClickListener
                }
                // A blank stored MIME type falls back to a lookup from the file path.
                val mimeType = if (bean.mimeType.isNotBlank()) {
                    bean.mimeType
                } else {
                    FileTypeChecker.FileTypes.getMimeType(bean.path)
                }
                FileAnalytics.reportFileOpen(
                    "music",
                    editModeViewModel.pageName,
                    mimeType,
                    editModeViewModel.tabName
                )
                AudioCoverReader.openAudioFile(bean.path, itemView.context)
            }
        }
    }

    companion object {
        val CLICK_MARK_CHECK = "check"
        val CLICK_MARK_OPEN = "open"
    }
}
