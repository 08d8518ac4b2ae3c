package com.elvino.transfer.library.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;

import com.elvino.transfer.library.base.R;

/**
 * 渐变色进度条
 */
public class CustomProgressBar extends ProgressBar {
    /**
     * Draws the normal progress, then paints a gradient over it with SRC_IN. The gradient appears
     * only where progress pixels were drawn.
     */
    public Paint paint;
    public int viewWidth;
    public int viewHeight;
    public LinearGradient gradient;


    public CustomProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(21)
    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The gradient endpoints take viewWidth and viewHeight as they stand at construction.
        // onMeasure rebuilds this gradient with the measured size.
        gradient = new LinearGradient(0, 0, viewWidth, viewHeight,
                ResourcesCompat.getColor(getResources(), R.color.base_gradient_loading_start, null),
                ResourcesCompat.getColor(getResources(), R.color.base_gradient_loading_end, null),
                Shader.TileMode.CLAMP);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (paint != null) {
            // Offscreen layer, so SRC_IN blends only with this view's own drawing. restoreToCount
            // composites the layer back.
            int saveCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
            canvas.restoreToCount(saveCount);
        } else {
            // Without a paint, any Throwable from the base drawing is ignored.
            try {
                super.onDraw(canvas);
            } catch (Throwable ignored) {
            }
        }

    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the measured size on every measure. onDraw uses it as the layer and rectangle
        // bounds.
        if (paint != null) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            gradient = new LinearGradient(0, 0, viewWidth, viewHeight,
                    ResourcesCompat.getColor(getResources(), R.color.base_gradient_loading_start, null),
                    ResourcesCompat.getColor(getResources(), R.color.base_gradient_loading_end, null),
                    Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }


    }
}
