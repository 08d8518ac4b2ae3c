/*
 * Shows a list of reverb names in a dialog laid over an anchor view, matching the anchor's width
 * and its top-left corner, or its top-right corner under right-to-left layout. Choosing a row
 * dismisses the dialog and then passes the row index to onItemClickListener. With fullScreen set,
 * onCreate applies a system UI mode and applies it again whenever system bar visibility changes.
 */
package com.elvino.transfer.feature.player.base.equalizer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.media.player.apollo.DrawableFactory
import com.elvino.transfer.feature.player.base.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import kotlinx.android.synthetic.main.player_popup_reverb.*

class ReverbDialog(
    context: Context,

    private var mAnchorView: View,

    private var mData: Array<String>,

    var fullScreen : Boolean = true,

) : BaseDialog(context, R.style.setting_dialog) {

    var onItemClickListener: ((Int) -> Unit)? = null

    private lateinit var mReverbPopupAdapter: ReverbPopupAdapter

    // Returns the anchor's current width, which is 0 if the anchor has not been laid out yet.
    override fun getWidth(): Int {
        return mAnchorView.width
    }

    override fun getLayoutId(): Int {
        return R.layout.player_popup_reverb
    }

    /**
     * 隐藏弹窗
     */
    fun hideWindow() {
        // The dialog is dismissed only while it is showing, so a second call does nothing.
        if (isShowing) {
            dismiss()
        }
    }

    override fun initView(bundle: Bundle?) {

        // 设置边框颜色和大小
        recyclerView.background = DrawableFactory.createStrokedRoundRectDrawable(
            Color.BLACK,
            Logger2.dp2px(context, 4f),
            Color.WHITE,
            Logger2.dp2px(context, 1f)
        )

        val context = context
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        mReverbPopupAdapter = ReverbPopupAdapter()
        recyclerView.adapter = mReverbPopupAdapter
        mReverbPopupAdapter.setNewData(mData.toMutableList())
        // dismiss() is called before the callback, so the chosen index is reported after the
        // dialog has been hidden.
        mReverbPopupAdapter.setOnItemClickListener { adapter, view, position ->
            hideWindow()
            onItemClickListener?.invoke(position)
        }
        val lp = window!!.attributes
        val location = intArrayOf(0, 0)
        mAnchorView.getLocationOnScreen(location)
        val anchorX = location[0]
        val anchorY = location[1]
        // Under RTL the window is pinned to the top-right, and x is counted inward from the right
        // edge.
        if (Logger2.isRtl(context)) {
            lp.gravity = Gravity.RIGHT or Gravity.TOP
        } else {
            lp.gravity = Gravity.LEFT or Gravity.TOP
        }
        lp.x = if (Logger2.isRtl(context)) {
            // This aligns the dialog's right edge with the anchor's: with a screen width of 1080,
            // anchorX 100 and anchor width 300, x is 680 and the right edge falls at 400.
            context.resources.displayMetrics.widthPixels - anchorX - mAnchorView.width
        } else {
            anchorX
        }
        // y takes the anchor's on-screen top, so the list starts level with the anchor.
        lp.y = anchorY
        window!!.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fullScreen is only read here, so changing it after creation has no effect.
        if (fullScreen) {
            Logger2.applySystemUiMode(window, 8)
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            val decorView = window?.decorView
            decorView?.setOnSystemUiVisibilityChangeListener {
                // 系统栏可见性变化时，重新应用设置
                Logger2.applySystemUiMode(window, 8)
            }
        }
    }

}
