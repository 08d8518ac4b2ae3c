/*
 * Draws a bubble shaped like a teardrop, a circle with a point below it, filled with one color and
 * with centered text on top. Its size is fixed once in the constructor from the bounds of
 * sampleText. setProgress changes only the drawn text, and later text is never measured. onDraw
 * paints the background first and then draws the text last given to setProgress.
 */
package com.elvino.transfer.feature.player.ui.controller.views.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.activation.state.Logger2;

public class CircleBubbleView extends View {


    public int backgroundColor, textColor;
    public float bubbleWidth, bubbleHeight, textHeight;
    public String text;
    public Paint paint;
    public float textSize;
    public Path bubblePath;
    public Context context;

    public CircleBubbleView(Context context,
                            float textSize,
                            int textColor,
                            int backgroundColor,
                            String sampleText) {
        super(context, null, 0);
        this.context = context;
        this.textSize = textSize;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(this.textSize);
        Rect rect = new Rect();
        paint.getTextBounds(sampleText, 0, sampleText.length(), rect);

        final int textWidth = rect.width();
        // Width is the text width plus the Logger2.dpToPx value for 4, with the value for 36 as a
        // lower bound. For example, a text width of 20 with values 8 and 72 gives 28, which is
        // raised to 72, so the height becomes 86.4.
        bubbleWidth = Logger2.dpToPx(this.context, 4) + textWidth;
        int defaultMinimumBubbleSize = Logger2.dpToPx(this.context, 36);
        if (bubbleWidth < defaultMinimumBubbleSize) {
            bubbleWidth = defaultMinimumBubbleSize;
        }
        textHeight = rect.height();
        bubbleHeight = 1.2f * bubbleWidth;

        bubblePath = new Path();
        RectF rectf = new RectF(0, 0, bubbleWidth, bubbleWidth);
        // The arc starts at 135 degrees, the lower left of the circle, and sweeps 270 degrees
        // clockwise over the top to 45 degrees. This leaves the bottom quarter open.
        bubblePath.arcTo(rectf, 135, 270);
        // The open bottom is joined to a tip at the bottom center, bubbleHeight, which lies 0.2
        // times the width below the circle.
        bubblePath.lineTo(bubbleWidth / 2f, bubbleHeight);
        bubblePath.close();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(backgroundColor);
        canvas.drawPath(bubblePath, paint);

        paint.setColor(textColor);
        // The CENTER alignment centers the text horizontally. The baseline sits at half the bubble
        // height plus a quarter of the text height, so height 86.4 and text height 16 give 43.2 +
        // 4 = 47.2.
        canvas.drawText(text, bubbleWidth / 2f, bubbleHeight / 2f + textHeight / 4f, paint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Float sizes are truncated here, so a height of 86.4 measures as 86.
        setMeasuredDimension((int) bubbleWidth, (int) bubbleHeight);
    }

    public void setProgress(String text) {
        this.text = text;
        invalidate();
    }

}
