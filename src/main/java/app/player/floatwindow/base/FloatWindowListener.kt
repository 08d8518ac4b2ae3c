package app.player.floatwindow.base

/**
 * description：浮窗监听
 */
interface FloatWindowListener {
    /**
     * 当浮窗添加到WindowManager
     */
    fun onAttach()

    /**
     * 当浮窗隐藏
     */
    fun onHide()

    /**
     * 当浮窗从WindowManager移除
     */
    fun onClose()

    /**
     * 当浮窗从WindowManager移除，并移除视图
     */
    fun onDismiss()
}
