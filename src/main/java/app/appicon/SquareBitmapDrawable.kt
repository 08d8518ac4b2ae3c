package app.appicon

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/**
 * Extension of [BitmapDrawable] which returns the bitmap pixel width as both intrinsic width
 * and height. This allows the badging to be done based on the actual bitmap size rather than
 * the scaled bitmap size.
 */
class SquareBitmapDrawable(bitmap: Bitmap) : BitmapDrawable(null as Resources?, bitmap) {

    override fun getIntrinsicWidth(): Int {
        return bitmap.width
    }

    override fun getIntrinsicHeight(): Int {
        return bitmap.width
    }
}
