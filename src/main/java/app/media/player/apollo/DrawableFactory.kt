/*
 * Builds Android drawables in code: filled and stroked rounded rectangles, a three-layer progress
 * drawable and a ripple with a rounded mask. Every shape goes through createGradientDrawable,
 * which treats a zero corner radius, stroke width or size as "leave unset". The other builders
 * fill in fixed arguments and wrap the results in clip, scale, layer or ripple drawables.
 */
package app.media.player.apollo

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ScaleDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.Gravity

import androidx.annotation.ColorInt

object DrawableFactory {

    @JvmStatic
    fun createLayerDrawable(
        top: Int, topRadius: Int,
        middle: Int, middleRadius: Int,
        bottom: Int, bottomRadius: Int
    ): Drawable {
        // The first drawable, in the top colour, becomes the background layer at the back, and the
        // clipped and scaled layers are drawn over it in array order.
        val drawable1 = createRoundRectDrawable(top, topRadius)
        val drawable2 = createRoundRectDrawable(middle, middleRadius)
        val drawable3 = createRoundRectDrawable(bottom, bottomRadius)
        // Both wrappers size themselves by drawable level, which ProgressBar sets from its
        // progress values. The clip reveals width from the start edge. The scale, with a 1.0 width
        // factor, shrinks the width to level/10000, and its negative height factor leaves the
        // height unscaled. At level 2500 on a 400px bar, the front layer is 100px wide.
        val drawables = arrayOf(
            drawable1,
            ClipDrawable(drawable2, Gravity.START, ClipDrawable.HORIZONTAL),
            ScaleDrawable(drawable3, Gravity.START, 1.0f, -1.0f)
        )
        val result = LayerDrawable(drawables)
        // ProgressBar uses these ids to find the layers it drives with its secondary and primary
        // progress.
        result.setId(0, android.R.id.background)
        result.setId(1, android.R.id.secondaryProgress)
        result.setId(2, android.R.id.progress)
        return result
    }

    @JvmStatic
    fun createRoundRectDrawable(@ColorInt fillColor: Int, radius: Int): GradientDrawable {
        // The first argument is the shape: Color.TRANSPARENT is 0, the value of
        // GradientDrawable.RECTANGLE. No stroke and no fixed size are applied.
        return createGradientDrawable(Color.TRANSPARENT, fillColor,
                radius, Color.TRANSPARENT, 0, 0)
    }

    @JvmStatic
    fun createGradientDrawable(
        shape: Int, @ColorInt fillColor: Int,
        cornerRadius: Int, @ColorInt strokeColor: Int,
        strokeWidth: Int, size: Int
    ): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(fillColor)
        drawable.setShape(shape)

        // Each zero argument keeps the GradientDrawable default: corners stay square, no intrinsic
        // size is set and no border is drawn. strokeColor has no effect when strokeWidth is 0.
        if (cornerRadius != 0) {
            drawable.cornerRadius = cornerRadius.toFloat()
        }

        if (size != 0) {
            // The single size value is used for both width and height, so the intrinsic size is
            // always square.
            drawable.setSize(size, size)
        }
        if (strokeWidth != 0) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
        return drawable
    }

    @JvmStatic
    fun createStrokedRoundRectDrawable(
        fillColor: Int,
        cornerRadius: Int,
        @ColorInt strokeColor: Int,
        strokeWidth: Int
    ): GradientDrawable {
        return createGradientDrawable(Color.TRANSPARENT, fillColor,
                cornerRadius, strokeColor, strokeWidth, 0)
    }

    @JvmStatic
    fun createRippleDrawable(
        cornerRadius: Int,
        fillColor: Int,
        @ColorInt rippleColor: Int = 0x33000000,
        @ColorInt strokeColor: Int = Color.TRANSPARENT,
        strokeWidth: Int = 0
    ): Drawable {
        // The stroked rectangle is the visible content. The ShapeDrawable mask only limits the
        // ripple to the rounded outline, so the mask's own paint colour does not show. With the
        // defaults, the ripple is black at alpha 0x33, about 20%, over a borderless fill.
        val baseDrawable = createStrokedRoundRectDrawable(fillColor, cornerRadius,
                strokeColor, strokeWidth)
        val rippleMask = createRoundRectDrawable(rippleColor, cornerRadius)
        return RippleDrawable(
            ColorStateList.valueOf(rippleColor),
            baseDrawable,
            ShapeDrawable(RoundRectShape(cornerRadius))
        )
    }
}
