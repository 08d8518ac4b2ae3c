/*
 * Image view built on SkinCompatImageView. The shorter constructors pass null attributes and a
 * zero default style to the full one.
 */
package com.elvino.transfer.feature.feedback.widget

import android.content.Context
import android.util.AttributeSet
import skin.support.widget.SkinCompatImageView

/**
 * 支持换肤的反馈图片控件
 */
class FeedbackImageView : SkinCompatImageView {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)
}
