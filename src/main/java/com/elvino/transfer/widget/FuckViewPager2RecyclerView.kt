/*
 * Decides during each touch gesture whether the parent may intercept. The list keeps the gesture
 * until a mostly horizontal drag passes 110 px, then lets the parent intercept. Vertical drags
 * keep the parent blocked. The ACTION_DOWN point is the reference for every later move in the
 * gesture.
 */
package com.elvino.transfer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class FuckViewPager2RecyclerView : RecyclerView {
    var startX: Int = 0
    var startY: Int = 0
    private var mTouchSlop: Int = 0

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet?
    ) : super(
        context,
        attrs
    )

    init {
        val config = ViewConfiguration.get(context)
        mTouchSlop = config.scaledTouchSlop
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev!!.action) {
            MotionEvent.ACTION_DOWN //按下
            -> {
                startX = ev.x.toInt()
                startY = ev.y.toInt()
                //请求viewPager不拦截child控件的事件
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE //移动
            -> {
                val endX = ev.x.toInt()
                val endY = ev.y.toInt()
                //X方向移动的距离
                val disX = abs(endX - startX)
                //Y方向移动的距离
                val disY = abs(endY - startY)

                // A move of 150 px sideways and 40 px down counts as horizontal and is over 110,
                // so the parent may intercept. A move of 80 px sideways and 30 px down leaves the
                // parent blocked.
                if (disX > disY) {
                    //X方向的滑动为主
                    if (disX > 110) {
                        //滑动距离足够时viewPager取回拦截权
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                } else {
                    //Y轴移动过程中请求viewPager不拦截
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            // Releasing the block when the gesture ends lets the parent intercept normally until
            // the next ACTION_DOWN.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The code above only adjusts the parent's interception; the event still goes through
        // normal RecyclerView dispatch.
        return super.dispatchTouchEvent(ev);
    }
}
