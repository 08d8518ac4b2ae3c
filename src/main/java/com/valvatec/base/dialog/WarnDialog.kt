/*
 * Shows a warning dialog whose title, buttons, content, info line and checkbox are set through
 * chained setters before it is shown. The setters only store values in fields. onViewCreated
 * attaches the click listeners and applies cancelability, and onActivityCreated then copies the
 * stored values into the inflated views, so values set after that are not shown. A click on either
 * button dismisses the dialog and then runs that button's callback. A click on the checkbox
 * toggles it, records the new state in isChecked and reports it.
 */
package com.valvatec.base.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import com.valvatec.base.R

class WarnDialog : BaseDialog() {

    /**
     * Each optional text below hides its view when null or empty. contentText is the exception: it
     * is always assigned, so null just clears the content.
     */
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var titleText: String? = null
    private var contentText: CharSequence? = null
    private var infoText: String? = null
    private var checkBoxText: String? = null
    /**
     * Initial checkbox state, updated on every checkbox click so isChecked() returns the user's
     * current choice.
     */
    private var isChecked: Boolean = false
    private var checkedChangeCallback: ((View, Boolean) -> Unit)? = null
    /**
     * Defaults to false, so unless setCanCancel(true) is called, the back key and an outside touch
     * do not dismiss the dialog.
     */
    private var canCancelable = false
    private var positiveCallback: ((View) -> Unit)? = null
    private var negativeCallback: ((View) -> Unit)? = null
    /**
     * Null keeps the layout's own content color.
     */
    private var contentColor: Int? = null

    fun isChecked() = isChecked

    /**
     * Runs after onViewCreated. A view is made visible only when its text is non-empty, so passing
     * null or "" as a button text removes that button.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (positiveText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.dialog_positive).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.dialog_positive).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.dialog_positive).text = positiveText
        }
        if (negativeText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.dialog_negative).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.dialog_negative).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.dialog_negative).text = negativeText
        }
        if (titleText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.dialog_title).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.dialog_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.dialog_title).text = titleText
        }
        requireView().findViewById<TextView>(R.id.dialog_content).text = contentText
        contentColor?.let {
            requireView().findViewById<TextView>(R.id.dialog_content).setTextColor(it)
        }
        if (infoText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.dialog_info).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.dialog_info).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.dialog_info).text = infoText
        }
        if (checkBoxText.isNullOrEmpty()) {
            requireView().findViewById<CheckedTextView>(R.id.dialog_checkbox).visibility = View.GONE
        } else {
            requireView().findViewById<CheckedTextView>(R.id.dialog_checkbox).visibility = View.VISIBLE
            requireView().findViewById<CheckedTextView>(R.id.dialog_checkbox).text = checkBoxText
        }

        // Applied even when the checkbox is hidden, so the stored state still holds.
        requireView().findViewById<CheckedTextView>(R.id.dialog_checkbox).isChecked = isChecked
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_warning, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.dialog_positive).setOnClickListener(ClickListener(0, this))
        requireView().findViewById<TextView>(R.id.dialog_negative).setOnClickListener(ClickListener(1, this))
        requireView().findViewById<CheckedTextView>(R.id.dialog_checkbox).setOnClickListener(ClickListener(2, this))

        // Applied here rather than in setCanCancel, so the flag must be chosen before the view is
        // created.
        isCancelable = canCancelable
    }

    /**
     * Every setter returns this so calls can be chained. None of them touches a view, so they take
     * effect only if called before onActivityCreated runs.
     */
    fun setPositiveButton(text: String?): WarnDialog {
        this.positiveText = text
        return this
    }

    fun setNegativeButton(text: String?): WarnDialog {
        this.negativeText = text
        return this
    }

    fun setTitle(text: String): WarnDialog {
        this.titleText = text
        return this
    }

    fun setContent(text: CharSequence): WarnDialog {
        this.contentText = text
        return this
    }

    fun setContentColor(color: Int): WarnDialog {
        this.contentColor = color
        return this
    }

    fun setInfo(text: String): WarnDialog {
        this.infoText = text
        return this
    }

    fun setCheckboxText(text: String): WarnDialog {
        this.checkBoxText = text
        return this
    }

    fun setChecked(checked: Boolean): WarnDialog {
        this.isChecked = checked
        return this
    }

    fun setCanCancel(cancel: Boolean): WarnDialog {
        this.canCancelable = cancel
        return this
    }

    fun setPositiveClick(callback: ((View) -> Unit)?): WarnDialog {
        this.positiveCallback = callback
        return this
    }

    fun setNegativeClick(callback: ((View) -> Unit)?): WarnDialog {
        this.negativeCallback = callback
        return this
    }

    fun setCheckChangeListener(callback: ((View, Boolean) -> Unit)?): WarnDialog {
        this.checkedChangeCallback = callback
        return this
    }

    /** Handles clicks on the positive (0), negative (1) and checkbox (2) views. */
    private class ClickListener(private val index: Int, private val target: Any) : View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                0 -> {
                    val dialog = target as WarnDialog
                    // Dismissal is requested before the callback runs. The state-loss variant lets
                    // the click dismiss the dialog even after the host has saved its state.
                    dialog.dismissAllowingStateLoss()
                    dialog.positiveCallback?.invoke(v)
                }
                1 -> {
                    val dialog = target as WarnDialog
                    dialog.dismissAllowingStateLoss()
                    dialog.negativeCallback?.invoke(v)
                }
                2 -> {
                    val dialog = target as WarnDialog
                    val checkBox = dialog.requireView().findViewById<CheckedTextView>(R.id.dialog_checkbox)
                    // Toggles the view first, then copies its new state into the dialog, so
                    // isChecked() and the callback both see the value after the click; for
                    // example, an unchecked box reports true.
                    checkBox.isChecked = !checkBox.isChecked
                    dialog.isChecked = checkBox.isChecked
                    dialog.checkedChangeCallback?.invoke(v, checkBox.isChecked)
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }
}
