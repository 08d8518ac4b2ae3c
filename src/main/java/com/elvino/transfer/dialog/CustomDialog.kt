/*
 * Two-button confirmation dialog built on BaseDialogFragment. Callers fill in the title, content,
 * button texts and listeners before the fragment is shown, usually through newInstance,
 * createFromResources or showWhenResumed. onViewCreated then writes the texts into the
 * dialog_custom layout and wires the buttons. The texts survive recreation through
 * onSaveInstanceState and are read back in onViewCreated before they are displayed, while the
 * listeners live only in the fields. A button click runs its listener and then dismisses the
 * dialog, and a cancel runs onCancelListener.
 */
package com.elvino.transfer.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.activation.state.Logger2
import app.common.AppContext
import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR

class CustomDialog : BaseDialogFragment() {

    /**
     * Called from onCancel with a null view; none of the companion factories set it, so callers
     * assign it directly.
     */
    var onCancelListener: View.OnClickListener? = null
    var onNegativeListener: View.OnClickListener? = null
    var onPositiveListener: View.OnClickListener? = null

    var title: String = ""
    var content: String = ""
    var positiveText: String = ""
    var negativeText: String = ""

    /**
     * Looks the button up in the current view on each call, so it only works between onViewCreated
     * and onDestroyView; at any other time requireView throws.
     */
    fun getNegativeTv(): AppCompatTextView {
        return requireView().findViewById(TransferR.id.negativeTv)
    }

    fun getPositiveTv(): AppCompatTextView {
        return requireView().findViewById(TransferR.id.positiveTv)
    }

    private fun initData() {
        val titleTv = requireView().findViewById<AppCompatTextView>(TransferR.id.titleTv)
        titleTv.text = title

        val contentTv = requireView().findViewById<AppCompatTextView>(TransferR.id.contentTv)
        contentTv.text = content

        val positive = getPositiveTv()
        // A blank text hides its button; for example, a negativeText of "  " gives a dialog with
        // only the positive button.
        positive.visibility = if (positiveText.isNotBlank()) View.VISIBLE else View.GONE
        val negative = getNegativeTv()
        negative.visibility = if (negativeText.isBlank()) View.GONE else View.VISIBLE
        positive.text = positiveText
        negative.text = negativeText
    }

    private fun initListener() {
        // The caller's listener runs first, and then the dialog is dismissed even if no listener
        // was set.
        getPositiveTv().setOnClickListener { view ->
            onPositiveListener?.onClick(view)
            // Allowing state loss avoids an exception when the host has already saved its state.
            dismissAllowingStateLoss()
        }
        getNegativeTv().setOnClickListener { view ->
            onNegativeListener?.onClick(view)
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The super call is kept for its window setup, and its returned view is discarded in
        // favour of the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_custom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A non-null bundle means the fragment was recreated and its fields are back to empty
        // strings, so the saved texts are read back before initData shows them.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TITLE) ?: ""
            content = savedInstanceState.getString(CONTENT) ?: ""
            positiveText = savedInstanceState.getString(POSITIVE_TEXT) ?: ""
            negativeText = savedInstanceState.getString(NEGATIVE_TEXT) ?: ""
        }

        initData()
        initListener()
    }

    /**
     * Saves the four texts under the companion keys, and onViewCreated reads them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(TITLE, title)
        outState.putString(CONTENT, content)
        outState.putString(POSITIVE_TEXT, positiveText)
        outState.putString(NEGATIVE_TEXT, negativeText)
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key or an outside touch, and not
     * when a button dismisses it.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Logger2.log(TAG, "onCancel called...")
        onCancelListener?.onClick(null)
    }

    companion object {
        const val CONTENT = "CONTENT"
        const val NEGATIVE_TEXT = "NEGATIVE_TEXT"
        const val POSITIVE_TEXT = "POSITIVE_TEXT"
        const val TAG = "CustomDialog"
        const val TITLE = "TITLE"

        @JvmStatic
        fun showWhenResumed(
            fragment: Fragment,
            @StringRes titleRes: Int,
            @StringRes contentRes: Int,
            @StringRes positiveRes: Int,
            @StringRes negativeRes: Int,
            positiveListener: View.OnClickListener? = null,
            negativeListener: View.OnClickListener? = null,
            cancelable: Boolean = true,
            touchOutside: Boolean = true,
            isHandleKeyBack: Boolean = false,
        ) {
            // Turns each string resource into text through AppContext.getString2 and passes
            // everything to the String overload.
            showWhenResumed(fragment,
                AppContext.getString2(titleRes),
                AppContext.getString2(contentRes),
                AppContext.getString2(positiveRes),
                AppContext.getString2(negativeRes),
                positiveListener,
                negativeListener,
                cancelable,
                touchOutside,
                isHandleKeyBack
            )
        }

        @JvmStatic
        fun showWhenResumed(
            fragment: Fragment,
            title: String,
            content: String,
            positiveText: String,
            negativeText: String,
            positiveListener: View.OnClickListener? = null,
            negativeListener: View.OnClickListener? = null,
            cancelable: Boolean = true,
            touchOutside: Boolean = true,
            isHandleKeyBack: Boolean = false,
        ) {
            // launchWhenResumed delays building and showing the dialog until the fragment is
            // resumed, and the block is dropped if the fragment is destroyed first.
            fragment.lifecycleScope.launchWhenResumed {
                val dialog = CustomDialog().apply {
                    this.title = title
                    this.content = content
                    this.positiveText = positiveText
                    this.negativeText = negativeText
                    this.onPositiveListener = positiveListener
                    this.onNegativeListener = negativeListener
                    this.isCancelable = cancelable
                    this.isTouchOutside = touchOutside
                    this.isHandleKeyBack = isHandleKeyBack
                }
                // The child fragment manager ties the dialog to this fragment, so it goes away
                // with it.
                dialog.show(fragment.childFragmentManager, "SinglePositiveDialog")
            }
        }

        @JvmStatic
        fun createFromResources(
            @StringRes titleResId: Int,
            @StringRes contentResId: Int,
            @StringRes positiveTextResId: Int,
            @StringRes negativeTextResId: Int,
            positiveListener: View.OnClickListener? = null,
            negativeListener: View.OnClickListener? = null,
            cancelable: Boolean = true,
            touchOutside: Boolean = true,
            isHandleKeyBack: Boolean = false,
        ) : CustomDialog {
            // Resolves resources the same way as the first showWhenResumed but returns the dialog
            // without showing it, so the caller chooses the manager and the timing.
            return newInstance(
                AppContext.getString2(titleResId),
                AppContext.getString2(contentResId),
                AppContext.getString2(positiveTextResId),
                AppContext.getString2(negativeTextResId),
                positiveListener,
                negativeListener,
                cancelable,
                touchOutside,
                isHandleKeyBack
            )
        }

        @JvmStatic
        fun newInstance(
            title: String,
            content: String,
            positiveText: String,
            negativeText: String,
            positiveListener: View.OnClickListener? = null,
            negativeListener: View.OnClickListener? = null,
            cancelable: Boolean = true,
            touchOutside: Boolean = true,
            isHandleKeyBack: Boolean = false,
        ) : CustomDialog {
            // The values are set on fields rather than in arguments, so after recreation only the
            // texts come back, through onSaveInstanceState.
            return CustomDialog().also {
                it.title = title
                it.content = content
                it.positiveText = positiveText
                it.negativeText = negativeText
                it.onPositiveListener = positiveListener
                it.onNegativeListener = negativeListener
                it.isCancelable = cancelable
                it.isTouchOutside = touchOutside
                it.isHandleKeyBack = isHandleKeyBack
            }
        }
    }
}
