package com.elvino.transfer.feature.player.ui.controller.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.activation.state.Logger2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The "up next" countdown ring: startAnimation sweeps the arc from a start angle to 360 degrees
 * over the given time and then runs the end task, unless setStopAnimator(true) stopped it first.
 * lastValue is the angle reached, originalDuration the length of a full turn, so a new ring can
 * go on from where an old one stopped.
 */
public class CircleProgressBar extends View {

    public long originalDuration;
    public boolean stopped;
    private float lastValue;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Logger2.dpToPx(2));
        paint.setColor(Color.WHITE);
    }

    public long getOriginalDuration() {
        return originalDuration;
    }

    public float getLastValue() {
        return lastValue;
    }

    public void startAnimation(long duration, final Function0<Unit> onEnd, float startValue) {
        cancelAnimator();
        stopped = false;
        lastValue = startValue;
        animator = ValueAnimator.ofFloat(startValue, 360F);
        animator.setDuration(Math.max(0L, duration));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            lastValue = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && !stopped && onEnd != null) {
                    onEnd.invoke();
                }
            }
        });
        animator.start();
    }

    /** true stops the countdown where it is; its end task does not run. */
    public void setStopAnimator(boolean stop) {
        stopped = stop;
        if (stop) {
            cancelAnimator();
        }
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2F;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, -90F, lastValue, false, paint);
    }
}
