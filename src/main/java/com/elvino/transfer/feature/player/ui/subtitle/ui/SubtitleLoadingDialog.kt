/*
 * Shows a small rounded popup that walks through the subtitle steps of searching, downloading and
 * success, pairing a status text with the animated ring from SubtitleLoadingView. Callers can set
 * custom texts, then call updateState as work progresses. The state is stored first, so a call
 * made before the layout exists is applied later by initView. Entering the success state hooks the
 * view's check-mark animation, so the label and panel height animate as it starts and the dialog
 * dismisses itself when it ends.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog

class SubtitleLoadingDialog @JvmOverloads constructor(context: Context) : BaseDialog(context) {

    companion object {
        const val STATE_SEARCH = 0
        const val STATE_DOWNLOADING = 1
        const val STATE_SUCCESS = 2
    }

    private var searchText = ""
    private var downloadingText = ""
    private var successText = ""
    /**
     * Last requested state, one of the STATE_ constants, so a new dialog starts by showing the
     * searching text.
     */
    private var curState = STATE_SEARCH

    override fun getLayoutId(): Int {
        return R.layout.player_ui_subtitle_loading
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#E6404040")
    }

    override fun getBackgroundRoundRadius(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.qb_px_6)
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    /**
     * Fills any blank texts and then draws the stored state. Outside-touch dismissal stays off
     * unless addSubtitleLoadingCancelListener turns it back on.
     */
    override fun initView(bundle: Bundle?) {
        initData()
        updateState(curState)
        setCanceledOnTouchOutside(false)
    }

    /**
     * Only blank values are replaced, so texts passed to setContentText before initialization are
     * kept. A blank one falls back to its string resource.
     */
    private fun initData() {
        if (searchText.isBlank()) {
            searchText = context.resources.getString(R.string.player_ui_searching_loading)
        }
        if (downloadingText.isBlank()) {
            downloadingText = context.resources.getString(R.string.player_ui_downloading_loading)
        }
        if (successText.isBlank()) {
            successText = context.resources.getString(R.string.player_ui_subtitle_suc)
        }

    }

    /**
     * Overwrites all three texts at once, and an omitted argument becomes "". initData swaps such
     * values for resource strings only when it runs from initView.
     */
    fun setContentText(
        searchText: String = "",
        downloadingText: String = "",
        successText: String = ""
    ) {
        this.searchText = searchText
        this.downloadingText = downloadingText
        this.successText = successText
    }

    /**
     *  state 0 字幕搜索中
     *
     *  state 1 文件下载中
     *
     *  state 2 字幕完成
     */
    fun updateState(curState: Int) {
        // Stored before the view lookups so initView can replay it. An unknown value is stored but
        // changes nothing on screen.
        this.curState = curState
        if (findViewById<TextView>(R.id.tvState) == null) return
        if (findViewById<SubtitleLoadingView>(R.id.stateView) == null) return
        when (curState) {
            STATE_SEARCH -> {
                searchState()
            }
            STATE_DOWNLOADING -> {
                downloadingState()
            }
            STATE_SUCCESS -> {
                successful()
            }
        }
    }

    /**
     * Turns outside-touch cancelling back on after initView disabled it, and returns this dialog
     * for chaining.
     */
    fun addSubtitleLoadingCancelListener(listener: DialogInterface.OnCancelListener?): SubtitleLoadingDialog {
        //允许点击空白处关闭dialog
        setCanceledOnTouchOutside(true)
        setOnCancelListener(CancelListenerWrapper(listener))
        return this
    }

    /**
     * Forwards cancel events to the given listener and does nothing when it is null.
     */
    private class CancelListenerWrapper(private val cancelListener: DialogInterface.OnCancelListener?) :
        DialogInterface.OnCancelListener {

        override fun onCancel(dialog: DialogInterface?) {
            cancelListener?.onCancel(dialog)
        }
    }

    private fun searchState() {
        findViewById<TextView>(R.id.tvState)!!.apply {
            text = searchText
        }
        // Searching and downloading use the same looping ring; only the text differs.
        findViewById<SubtitleLoadingView>(R.id.stateView)!!.applyState(SubtitleLoadingView.STATE_LOADING)
    }

    private fun downloadingState() {
        findViewById<TextView>(R.id.tvState)!!.apply {
            text = downloadingText
        }
        findViewById<SubtitleLoadingView>(R.id.stateView)!!.applyState(SubtitleLoadingView.STATE_LOADING)
    }

    private fun successful() {
        findViewById<TextView>(R.id.tvState)!!.apply {
            text = successText
        }
        // Switches the ring to its check-mark animation, and the listeners set next tie the dialog
        // to that animation's start and end.
        findViewById<SubtitleLoadingView>(R.id.stateView)!!.applyState(SubtitleLoadingView.STATE_FINISH)
        // Closes the dialog once the check mark is fully drawn.
        findViewById<SubtitleLoadingView>(R.id.stateView)!!.onFinishEndAnimatorListener = {
            dismiss()
        }
        // The label fades out over 400 ms, then fades back in over the next 400 ms, with
        // successText set as the fade-in starts. Meanwhile the panel height moves from its current
        // value to qb_px_152 over 500 ms.
        val resize: () -> Unit = {
            //文字消失 0-0.4s
            findViewById<TextView>(R.id.tvState)!!.animate().alpha(0f).setDuration(400).start()
            //文字出现 0.4-0.8s
            findViewById<TextView>(R.id.tvState)!!.animate().alpha(1f).setStartDelay(400)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        super.onAnimationStart(animation)
                        findViewById<TextView>(R.id.tvState)!!.text = successText
                    }
                }).setDuration(400).start()
            //dialog重设layoutparam 0-0.5s
            ValueAnimator.ofInt(
                findViewById<LinearLayout>(R.id.llDialogParent)!!.height,
                context.resources.getDimensionPixelSize(R.dimen.qb_px_152)
            ).apply {
                duration = 500
                addUpdateListener {
                    // The layout params are reassigned on every frame, because changing the height
                    // field alone does not request a new layout.
                    val dialogParent = findViewById<LinearLayout>(R.id.llDialogParent)!!
                    val layoutParams = dialogParent.layoutParams
                    layoutParams.height = it.animatedValue as Int
                    dialogParent.layoutParams = layoutParams
                }
                start()
            }

        }
        findViewById<SubtitleLoadingView>(R.id.stateView)!!.onFinishStartAnimatorListener = resize
    }


}
