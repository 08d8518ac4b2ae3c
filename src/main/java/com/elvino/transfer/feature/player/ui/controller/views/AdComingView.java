package com.elvino.transfer.feature.player.ui.controller.views;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.activation.state.Logger2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The badge that counts down the seconds before an ad break, at the right edge of the player
 * (rightOffset from its left). startCountDown shows countDown and ticks it down once a second;
 * at 0 the badge hides and the finish task runs.
 */
public class AdComingView extends TextView {

    public int rightOffset;
    public int countDown;
    public CountDownTimer countDownTimer;
    private Function0<Unit> onCountDownFinish;

    public AdComingView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setGravity(Gravity.CENTER);
        int padding = Logger2.dpToPx(8);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    public int getDimen(int dimenRes) {
        return getResources().getDimensionPixelOffset(dimenRes);
    }

    public FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        params.leftMargin = Math.max(0, rightOffset - getMeasuredWidth());
        params.topMargin = Logger2.dpToPx(16);
        return params;
    }

    public void setOnCountDownFinish(Function0<Unit> onFinish) {
        onCountDownFinish = onFinish;
    }

    public void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        setVisibility(VISIBLE);
        setText(String.valueOf(countDown));
        countDownTimer = new CountDownTimer(countDown * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(String.valueOf((millisUntilFinished + 999L) / 1000L));
            }

            @Override
            public void onFinish() {
                setVisibility(GONE);
                if (onCountDownFinish != null) {
                    onCountDownFinish.invoke();
                }
            }
        };
        countDownTimer.start();
    }
}
