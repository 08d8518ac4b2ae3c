/*
 * Simple modal dialog that shows loadingMessage in tvLoadingMsg, sized to wrap its content on both
 * axes.
 */
package com.elvino.transfer.feature.player.base.dialog

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.elvino.transfer.feature.player.base.R

class LoadingDialog(context: Context, private val loadingMessage: String) : BaseDialog(context) {

    override fun getBackgroundColor(): Int {
        return context.resources.getColor(R.color.secondPageBackgroundColor)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initView(savedInstanceState: Bundle?) {
        // This overrides the setCanceledOnTouchOutside(true) from BaseDialog.onCreate, because
        // initView runs later, in onStart.
        setCanceledOnTouchOutside(false)
        // The !! throws if dialog_loading has no tvLoadingMsg view.
        findViewById<TextView>(R.id.tvLoadingMsg)!!.text = loadingMessage
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * sDialog is a static slot; nothing in this class sets or clears it, so callers are
     * responsible for replacing it and dropping it after dismissal.
     */
    companion object {
        /** The loading dialog shown while a cast starts (one at a time). */
        @JvmStatic
        var sDialog: LoadingDialog? = null
    }
}
