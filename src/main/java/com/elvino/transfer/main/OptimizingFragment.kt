/*
 * Shows a dialog with a spinning icon while work runs and tells the host about cancellation
 * through a listener. onViewCreated starts the rotation and wires the cancel text. Dialog
 * cancellation and a throttled tap on that text both call the same listener method. The dialog is
 * as wide as the screen, and onDestroyView stops the animation and drops the listener so no
 * callback fires after the view is gone.
 */
package com.elvino.transfer.main

import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.events.ViewClickHelper
import com.elvino.transfer.R
import com.elvino.transfer.dialog.BaseDialogFragment

class OptimizingFragment : BaseDialogFragment() {

    private var loadAnimation: Animation? = null

    var onOptimizingListener: OptimizingCancelListener? = null

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onOptimizingListener?.onCancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.elvino.share.transfer.R.layout.frag_optmizing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }

    /**
     * With no attached activity the Point stays unset, so the width falls back to 0.
     */
    override val width: Int
        get() {
        val windowManager: WindowManager? = activity?.windowManager
        val size = Point()
        windowManager?.defaultDisplay?.getSize(size)
        return size.x
    }

    override fun onDestroyView() {
        loadAnimation?.cancel()
        // Clears the rotation that initData started on the icon view itself.
        requireView().findViewById<AppCompatImageView>(R.id.optLoadIv).clearAnimation()
        onOptimizingListener = null
        super.onDestroyView()
    }

    private fun initData() {
        val context = requireView().findViewById<AppCompatImageView>(R.id.optLoadIv).context
        val animInFromAlpha = AnimationUtils.loadAnimation(context, com.elvino.share.transfer.R.anim.rotation)
        requireView().findViewById<AppCompatImageView>(R.id.optLoadIv).startAnimation(animInFromAlpha)
    }

    private fun initListener() {
        // The tap only informs the listener; nothing here dismisses the dialog.
        ViewClickHelper.setThrottledClick(requireView().findViewById<AppCompatTextView>(R.id.optCancelTv)) {
            onOptimizingListener?.onCancel()
        }
    }

    interface OptimizingCancelListener {
        fun onCancel()
    }
}
