/*
 * Text view that can draw a small red dot at the top-right of its measured text, switched on and
 * off by needTip through InvalidateOnChange. onDraw measures the text, offsets the position for a
 * few exact gravity values, shifts by padding and the tip paddings, then draws a circle with
 * diameter mTipWidth.
 */
package com.elvino.transfer.feature.player.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import app.activation.state.Logger2

class TipTextVIew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    TextView(context, attrs, defStyleAttr) {

    var tipPaddingTop = 0

    var tipPaddingRight = 0

    private var mTipPaint = Paint()

    var mTipWidth = Logger2.dpToPx(context, 5f)

    var needTip by InvalidateOnChange(false, this)

    private var textBounds = Rect()

    init {
        mTipPaint.isAntiAlias = true

        mTipPaint.color = Color.RED
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (needTip) {
            // Measures the whole current text with the view's own paint, reusing the textBounds
            // instance on every draw.
            paint.getTextBounds(text.toString(), 0, text.length, textBounds)

            canvas?.save()

            var offsetX = 0
            var offsetY = 0
            // Only these three exact gravity values move the dot; any other value, including
            // combinations such as TOP or START, leaves both offsets at zero.
            when (gravity) {
                Gravity.CENTER -> {
                    offsetX = (width - textBounds.width()) / 2
                    offsetY = (height - textBounds.height()) / 2
                }

                Gravity.CENTER_VERTICAL -> {
                    offsetY = height / 2 - (textBounds.height()) / 2
                }

                Gravity.CENTER_HORIZONTAL -> {
                    offsetX = width / 2 + textBounds.width() / 2
                }
            }

            canvas?.translate(
                paddingLeft.toFloat() + offsetX - tipPaddingRight,
                paddingTop.toFloat() + offsetY + tipPaddingTop
            )

            // The dot ends at the text's right edge and touches the translated top: mTipWidth 10
            // gives center (right - 5, 5) and radius 5.
            canvas?.drawCircle(
                (textBounds.right - mTipWidth / 2).toFloat(),
                (0 + mTipWidth / 2).toFloat(),
                (mTipWidth / 2).toFloat(),
                mTipPaint
            )

            canvas?.restore()
        }
    }
}
