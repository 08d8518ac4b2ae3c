/*
 * Loads the checked box drawable on each invoke and throws if the resource lookup returns null.
 */
package com.elvino.transfer.apk.adapter.holder

import android.graphics.drawable.Drawable
import app.common.AppContext
import com.elvino.share.transfer.R

internal object SelectedBoxDrawableFactory : () -> Drawable {
    override fun invoke(): Drawable {
        return AppContext.getDrawable(R.mipmap.ic_box_selected)!!
    }
}
