/*
 * Shows a modal list of subtitle languages and reports the one the user confirms. initView loads
 * the supported languages asynchronously and sorts them with Filter. It preselects and scrolls to
 * the entry whose iso639 matches curIso639, then attaches a LanguageAdapter. Cancel and OK share
 * ActionClickListener, and OK dismisses the dialog and passes the adapter's selected SubLanguage
 * to onLanguageListener.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.core.feature.player.video.subtitle.language.Filter
import app.subtitle.download.getSupportLanguage
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import com.elvino.transfer.feature.subtitle.language.SubLanguage

class SubtitleLanguageDialog(
    context: Context, curIso639: String, val isCastPlay: Boolean, var onLanguageListener: ((SubLanguage) -> Unit)
) : BaseDialog(context) {

    /**
     * Stays null until a non-empty language list arrives; until then, OK only dismisses the
     * dialog.
     */
    private var adapter: LanguageAdapter? = null

    var curIso639: String = curIso639

    override fun getLayoutId(): Int {
        return R.layout.dialog_subtitle_language
    }

    /**
     * Cast playback uses a higher alpha byte, so its backdrop is nearly opaque.
     */
    override fun getBackgroundColor(): Int {
        return Color.parseColor(if (isCastPlay) "#f8292929" else "#cc292929")
    }

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.qb_px_320)
    }

    override fun getHeight(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.qb_px_320)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Outside taps do not close the dialog, so it ends only through Cancel or OK.
        setCanceledOnTouchOutside(false)
        findViewById<RecyclerView>(R.id.recyclerView)!!.setLayoutManager(LinearLayoutManager(context))
        getSupportLanguage(context) { list ->
            val validLanguages = list.sortedWith(Filter())

            if (validLanguages != null && validLanguages.isNotEmpty()) {
                // Index 0 is used when no code is set or none matches; the loop does not break, so
                // the last match wins if codes repeat.
                var selectIndex = 0
                if (curIso639.isNotEmpty()) {
                    for ((i, item) in validLanguages.withIndex()) {
                        if (curIso639 == item.iso639) {
                            selectIndex = i
                        }
                    }
                }
                adapter = LanguageAdapter(selectIndex, validLanguages.toMutableList())
                findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
                findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager?.scrollToPosition(
                    selectIndex
                )
            }
        }
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener(ActionClickListener(0, this))
        findViewById<TextView>(R.id.tvOK)!!.setOnClickListener(ActionClickListener(1, this))
    }

    /**
     * Action 0 is Cancel and 1 is OK; any other value does nothing.
     */
    class ActionClickListener(
        private val action: Int, private val dialog: SubtitleLanguageDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            when (action) {
                0 -> {
                    dialog.dismiss()
                }

                1 -> {
                    dialog.dismiss()
                    dialog.adapter?.let {
                        dialog.onLanguageListener(
                            it.data[it.curSelectPosition]
                        )
                    }
                }
            }
        }

    }
}
