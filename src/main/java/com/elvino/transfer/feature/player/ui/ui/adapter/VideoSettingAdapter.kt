/*
 * Binds the player's settings menu rows. Each row shows an item's title and an icon inside a
 * translucent ring, which every Holder draws once when it is created. convert picks the icon by
 * comparing the item's display title against localized setting names, so the list contents must
 * use these same strings. The isFavorite and loopMode fields carry player state into the favorite
 * and loop rows, and the rows must be rebound to show a change.
 */
package com.elvino.transfer.feature.player.ui.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.elvino.transfer.feature.player.base.widget.TipImageView
import app.media.player.apollo.DimenUtils
import app.activation.state.Logger2

class VideoSettingAdapter(datas: List<VideoSettingItem>
) : BaseQuickAdapter<VideoSettingAdapter.VideoSettingItem, VideoSettingAdapter.Holder>(R.layout.item_video_setting, datas) {

    /**
     * Chooses between the collected and uncollected favorite icons when the favorite row binds.
     */
    var isFavorite = false
    /**
     * Selects the loop icon: 1 is none, 2 is ordered list, 3 is shuffle, and any other value is
     * single.
     */
    var loopMode = 1
    var currentPlayerType = 1004

    /**
     * Gives the icon view an oval background with a transparent fill and a 1dp stroke of
     * translucent white; since this is in init, it runs once per created holder rather than on
     * each bind.
     */
    class Holder(itemView: View) : BaseViewHolder(itemView) {
        init {
            val view = itemView.findViewById<View>(R.id.iv)
            val fillColor = Color.parseColor("#44FFFFFF")
            val strokeWidth = DimenUtils.dp(1)
            val iconBackground = GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                shape = GradientDrawable.OVAL
                if (strokeWidth != 0) {
                    setStroke(strokeWidth, fillColor)
                }
            }
            view.background = iconBackground
        }
    }

    override fun convert(helper: Holder, item: VideoSettingItem) {
        helper.setText(R.id.tv, item.title)
        val iv = helper.getView<TipImageView>(R.id.iv)
        // Reset on every bind because holders are recycled; only the cut row turns the tip back
        // on.
        iv.needTip = false
        // Matches on the display title, so an item with a non-empty subtitle is matched by that
        // subtitle while its title is still the text shown; a value that matches no branch gets
        // only the text and the cleared tip.
        when (item.getDisplayTitle()) {
            mContext.getString(R.string.video_setting_loop) -> {
                when (loopMode) {
                    1 -> helper.setImageResource(R.id.iv, R.drawable.video_ic_loop_none)
                    2 -> helper.setImageResource(R.id.iv, R.drawable.video_ic_loop_order_list)
                    3 -> helper.setImageResource(
                        R.id.iv,
                        R.drawable.video_ic_loop_shuffle
                    )

                    else -> helper.setImageResource(R.id.iv, R.drawable.video_ic_loop_single)
                }

                helper.setTextColor(R.id.tv, Color.WHITE)
                helper.itemView.alpha = 1F
            }

            mContext.getString(R.string.video_setting_favorite) -> {
                helper.setTextColor(R.id.tv, Color.WHITE)
                if (isFavorite) {
                    helper.setImageResource(R.id.iv, R.drawable.video_ic_movie_collection)
                } else {
                    helper.setImageResource(R.id.iv, R.drawable.video_ic_movie_uncollection)
                }
                helper.setTextColor(R.id.tv, Color.WHITE)
                helper.itemView.alpha = 1F
            }

            mContext.getString(R.string.video_setting_audio_track) -> {
                helper.setImageResource(R.id.iv, item.iconRes)
                helper.setTextColor(R.id.tv, Color.WHITE)
            }

            mContext.getString(R.string.video_setting_screenshot) -> {
                helper.setImageResource(R.id.iv, item.iconRes)
                helper.setTextColor(R.id.tv, Color.WHITE)
                helper.itemView.alpha = 1F
            }

            mContext.getString(R.string.video_setting_share) -> {
                helper.setImageResource(R.id.iv, item.iconRes)
                helper.setTextColor(R.id.tv, Color.WHITE)
                helper.itemView.alpha = 1F
            }

            mContext.getString(R.string.video_setting_cast),
            mContext.getString(R.string.video_setting_tutorials),
            mContext.getString(R.string.video_equalizer),
            mContext.getString(R.string.video_setting_ab_repeat) -> {
                helper.setImageResource(R.id.iv, item.iconRes)
                helper.setTextColor(R.id.tv, Color.WHITE)
                helper.itemView.alpha = 1F
            }

            mContext.getString(R.string.video_setting_cut) -> {
                // Shows the tip until the stored "click_cut" flag is true; a missing flag reads as
                // false, so the tip shows.
                iv.needTip = !Logger2.getBoolean("click_cut", false)
                helper.setImageResource(R.id.iv, item.iconRes)
                helper.setTextColor(R.id.tv, Color.WHITE)
                helper.itemView.alpha = 1F
            }
        }
    }

    class VideoSettingItem(
        var iconRes: Int,
        var title: String
    ) {
        var subtitle = ""

        constructor() : this(0, "")

        /**
         * Returns subtitle when it is non-empty, else title; for title "Loop" and subtitle "" it
         * returns "Loop".
         */
        fun getDisplayTitle(): String {
            return if (TextUtils.isEmpty(subtitle)) title else subtitle
        }
    }
}
