package com.elvino.transfer.library.base.widget;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用空状态控件
 */
public class CommonEmptyView extends LinearLayout {

    public TextView getTextView() {
        return null;
    }

    public ImageView getImageView() {
        return null;
    }

    /**
     * Calls LinearLayout with a null context. Both getters always return null.
     */
    protected CommonEmptyView() {
        super(null);
    }
}
