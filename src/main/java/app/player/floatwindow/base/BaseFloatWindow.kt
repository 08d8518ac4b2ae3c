/*
 * Bundles what a floating window needs: the context, a root view built from it at construction,
 * the system WindowManager, an empty LayoutParams and an optional size listener taking four ints.
 * Subclasses supply onSizeChanged.
 */
package app.player.floatwindow.base

import android.content.Context
import android.view.WindowManager
import com.elvino.transfer.feature.player.ui.floatwindow.impl.FloatView

/**
 * description:悬浮窗基类
 */
abstract class BaseFloatWindow(mContext: Context) {
    @JvmField
    val context: Context = mContext
    /**
     * Created eagerly from the context.
     */
    @JvmField
    var rootView: FloatView.FloatRootView = FloatView.FloatRootView(context)
    @JvmField
    val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    @JvmField
    val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
    @JvmField
    var sizeListener: ((Int, Int, Int, Int) -> Unit?)? = null
    /**
     * 尺寸的需求
     */
    abstract fun onSizeChanged(width: Int, height: Int)

}
