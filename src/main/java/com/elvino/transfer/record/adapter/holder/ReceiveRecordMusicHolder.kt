/*
 * Binds one received audio file row: its name, a description line, a selection badge in edit mode,
 * and a cover icon. The icon comes from the thumbnail when that is a String. Otherwise it comes
 * from the embedded cover read by AudioCoverReader, which is shown at once and also passed to a
 * BitmapSaveTask on the shared ThreadPoolHolder executor. If neither is available, the generic
 * audio icon is used. A tap toggles selection in edit mode or opens the file, and a long press
 * selects the file, asks the parent ReceiveRecordFragment to enter edit mode, and refreshes.
 */
package com.elvino.transfer.record.adapter.holder

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.record.ReceiveRecordAllFragment
import com.elvino.transfer.record.ReceiveRecordFragment
import com.elvino.transfer.record.viewmodel.ReceiveRecordViewModel
import lib.app.core.audio.AudioCoverReader
import lib.app.core.audio.BitmapSaveTask
import lib.app.core.audio.ThreadPoolHolder
import app.activation.state.Logger2
import app.analytics.ClickTracker
import app.analytics.ReceiveRecordTracker
import app.common.AppContext
import app.common.FileUtils
import app.common.TimeFormatter
import app.image.ImageLoaderHolder
import kotlinx.android.extensions.LayoutContainer
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class ReceiveRecordMusicHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    var mediaFile: MediaFile? = null

    fun bind(
        bean: MediaFile,
        editModeViewModel: ReceiveRecordViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        fragment: ReceiveRecordAllFragment
    ) {
        // Updated on every bind, so the holder always exposes the item it currently shows.
        this.mediaFile = bean
        containerView.findViewById<TextView>(TransferR.id.nameTv).text = bean.name
        // A null formatted size becomes an empty string, so the description never shows null.
        val formattedSize = FileUtils.formatPathSize(bean.path) ?: ""
        // The bean must be an AudioFile, or the cast throws. A duration of 0 shows only the size;
        // otherwise the media_duration_size string combines the formatted duration with the size.
        if ((bean as AudioFile).duration == 0L) {
            containerView.findViewById<TextView>(TransferR.id.descTv).text = formattedSize
        } else {
            val d = TimeFormatter.formatDuration(
                (bean).duration,
                TimeUnit.MILLISECONDS
            ) ?: ""
            containerView.findViewById<TextView>(TransferR.id.descTv).text =
                AppContext.getFormattedString(R.string.media_duration_size, d, formattedSize)
        }
        if (editModeViewModel.isEditable.value == true) {
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv)
                .visibility = View.VISIBLE
            if (senderFileSelectedViewModel.isSelect(bean)) {
                containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv)
                    .setImageResource(
                        R.mipmap.ic_box_selected
                    )
            } else {
                containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv)
                    .setImageResource(
                        R.mipmap.ic_box_select
                    )
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // when edit mode changes.
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv)
                .visibility = View.INVISIBLE
        }
        val thumb = bean.thumbnail
        if (thumb is String) {
            ImageLoaderHolder.getInstance()
                .loadUrlWithPlaceholder(
                    containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                    thumb, AppContext.getDrawable(
                        R.mipmap.ic_audio
                    )
                )
        } else {
            val file = bean
            // The cover is read synchronously during bind, on whatever thread calls bind.
            val cover = AudioCoverReader.readCover(file)
            if (Logger2.isValidBitmap(cover)) {
                // ThreadPoolHolder.executor is a shared field. A fixed pool of three threads is
                // created only when needsPool says so, and later binds reuse that pool for saving
                // covers.
                if (Logger2.needsPool(ThreadPoolHolder.executor)) {
                    ThreadPoolHolder.executor =
                        Executors.newFixedThreadPool(3)
                }
                // The non-null assertions depend on isValidBitmap having accepted cover in the
                // check above.
                ThreadPoolHolder.executor?.execute(BitmapSaveTask(file, cover!!))
                ImageLoaderHolder.getInstance()
                    .loadBitmapWithPlaceholder(
                        containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                        cover!!, AppContext.getDrawable(R.mipmap.ic_audio)
                    )
            } else {
                ImageLoaderHolder.getInstance()
                    .loadResource(
                        containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                        R.mipmap.ic_audio
                    )
            }
        }
        containerView.setOnLongClickListener(
            MusicLongClickListener(
                senderFileSelectedViewModel,
                bean,
                fragment
            )
        )
        // The bean captured here is the one from this bind, so a recycled holder's old listener is
        // replaced on each bind.
        containerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (editModeViewModel.isEditable.value == true) {
                    if (senderFileSelectedViewModel.isSelect(bean)) {
                        senderFileSelectedViewModel.unSelectFile(bean)
                    } else {
                        senderFileSelectedViewModel.selectFile(bean, "receive_record_source")
                    }
                    fragment.refresh()
                } else {
                    // Opening a file that is missing from disk shows a toast and stops, so no open
                    // attempt or open statistic is recorded for it.
                    if (!File(bean.path).exists()) {
                        Toast.makeText(AppContext.getContext(), R.string.toast_file_deleted, Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    ClickTracker.trackFileRecordOpen(
                        bean,
                        "receive_record"
                    )
                    AudioCoverReader.openAudioFile(bean.path, itemView.context)
                }
            }
        })
    }

    /**
     * Long press always selects, never unselects, then enters edit mode and refreshes. It returns
     * true so the normal click does not also run.
     */
    class MusicLongClickListener(
        val model: SenderFileSelectedViewModel,
        val file: MediaFile,
        val fragment: ReceiveRecordAllFragment
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            ReceiveRecordTracker.trackReceiveRecordLongClick()
            model.selectFile(file, "receive_record_source")
            (fragment.parentFragment as? ReceiveRecordFragment)?.enterEdit()
            fragment.refresh()
            return true
        }
    }

    companion object {
        val CLICK_MARK_OPEN = "open"
        val CLICK_MARK_CHECK = "check"
    }
}
