package transfer.core.app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.ByteArrayOutputStream

/** Encodes thumbnails as PNG bytes, as they go over the wire and into the cache. */
object BitmapUtils {

    fun toByteArray(bitmap: Bitmap?): ByteArray? {
        bitmap ?: return null
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /** Draws [drawable] at its own size (48 px where it has none) and encodes it. */
    fun toByteArray(drawable: Drawable?): ByteArray? {
        drawable ?: return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return toByteArray(drawable.bitmap)
        }
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 48
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 48
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return toByteArray(bitmap)
    }
}
