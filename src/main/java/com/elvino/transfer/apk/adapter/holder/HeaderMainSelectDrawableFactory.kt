/*
 * Returns the unchecked box drawable for index 0 or the checked box for index 1 when invoked. The
 * private constructor limits instances to the two in the companion, so the throwing branch cannot
 * be reached.
 */
package com.elvino.transfer.apk.adapter.holder

import android.graphics.drawable.Drawable
import app.common.AppContext
import com.elvino.share.transfer.R

internal class HeaderMainSelectDrawableFactory private constructor(
    private val index: Int
) : () -> Drawable {

    companion object {
        val select = HeaderMainSelectDrawableFactory(0)
        val selected = HeaderMainSelectDrawableFactory(1)
    }

    override fun invoke(): Drawable {
        return when (index) {
            0 -> AppContext.getDrawable(R.mipmap.ic_box_select)!!
            1 -> AppContext.getDrawable(R.mipmap.ic_box_selected)!!
            else -> throw IllegalStateException()
        }
    }
}
