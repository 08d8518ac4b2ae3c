/*
 * Produces the unchecked box drawable for index 0 or the checked one for index 1 on each invoke.
 * Only the two companion instances can exist, so any other index is unreachable.
 */
package com.elvino.transfer.apk.adapter.holder

import android.graphics.drawable.Drawable
import app.common.AppContext
import com.elvino.share.transfer.R

internal class InstalledApkHeaderSelectDrawableFactory private constructor(
    private val index: Int
) : () -> Drawable {

    companion object {
        val select = InstalledApkHeaderSelectDrawableFactory(0)
        val selected = InstalledApkHeaderSelectDrawableFactory(1)
    }

    override fun invoke(): Drawable {
        return when (index) {
            0 -> AppContext.getDrawable(R.mipmap.ic_box_select)!!
            1 -> AppContext.getDrawable(R.mipmap.ic_box_selected)!!
            else -> throw IllegalStateException()
        }
    }
}
