/*
 * Draws one anti-aliased circle at centerX, centerY in the resource color white_10_p, and animates
 * it from a single progress value. For progress up to 0.5, updateProgress grows the radius toward
 * maxRadius and redraws. Above 0.5 it lowers the view's alpha instead. Set maxRadius and the
 * center before progress starts to arrive.
 */
package com.elvino.transfer.feature.player.ui.controller.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.player.ui.R;

public class FastWardRippleView extends View {
    public final Paint paint = new Paint();
    public float radius;
    /**
     * Radius reached at progress 0.5. It is zero until set, and then the circle never grows.
     */
    public float maxRadius;
    public float centerX;
    public float centerY;

    public FastWardRippleView(Context context) {
        super(context);
        initPaint();
    }

    public FastWardRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FastWardRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.white_10_p));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    // The ripple grows during the first half of the progress, then fades out.
    public void updateProgress(float progress) {
        if (progress <= 0.5F) {
            // Progress 0.25 with maxRadius 80 gives a radius of 40, and at 0.5 the radius equals
            // maxRadius.
            radius = (progress * maxRadius) / 0.5F;
            invalidate();
        } else {
            // Alpha falls over the 0.3 of progress after 0.5, so progress 0.65 gives alpha 0.5 and
            // 0.8 gives 0. The radius stays where the last call at or below 0.5 left it.
            float alphaProgress = (progress - 0.5F) / 0.3F;
            setAlpha(1.0F - alphaProgress);
        }

    }


}
