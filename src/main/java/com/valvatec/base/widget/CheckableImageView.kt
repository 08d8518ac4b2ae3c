/*
 * An image view with a boolean checked state that shows up in its drawable state as state_checked,
 * so state-list drawables can draw it, and is reported to an optional listener. Setting a listener
 * makes the view clickable. Each click then toggles the state before the normal click handling
 * runs.
 */
package com.valvatec.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatImageView

@SuppressLint("AppCompatCustomView")
class CheckableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {
    private val checkedStateSet = intArrayOf(android.R.attr.state_checked)
    private var mChecked = false
    private var mCheckChangedListener: ((checkableImageView: CheckableImageView, isChecked: Boolean) -> Unit)? =
        null

    override fun isChecked(): Boolean {
        return mChecked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one spare slot so that merging state_checked below fits into the array the
        // superclass builds.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, checkedStateSet)
        }
        return drawableState
    }

    override fun performClick(): Boolean {
        // With no listener, clicks leave the checked state unchanged.
        if (mCheckChangedListener != null) {
            toggle()
        }
        return super.performClick()
    }

    override fun setChecked(checked: Boolean) {
        mChecked = checked
        refreshDrawableState()
        // Runs on every call, even when the value did not change.
        mCheckChangedListener?.invoke(this,mChecked)
    }

    fun setOnCheckChangedListener(listener: ((checkableImageView: CheckableImageView, isChecked: Boolean) -> Unit)?=null) {
        mCheckChangedListener = listener
        isClickable =  mCheckChangedListener!=null
    }

    override fun toggle() {
        isChecked = !mChecked
    }
}
