/*
 * Base dialog fragment that shapes its dialog window in two stages. Before the view is built it
 * removes the title bar, sets the animation style, applies touch-outside cancelling and can
 * swallow key events. In onStart it sizes the window from width and height, makes the background
 * transparent and applies gravity. Subclasses change the size by overriding width or height, and
 * the flags must be set before the dialog is shown because only these callbacks read them.
 */
package com.elvino.transfer.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import app.activation.state.Logger2
import com.elvino.share.transfer.R

open class BaseDialogFragment : AppCompatDialogFragment() {

    var isHandleKeyBack: Boolean = false
    var isTouchOutside: Boolean = true

    /**
     * The dialog gravity.
     */
    var gravity: Int = Gravity.CENTER

    open val width: Int
        get() {
            // The default width is whatever Logger2.dpToPx returns for 326f.
            return Logger2.dpToPx(326f)
        }

    open val height: Int
        get() {
            return WindowManager.LayoutParams.WRAP_CONTENT
        }

    // Consumes every key event, so the back key does not close the dialog.
    object KeyConsumer : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            return true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val dlg = dialog
        if (dlg != null) {
            val window = dlg.window

            if (window != null) {
                // requestFeature must run before the window content is set, which is why it sits
                // here and not in onStart.
                window.requestFeature(Window.FEATURE_NO_TITLE)
                window.setWindowAnimations(R.style.animate_dialog)

                dlg.setCanceledOnTouchOutside(isTouchOutside)
                // When this flag is set, KeyConsumer consumes every key event, not only back.
                if (isHandleKeyBack) {
                    dlg.setOnKeyListener(KeyConsumer)
                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        val window = dialog?.window
        if (window != null) {
            window.setLayout(width, height)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(gravity)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // commitAllowingStateLoss lets show run after the host has saved its state, but the add
        // can then be lost if the host is recreated.
        ft.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
