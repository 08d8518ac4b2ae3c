/*
 * Gives the unchecked box drawable for index 0 and the checked one for index 1. Its private
 * constructor leaves only the two companion instances, so the exception branch cannot be reached.
 */
package com.elvino.transfer.apk.adapter.holder

import android.graphics.drawable.Drawable
import app.common.AppContext
import com.elvino.share.transfer.R

internal class StorageApkSelectDrawableFactory private constructor(
    private val index: Int
) : () -> Drawable {

    companion object {
        val select = StorageApkSelectDrawableFactory(0)
        val selected = StorageApkSelectDrawableFactory(1)
    }

    override fun invoke(): Drawable {
        return when (index) {
            0 -> AppContext.getDrawable(R.mipmap.ic_box_select)!!
            1 -> AppContext.getDrawable(R.mipmap.ic_box_selected)!!
            else -> throw IllegalStateException()
        }
    }
}
