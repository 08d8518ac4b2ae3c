package app.player.floatwindow.base

import android.graphics.PointF
import android.view.View

/**
 * description：浮窗
 */
interface FloatWindow {
    /**
     * 获取浮窗里的内容View。
     * 如果需要内容View的一些交互可以用它
     */
    fun getView(): View?

    fun show()

    /**
     * 隐藏，不从WindowManager移除
     */
    fun hide()

    /**
     * 关闭弹窗，从WindowManager里移除并移除View
     */
    fun dismiss()

    /**
     * 销毁浮窗
     * 释放资源
     */
    fun destroy()

    /**
     * 浮窗是否显示
     *
     * @return true 是显示，false 是隐藏
     */
    fun isShowing(): Boolean

    /**
     * 更新坐标即可拖动弹窗
     */
    fun updatePosition(x: Int, y: Int, position: PointF)

    /**
     * 设置浮窗的TOUCHABLE
     */
    fun setTouchable(touchable: Boolean)
}
