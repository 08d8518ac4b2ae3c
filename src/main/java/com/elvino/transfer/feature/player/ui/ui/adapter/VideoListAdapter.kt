/*
 * Shows the playlist of PlayerVideoInfo items. Each bind sets title, highlight colors and the
 * progress drawable, then fills duration, progress and the info line either at once, when the item
 * is marked hasLoaded, or after looking its path up in VideoListManager on the IO dispatcher. The
 * lookup result is applied on the main thread and swapped into the adapter's data, guarded by a
 * per-load tag on the row view.
 */
package com.elvino.transfer.feature.player.ui.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.activation.state.Logger2
import app.activation.state.toLogInfo
import app.mediadata.datamanager.task.VideoListManager
import app.player.config.PlayerVideoInfo
import app.player.subtitle.loadImage
import app.media.player.apollo.DrawableFactory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import skin.support.content.res.SkinCompatResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

class VideoListAdapter :
    BaseQuickAdapter<PlayerVideoInfo, VideoListAdapter.Holder>(R.layout.player_item_video_list) {

    /**
     * Adapter position of the row drawn in the primary color; rows compare against it only on
     * bind, so a change shows after those rows are rebound.
     */
    var currentPlayingPosition = 0

    /**
     * Looks up the three views once per holder and gives the duration label its rounded backdrop,
     * which stays for the holder's lifetime.
     */
    class Holder(itemView: View) : BaseViewHolder(itemView) {
        val tvDuration = itemView.findViewById<TextView>(R.id.tvDuration)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)
        val ivCover = itemView.findViewById<ImageView>(R.id.ivCover)

        init {
            tvDuration.setBackground(
                DrawableFactory.createRoundRectDrawable(
                    Color.parseColor("#AA000000"),
                    Logger2.dpToPx(itemView.context, 2f)
                )
            )

        }
    }

    @SuppressLint("CheckResult")
    private fun asyncInitEncryptedData(holder: Holder, item: PlayerVideoInfo) {
        // Each load gets a fresh random tag; a later lookup started on the same row replaces it,
        // so the main-thread check discards the result of the superseded load.
        val tag = UUID.randomUUID().toString()
        holder.itemView.tag = tag

        GlobalScope.launch(Dispatchers.IO) {
            var localVideoInfo =
                VideoListManager.instance.getVideoByPath(item.path)
            // If no stored video matches the path, duration, progress and info are shown from the
            // item itself.
            if (localVideoInfo != null) {
                val playerVideo = localVideoInfo.toLogInfo()
                withContext(Dispatchers.Main) {
                    // Only apply the result if the holder still shows the item this load was started for
                    if (tag == holder.itemView.tag && holder.adapterPosition >= 0 && holder.adapterPosition < data.size) {
                        // The converted record replaces the list entry at the holder's current
                        // position.
                        data[holder.adapterPosition] = playerVideo
                        initEncryptedData(holder, playerVideo)
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    if (tag == holder.itemView.tag) {
                        initEncryptedData(holder, item)
                    }
                }
            }

        }
    }

    /**
     * Progress bar max is the duration and progress the current position, both truncated to Int.
     * Remote items show a dash placeholder, while items neither local nor remote show quality and
     * formatted size.
     */
    fun initEncryptedData(holder: Holder?, item: PlayerVideoInfo?) {
        holder?.apply {
            this.progressBar.max = item!!.durationTime.toInt()
            this.progressBar.progress = item.currentPosition.toInt()

            if (item.isLocalType()) {
                if (!TextUtils.isEmpty(null)) {
                    setText(
                        R.id.tvInfo,
                        null
                    )
                } else {
                    setText(
                        R.id.tvInfo,
                        "——— | ———"
                    )
                }
            } else if (item.isRemoteType()) {
                setText(
                    R.id.tvInfo,
                    "——— | ———"
                )
            } else {
                setText(
                    R.id.tvInfo,
                    getVideoQuality(item.width, item.height) + " | " + Logger2.formatSize(
                        item.size
                    )
                )
            }
            setText(
                R.id.tvDuration,
                Logger2.formatDuration(item.durationTime)
            )
        }

    }

    override fun convert(holder: Holder?, item: PlayerVideoInfo?) {
        holder?.apply {
            setText(
                R.id.tvTitle, item!!
                    .title
            )

            // Both branches set title and info colors, so a recycled row never keeps a highlight
            // from its earlier position.
            if (currentPlayingPosition == adapterPosition) {
                setTextColor(
                    R.id.tvTitle,
                    SkinCompatResources.getColor(mContext, R.color.player_ui_colorPrimary)
                )
                setTextColor(
                    R.id.tvInfo,
                    SkinCompatResources.getColor(mContext, R.color.player_ui_colorPrimary)
                )
            } else {
                setTextColor(
                    R.id.tvTitle,
                    mContext.resources.getColor(R.color.textColorPrimary)
                )
                setTextColor(
                    R.id.tvInfo,
                    Color.parseColor("#77FFFFFF")
                )
            }

            val progressBar = getView<ProgressBar>(R.id.progressBar)
            // Rebuilt on every bind with the skin's accent color, so a skin change shows on rows
            // as they rebind.
            progressBar?.setProgressDrawable(
                DrawableFactory.createLayerDrawable(
                    0x66FFFFFF,
                    0,
                    0,
                    0,
                    SkinCompatResources.getColor(mContext, R.color.player_ui_colorAccent),
                    0
                )
            )

            if (item.hasLoaded) {
                initEncryptedData(this, item)
            } else {
                asyncInitEncryptedData(this, item)
            }

            ivCover.loadImage(item, null)
        }

    }

    /**
     * Both sides must exceed a threshold to move up. Example: 1280x720 passes 360, but a height of
     * 720 is not above 720, giving 720p; 1920x1080 gives 1080p; 640x360 stays 360p.
     */
    fun getVideoQuality(width: Int, height: Int): String {
        var quality: String = "360p"
        if (width > 360 && height > 360) {
            quality = "720p"
            if (width > 720 && height > 720) {
                quality = "1080p"
            }
        }
        return quality
    }
}
