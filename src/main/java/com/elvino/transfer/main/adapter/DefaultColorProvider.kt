/*
 * Supplies the default video-item color drawable as a function, usable as a lazy initializer.
 */
package com.elvino.transfer.main.adapter

import android.graphics.drawable.Drawable

import app.common.AppContext
import com.elvino.share.transfer.R

object DefaultColorProvider : () -> Drawable {
    override fun invoke(): Drawable = AppContext.getDrawable(R.color.color_video_item_default)!!
}
