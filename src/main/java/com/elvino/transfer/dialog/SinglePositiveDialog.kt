/*
 * Shows a dialog with a title, a message and one button, which runs an optional listener and then
 * dismisses. The factory methods set the texts and flags as properties, not as arguments.
 * onSaveInstanceState writes the three texts to the state bundle, and onViewCreated reads them
 * back before binding them to the views, so the texts survive recreation.
 */
package com.elvino.transfer.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import app.common.AppContext
import com.elvino.share.transfer.R
import kotlinx.android.synthetic.main.dialog_single_positive.*

/**
 * 单个按钮弹窗
 */

class SinglePositiveDialog: BaseDialogFragment() {

    companion object {
        const val TITLE = "TITLE"
        const val CONTENT = "CONTENT"
        const val POSITIVE_TEXT = "POSITIVE_TEXT"

        /**
         * Sets fields on a new instance. cancelable goes to DialogFragment.isCancelable, and the
         * other two flags go to properties of the base class.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            content: String,
            positiveText: String,
            positiveOnClickListener: View.OnClickListener?,
            cancelable: Boolean,
            touchOutside: Boolean,
            handleKeyBack: Boolean
        ): SinglePositiveDialog {
            val instance = SinglePositiveDialog()
            instance.title = title
            instance.content = content
            instance.positiveText = positiveText
            instance.onPositiveListener = positiveOnClickListener
            instance.isCancelable = cancelable
            instance.isTouchOutside = touchOutside
            instance.isHandleKeyBack = handleKeyBack
            return instance
        }

        /**
         * Resolves the three string resources once, at construction, and hands off to the String
         * overload.
         */
        @JvmStatic
        fun newInstance(
            @StringRes title: Int,
            @StringRes content: Int,
            @StringRes positiveText: Int,
            positiveOnClickListener: View.OnClickListener?,
            cancelable: Boolean,
            touchOutside: Boolean,
            handleKeyBack: Boolean
        ): SinglePositiveDialog = newInstance(
            AppContext.getString2(title),
            AppContext.getString2(content),
            AppContext.getString2(positiveText),
            positiveOnClickListener,
            cancelable,
            touchOutside, handleKeyBack
        )
    }

    var title: String = ""
    var content: String = ""
    var positiveText: String = ""
    var onPositiveListener: View.OnClickListener? = null

    // Uses synthetic view references, which exist only once the view is created, so it is called
    // from onViewCreated.
    private fun initData() {
        titleTv.text = title
        contentTv.text = content
        positiveTv.text = positiveText
    }

    private fun initListener() {
        positiveTv.setOnClickListener {
            // The listener runs before dismissal, so the dialog is still showing while it
            // executes.
            onPositiveListener?.onClick(it)
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The super result is ignored. This layout is inflated without being attached, because the
        // dialog window hosts it.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_single_positive, container,false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(TITLE, title)
        outState.putString(CONTENT, content)
        outState.putString(POSITIVE_TEXT, positiveText)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On a first show the bundle is null and the factory values stay. On recreation, a missing
        // key becomes an empty string.
        savedInstanceState?.let {
            title = it.getString(TITLE)?:""
            content = it.getString(CONTENT)?:""
            positiveText = it.getString(POSITIVE_TEXT)?:""
        }
        initData()
        initListener()
    }






}
