/*
 * Fills a fixed-size triangle whose base spans the top edge and whose apex sits at the bottom
 * center. The path and size are built once in the constructor. setColor changes only the paint
 * color and redraws.
 */
package com.elvino.transfer.feature.player.ui.controller.views.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.activation.state.Logger2;

/**
 * 向下的三角形箭头
 */
public class ArrowView extends View {

    public final Path path;

    public final Paint paint;

    public final int width, height;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Width and height are fixed here, and onMeasure reports them as the only size.
        width = Logger2.dpToPx(context, 12);
        height = Logger2.dpToPx(context, 7);

        path = new Path();
        path.moveTo(0f, 0f);
        path.lineTo(width, 0f);
        path.lineTo(width / 2F, height);
        path.close();

        // The paint keeps its default fill style and color until setColor is called.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored, so layout params cannot resize the arrow.
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
