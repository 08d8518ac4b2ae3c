/*
 * Binds one audio row in a RecyclerView list and routes taps on the row to the adapter's
 * listeners. The click and long-click listeners are attached once, when the holder is created.
 * bind then runs for each position: it fills in the name, the artist and size text, the selection
 * box, the cover icon, the top margin and whether the box is visible. Both listener classes read
 * mediaFile and adapterPosition only when a click happens. So bind must run before any tap reaches
 * them.
 */
package com.elvino.transfer.music.adapter.holder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.common.AppContext
import app.common.FileUtils
import lib.app.core.audio.AudioCoverReader
import lib.app.core.audio.BitmapSaveTask
import lib.app.core.audio.ThreadPoolHolder
import app.image.ImageLoaderHolder
import app.transfer.permission.ItemChildClickListener
import app.transfer.permission.ItemClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.R.id
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.music.MusicFragment
import com.elvino.transfer.music.entity.MusicTabType
import com.elvino.transfer.music.viewmodel.MusicViewModel
import kotlinx.android.extensions.LayoutContainer
import java.util.concurrent.Executors

class MusicHolder(
    itemView: View, clickListener: ItemClickListener<MediaFile>?,
    longClickListener: ItemChildClickListener<MediaFile>?
) : RecyclerView.ViewHolder(itemView), LayoutContainer {
    /**
     * Written by bind and read by the listeners. A tap before the first bind fails with
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaFile: MediaFile
    override val containerView: View
        get() = itemView

    // Child views are looked up in the container on every access
    private val nameTv: TextView
        get() = containerView.findViewById(id.nameTv)
    private val descTv: TextView
        get() = containerView.findViewById(id.descTv)
    private val selectIv: AppCompatImageView
        get() = containerView.findViewById(id.selectIv)
    private val iconIv: AppCompatImageView
        get() = containerView.findViewById(id.iconIv)
    private val itemMediaCl: ConstraintLayout
        get() = containerView.findViewById(id.itemMediaCl)

    fun bind(bean: MediaFile, viewModel: MusicViewModel, position: Int) {
        mediaFile = bean
        nameTv.text = bean.name
        val path = FileUtils.formatPathSize(bean.path) ?: ""
        // bind requires an AudioFile; any other MediaFile subtype fails at this cast.
        val artist: String = ((bean as AudioFile).artist) ?: ""
        descTv.text = AppContext.getFormattedString(R.string.media_duration_size, artist, path)

        // Any result other than true, including null, shows the empty box.
        if (viewModel.isSelect(bean) == true) {
            selectIv.setImageResource(R.mipmap.ic_box_selected)
        } else {
            selectIv.setImageResource(R.mipmap.ic_box_select)
        }

        // A String thumbnail is loaded directly. Any other value, including null, falls back to
        // reading the cover embedded in the audio file.
        when (val thumbnail = bean.thumbnail) {
            is String -> {
                ImageLoaderHolder.getInstance().loadUrlWithPlaceholder(
                    iconIv, thumbnail, AppContext.getDrawable(
                        R.mipmap.ic_audio
                    )
                )
            }
            else -> {
                val bmp: Bitmap? = AudioCoverReader.readCover(bean as AudioFile)
                // Only a bitmap that Logger2.isValid accepts is saved and shown; otherwise the
                // default audio icon is loaded.
                if (Logger2.isValid(bmp)) {
                    // ThreadPoolHolder.executor is shared state. Once it has been shut down it can
                    // no longer accept tasks, so a new fixed pool of three threads replaces it
                    // before the save is queued.
                    if (Logger2.isShutdown(ThreadPoolHolder.executor)) {
                        ThreadPoolHolder.executor =
                            Executors.newFixedThreadPool(3)
                    }
                    // The bitmap is saved on a pool thread while the same bitmap is displayed
                    // right away on this thread.
                    ThreadPoolHolder.executor?.execute(BitmapSaveTask(bean, bmp!!))
                    ImageLoaderHolder.getInstance().loadBitmapWithPlaceholder(
                        iconIv, bmp!!,
                        AppContext.getDrawable(R.mipmap.ic_audio)
                    )
                } else {
                    ImageLoaderHolder.getInstance().loadResource(iconIv, R.mipmap.ic_audio)
                }
            }
        }

        // Only row 0 in music mode gets a 12dp top margin. Every other case resets it to 0,
        // because a recycled holder keeps the margin from its previous position.
        if (MusicTabType.MUSIC_TYPE == MusicFragment.currentMode && position == 0) {
            val itemLayoutParams = itemMediaCl.layoutParams
            // Margins change only when the params are RecyclerView.LayoutParams; any other type is
            // left as it is.
            if (itemLayoutParams is RecyclerView.LayoutParams) {
                itemLayoutParams.topMargin = Logger2.dpToPx(selectIv.context, 12f)
            }
        } else {
            val itemLayoutParams = itemMediaCl.layoutParams
            if (itemLayoutParams is RecyclerView.LayoutParams) {
                itemLayoutParams.topMargin = 0
            }
        }

        // A null isEditable counts as not editable. GONE also removes the box's space from the
        // layout.
        if (viewModel.isEditable.value == true) {
            selectIv.visibility = View.VISIBLE
        } else {
            selectIv.visibility = View.GONE
        }
    }

    /**
     * index records which view this listener was attached to in init: 0 selection box, 1 row, 2
     * name, 3 description, 4 icon.
     */
    class ClickListener : View.OnClickListener {
        private val index: Int
        private val holder: MusicHolder
        private val listener: ItemClickListener<MediaFile>

        constructor(index: Int, holder: MusicHolder, listener: ItemClickListener<MediaFile>) {
            this.index = index
            this.holder = holder
            this.listener = listener
        }

        override fun onClick(view: View) {
            // The tag lets one listener tell the two kinds of tap apart. For example, tapping the
            // name (index 2) arrives tagged "check", while tapping the icon (index 4) arrives
            // tagged "open".
            when (index) {
                0, 1, 2, 3 -> {
                    view.tag = CLICK_MARK_CHECK
                    // adapterPosition is read at tap time, so it is the row's current position, or
                    // RecyclerView.NO_POSITION if the row is not currently bound.
                    listener.onItemClick(view, holder.adapterPosition, holder.mediaFile)
                }
                4 -> {
                    view.tag = CLICK_MARK_OPEN
                    listener.onItemClick(view, holder.adapterPosition, holder.mediaFile)
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * The index order here differs from ClickListener: 1 is the icon. The selection box gets no
     * long-click listener.
     */
    class LongClickListener : View.OnLongClickListener {
        private val index: Int
        private val holder: MusicHolder
        private val listener: ItemChildClickListener<MediaFile>

        constructor(index: Int, holder: MusicHolder, listener: ItemChildClickListener<MediaFile>) {
            this.index = index
            this.holder = holder
            this.listener = listener
        }

        override fun onLongClick(view: View): Boolean {
            when (index) {
                0, 1, 2, 3 -> {
                    // Returning true consumes the long press, so no ordinary click fires after it.
                    listener.onItemChildClick(view, holder.adapterPosition, holder.mediaFile)
                    return true
                }
                else -> throw NullPointerException()
            }
        }
    }

    companion object {
        const val CLICK_MARK_CHECK = "check"
        const val CLICK_MARK_OPEN = "open"
    }

    init {

        // A null listener leaves these views without click handling. The listeners built here are
        // reused for every later bind of this holder.
        if (clickListener != null) {
            selectIv.setOnClickListener(ClickListener(0, this, clickListener))
            itemView.setOnClickListener(ClickListener(1, this, clickListener))
            nameTv.setOnClickListener(ClickListener(2, this, clickListener))
            descTv.setOnClickListener(ClickListener(3, this, clickListener))
            iconIv.setOnClickListener(ClickListener(4, this, clickListener))
        }

        if (longClickListener != null) {
            itemView.setOnLongClickListener(LongClickListener(0, this, longClickListener))
            iconIv.setOnLongClickListener(LongClickListener(1, this, longClickListener))
            nameTv.setOnLongClickListener(LongClickListener(2, this, longClickListener))
            descTv.setOnLongClickListener(LongClickListener(3, this, longClickListener))
        }
    }
}
