package com.elvino.transfer.transfer.holder

import android.view.View

/**
 * Shared listener that does nothing. Setting it still makes the view clickable, and it overwrites
 * any previous click action on recycled views.
 */
object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
