package com.elvino.transfer.transfer.holder

import android.view.View

/**
 * Shared no-op listener that overwrites any previous click action on recycled views.
 */
object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
