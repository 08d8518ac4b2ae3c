/*
 * Shows a guide dialog over a translucent dark background that offers to search subtitles online.
 * Opening it logs ai_guide_show and sets the isDisposed flag on the session's presenter. The close
 * and search views each get a GuideButtonListener. sessionTag is public so the search path can
 * pass it on to SubtitleOnlineDialog.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.activation.state.Logger2
import app.player.controller.VideoPlayerPresenter
import app.common.util.lazyValue
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog

class SubtitleAIGuideDialog(context: Context,sessionTag: String) : BaseDialog(context) {


    val sessionTag:String = sessionTag
    private val mPresenter by lazyValue { VideoPlayerPresenter.getOrCreate(sessionTag) }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#cc292929")
    }

    override fun getLayoutId(): Int {
        return R.layout.player_ui_dialog_online_subtitle_ai_guide
    }

    override fun initView(savedInstanceState: Bundle?) {
        Logger2.event("subtitle_action").put("act", "ai_guide_show").send()
        mPresenter.isDisposed = true
        findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener(GuideButtonListener(GuideButtonListener.TYPE_CLOSE, this))
        findViewById<TextView>(R.id.tvSearch)!!.setOnClickListener(GuideButtonListener(GuideButtonListener.TYPE_SEARCH,this))
    }

    /**
     * Both the back key and the close icon end here, so ai_guide_close is logged after the base
     * handling has run.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Logger2.event("subtitle_action").put("act", "ai_guide_close").send()
    }

}
