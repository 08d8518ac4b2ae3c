/*
 * Draws a rounded rectangle that fills the shape's current width and height, using the same radius
 * on both axes.
 */
package app.media.player.apollo

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.shapes.RectShape

class RoundRectShape(radius: Int) : RectShape() {

    @JvmField
    val radius = radius

    override fun draw(canvas: Canvas, paint: Paint) {
        val rect = RectF(0f, 0f, width, height)
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
    }
}
