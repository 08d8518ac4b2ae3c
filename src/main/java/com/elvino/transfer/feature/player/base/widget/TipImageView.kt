/*
 * Image view that can draw a small badge over its image's top corner after the normal image has
 * been drawn in onDraw. Setting needTip shows or hides the badge, and InvalidateOnChange redraws
 * the view when that flag changes. XML attributes can supply tipWidth and tipDrawable. If a
 * drawable is set, it is centered on the corner; otherwise a red circle with diameter tipWidth is
 * drawn just inside the corner. The corner is top-left when Logger2.isRtl returns true and
 * top-right otherwise.
 */
package com.elvino.transfer.feature.player.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.activation.state.Logger2
import app.media.player.apollo.DimenUtils
import com.elvino.transfer.feature.player.base.R

class TipImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    var tipPaddingTop = 0

    var tipPaddingRight = 0

    /**
     * Diameter of the fallback circle in pixels; a tipWidth value in XML replaces this default
     * during init.
     */
    var tipWidth = DimenUtils.dpToPx(4)

    var tipDrawable: Drawable? = null

    var needTip by InvalidateOnChange(false, this)

    private var mTipPaint = Paint()

    init {
        mTipPaint.isAntiAlias = true

        mTipPaint.color = Color.RED

        val types =
            context.obtainStyledAttributes(attrs, R.styleable.TipImageView, defStyleAttr, 0)

        tipWidth = types.getDimension(R.styleable.TipImageView_tipWidth, tipWidth)

        tipDrawable = types.getDrawable(R.styleable.TipImageView_tipDrawable)

        types.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (needTip) {
            canvas.save()

            // Moves the origin to where ImageView draws its content, shifted left by
            // tipPaddingRight and down by tipPaddingTop; for example, paddingLeft 8 and
            // tipPaddingRight 2 give an x offset of 6.
            canvas.translate(
                paddingLeft.toFloat() - tipPaddingRight,
                paddingTop.toFloat() + tipPaddingTop
            )

            // Applying imageMatrix puts the canvas into the image drawable's own coordinates, so
            // the drawable's bounds line up with the corner as displayed after scaling.
            canvas.concat(imageMatrix)

            val drawable = tipDrawable

            if (drawable != null) {
                // In RTL layouts the tip is centered on the image's top-left corner instead of top-right
                if (Logger2.isRtl(context)) {
                    drawable.setBounds(
                        getDrawable().bounds.left - drawable.intrinsicWidth / 2,
                        getDrawable().bounds.top - drawable.intrinsicHeight / 2,
                        getDrawable().bounds.left + drawable.intrinsicWidth / 2,
                        getDrawable().bounds.top + drawable.intrinsicHeight / 2
                    )
                } else {
                    // Centers the tip on the top-right corner: a 20x20 tip over image bounds with
                    // right 100 and top 0 gets bounds (90, -10, 110, 10).
                    drawable.setBounds(
                        getDrawable().bounds.right - drawable.intrinsicWidth / 2,
                        getDrawable().bounds.top - drawable.intrinsicHeight / 2,
                        getDrawable().bounds.right + drawable.intrinsicWidth / 2,
                        getDrawable().bounds.top + drawable.intrinsicHeight / 2
                    )
                }

                drawable.draw(canvas)
            } else {
                if (Logger2.isRtl(context)) {
                    // In RTL the dot sits inside the top-left corner, spanning left to
                    // left + tipWidth.
                    canvas.drawCircle(
                        getDrawable().bounds.left + tipWidth / 2,
                        getDrawable().bounds.top + tipWidth / 2,
                        tipWidth / 2,
                        mTipPaint
                    )
                } else {
                    // The circle is inset so it touches the right and top edges: with tipWidth 12
                    // and right 100, its center is (94, top + 6) and its radius is 6.
                    canvas.drawCircle(
                        getDrawable().bounds.right - tipWidth / 2,
                        getDrawable().bounds.top + tipWidth / 2,
                        tipWidth / 2,
                        mTipPaint
                    )
                }
            }

            // Undoes the translation and matrix from above so they do not affect anything drawn
            // later.
            canvas.restore()
        }
    }
}
