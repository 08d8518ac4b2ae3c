/*
 * Binds one selected-file row: bind stores the file and fills the icon, name and size text
 * depending on whether it is an app package, photo, audio, video, or a local file or folder. Icons
 * load through a shared image loader, using a lazily created color placeholder or an app-icon
 * placeholder. For audio without a string thumbnail, the embedded cover is read and, when valid,
 * handed to a background save task on a shared pool. A click on the delete area reports the bound
 * file and its adapter position to the listener.
 */
package com.elvino.transfer.main.adapter

import android.graphics.drawable.Drawable
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.elvino.share.transfer.R
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile

import app.common.AppContext
import app.common.FileUtils
import lib.app.core.audio.AudioCoverReader
import lib.app.core.audio.BitmapSaveTask
import lib.app.core.audio.ThreadPoolHolder
import app.activation.state.Logger2
import app.image.ImageLoaderHolder
import app.transfer.file.LocalFile
import app.transfer.file.TransferFile2
import app.transfer.permission.ItemClickListener

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_pop_selected_file.view.*

import java.util.concurrent.Executors

class SelectedFileHolder(itemView: View, listener: ItemClickListener<BaseFile>? = null) :
    RecyclerView.ViewHolder(itemView),
    LayoutContainer {
    override val containerView: View
        get() = itemView

    /**
     * Created on first use from DefaultColorProvider and then reused for every photo, video and
     * audio load in this holder.
     */
    private val drawableHolder: Drawable by lazy(DefaultColorProvider)

    /**
     * bind must run before the delete click fires, since the click handler reads this field.
     */
    private lateinit var baseFile: BaseFile

    /**
     * Registers the click only when a listener exists; adapterPosition is read at click time, so
     * it reflects moves or removals made since binding.
     */
    init {
        if (listener != null) {
            containerView.findViewById<ConstraintLayout>(R.id.deleteCl).setOnClickListener {
                listener.onItemClick(it, adapterPosition, baseFile)
            }
        }
    }

    private val placeholder = AppContext.getDrawable(R.mipmap.ic_default_app)

    fun bind(bean: BaseFile) {
        baseFile = bean
        if (bean is ApkFile) {
            ImageLoaderHolder.getInstance()
                .loadApkWithFallback(containerView.iconIv, bean.path, placeholder)
            containerView.nameTv.text = bean.name
            // A null size string becomes empty text so a recycled row never keeps a previous
            // file's size.
            containerView.descTv.text = FileUtils.formatPathSize(bean.path) ?: ""
        } else if (bean is PhotoFile) {
            with(bean as PhotoFile) {
                ImageLoaderHolder.getInstance()
                    .loadUrlWithFallback(containerView.iconIv, path, drawableHolder)
                containerView.nameTv.text = name
                containerView.descTv.text = FileUtils.formatPathSize(path) ?: ""
            }
        } else if (bean is AudioFile) {
            val audioFile = (bean as AudioFile)
            val thumbnail = audioFile.thumbnail
            // A string thumbnail is loaded as a path or URL; anything else falls back to reading
            // the cover from the audio file itself.
            if (thumbnail is String) {
                ImageLoaderHolder.getInstance()
                    .loadUrlWithPlaceholder(containerView.iconIv, thumbnail, drawableHolder)
            } else {
                val bitmap = AudioCoverReader.readCover(audioFile)
                if (Logger2.isValidBitmap(bitmap)) {
                    // The pool is created on first need with three threads and kept in the shared
                    // holder for later cover saves.
                    if (ThreadPoolHolder.executor == null) {
                        ThreadPoolHolder.executor = Executors.newFixedThreadPool(3)
                    }
                    ThreadPoolHolder.executor?.execute(BitmapSaveTask(audioFile, bitmap!!))
                    ImageLoaderHolder.getInstance()
                        .loadBitmapWithPlaceholder(containerView.iconIv, bitmap!!, drawableHolder)
                } else {
                    ImageLoaderHolder.getInstance()
                        .loadResource(containerView.iconIv, R.mipmap.ic_music_album_24)
                }
            }
            containerView.nameTv.text = audioFile.name
            containerView.descTv.text = FileUtils.formatPathSize(audioFile.path) ?: ""
        } else if (bean is VideoFile) {
            with(bean as VideoFile) {
                ImageLoaderHolder.getInstance()
                    .loadUrlWithFallback(containerView.iconIv, path, drawableHolder)
                containerView.nameTv.text = name
                containerView.descTv.text = FileUtils.formatPathSize(path) ?: ""
            }
        } else if (bean is LocalFile) {
            // Folders show a fixed icon and the size FileUtils.dirSize reports for the directory,
            // computed during bind.
            if ((bean as LocalFile).isDirectory()) {
                val localFile = bean as LocalFile
                ImageLoaderHolder.getInstance().loadResource(containerView.iconIv, R.mipmap.ic_folder)
                containerView.nameTv.text = localFile.getName()
                containerView.descTv.text =
                    FileUtils.formatBytes(FileUtils.dirSize(FileUtils.toFile(localFile.getPath())).toDouble())
                        ?: ""
            } else {
                // Local files that are not folders get their thumbnail from FileUtils, which takes
                // the file as a TransferFile2.
                FileUtils.loadThumbnail(bean as TransferFile2, containerView.iconIv)
                containerView.nameTv.text = bean.getName()
                containerView.descTv.text = FileUtils.formatPathSize(bean.getPath()) ?: ""
            }
        }
    }

}
