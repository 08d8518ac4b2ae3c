/*
 * Binds installed-app entries to share rows. Every bind gives the backdrop view a rounded ripple
 * background, and the icon comes from the package manager or, when the entry carries no icon
 * resource, from a bundled drawable.
 */
package com.elvino.transfer.feature.player.ui.ui.adapter

import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import app.media.player.apollo.DimenUtils
import app.media.player.apollo.DrawableFactory

class  ShareAppAdapter(list: MutableList<ApplicationInfo>) :
    BaseQuickAdapter<ApplicationInfo, BaseViewHolder>(R.layout.player_item_share_app, list) {

    override fun convert(holder: BaseViewHolder?, item: ApplicationInfo) {
        holder?.run {
            val ivBgView = getView<ImageView>(R.id.ivBg)
            ivBgView.setBackground(
                DrawableFactory.createRippleDrawable(
                    DimenUtils.dp(4), Color.parseColor("#4AFFFFFF"), 0, 0, 0
                )
            )

            val ivAppIcon = getView<ImageView>(R.id.ivAppIcon)
            // ApplicationInfo.icon is a resource id and 0 means none is set, so such entries show
            // the bundled share-more image instead of asking the package manager.
            if (0 != item.icon) {
                ivAppIcon.setImageDrawable(item.loadIcon(mContext.packageManager))
            } else {
                ivAppIcon.setImageResource(R.drawable.video_ic_share_app_more)
            }
        }
    }
}
