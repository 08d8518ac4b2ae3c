package com.elvino.transfer.library.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.elvino.transfer.library.base.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 头像控件
 */
public class AvatarView extends CircleImageView {
    /**
     * 会员尺寸
     */
    public int vipSize = 0;

    public AvatarView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * avVipSize is read in pixels. Without attrs, as in the one-argument constructor, or without
     * the attribute, vipSize stays 0. The TypedArray is recycled after the read.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvatarView, defStyleAttr, 0);
            vipSize = a.getDimensionPixelSize(R.styleable.AvatarView_avVipSize, 0);
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
