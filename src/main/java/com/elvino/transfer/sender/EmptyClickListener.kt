/*
 * Click listener that ignores every click; the exit dialog uses it as its cancel action.
 */
package com.elvino.transfer.sender

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
