/*
 * Renders drawables into square bitmaps and adds the platform's per-user badge. drawToBitmap draws
 * through one shared Canvas and one shared Rect under a lock on the canvas, so calls from several
 * threads run one at a time. getUserBadgedBitmap renders once and wraps the result so that its
 * size reads as square. It then asks PackageManager for the badged icon and renders again only
 * when the badged result is not a BitmapDrawable. closestDensityBucket picks a density bucket for
 * a wanted icon size.
 */
package app.appicon

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable

/**
 * The descending loop keeps overwriting, so the result is the smallest bucket whose bucket*48/160
 * reaches density, else 640. For example, 144 gives 480 (480*48/160 = 144), and anything above 192
 * gives 640.
 */
fun closestDensityBucket(density:Int):Int{
    val convertedDensity = intArrayOf(120, 160, 213, 240, 320, 480, 640)
    var iconDpi = 640
    for(index in convertedDensity.size-1 downTo 0){
        // integer arithmetic: bucket * 48 / 160
        val predDpi = (convertedDensity[index]*48/160).toFloat()
        if(predDpi>=density){
            iconDpi = convertedDensity[index]
        }
    }
    return iconDpi
}

private val tmpBounds: Rect = Rect()
private val scratchCanvas: Canvas = Canvas().apply {
    this.drawFilter = PaintFlagsDrawFilter(4, 2)
}

@TargetApi(21)
fun getUserBadgedBitmap(icon:Drawable, dpi:Int, context: Context):Bitmap{
    val bmp = drawToBitmap(icon,context,dpi,1f)
    val safeIcon = SquareBitmapDrawable(bmp)
    val userBadgedIcon = context.packageManager.getUserBadgedIcon(safeIcon, android.os.Process.myUserHandle())
    val result = if(userBadgedIcon is BitmapDrawable) userBadgedIcon.bitmap else drawToBitmap(userBadgedIcon,context,dpi,1f)
    return result
}

fun drawToBitmap(icon:Drawable, context: Context,dpi:Int, scale:Float):Bitmap{
    val bitmap: Bitmap
    synchronized(scratchCanvas) {
        if (icon is PaintDrawable) {
            val painter = icon as PaintDrawable
            painter.intrinsicWidth = dpi
            painter.intrinsicHeight = dpi
        } else if (icon is BitmapDrawable) {
            val b = icon.bitmap
            if (b != null && b.density == 0) {
                icon.setTargetDensity(context.resources.displayMetrics)
            }
        }
        val sourceWidth = icon.intrinsicWidth
        val sourceHeight = icon.intrinsicHeight
        val width:Int
        val height:Int
        if (sourceWidth > 0 && sourceHeight > 0) {
            val ratio = sourceWidth.toFloat() / sourceHeight
            if (sourceWidth > sourceHeight) {
                width = dpi
                height = (dpi.toFloat() / ratio).toInt()
            } else if (sourceHeight > sourceWidth) {
                height = dpi
                width = (dpi.toFloat() * ratio).toInt()
            } else {
                width = dpi
                height = dpi
            }
        } else {
            width = dpi
            height = dpi
        }
        // The bitmap is always dpi by dpi, while the icon keeps its aspect ratio and is centred.
        // For example, a 200x100 icon at dpi 144 is drawn at 144x72 with top 36.
        bitmap = Bitmap.createBitmap(dpi, dpi, Bitmap.Config.ARGB_8888)
        val canvas = scratchCanvas
        canvas.setBitmap(bitmap)
        val left = (dpi - width) / 2
        val top = (dpi - height) / 2
        // The icon's own bounds are saved and restored afterwards, so the caller's drawable is
        // left as it was.
        tmpBounds.set(icon.bounds)
        icon.setBounds(left, top, left + width, top + height)
        canvas.save()
        canvas.scale(scale, scale, dpi.toFloat() / 2, dpi.toFloat() / 2)
        icon.draw(canvas)
        canvas.restore()
        icon.bounds = tmpBounds
        canvas.setBitmap(null)
    }
    return bitmap
}
