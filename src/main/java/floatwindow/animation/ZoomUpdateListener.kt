/*
 * Drives a zoom one frame at a time. Each update reads the current layout params, moves size and
 * position by the animated fraction of the remaining gap, reports the result through sizeListener
 * and pushes it to the window manager.
 */
package floatwindow.animation

import android.animation.ValueAnimator
import android.graphics.PointF

import com.elvino.transfer.feature.player.ui.floatwindow.impl.FloatView

class ZoomUpdateListener(
    val view: FloatView,
    val width: Int,
    val pivotPoint: PointF,
    val height: Int,
    onFinish: () -> Unit
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value: Float = animation.getAnimatedValue() as Float
        val lp = view.layoutParams
        val oldX: Float = lp.x.toFloat()
        val oldWidth: Int = lp.width
        // x shifts by pivotPoint.x times the width change, so a pivot of 0.5 keeps the centre
        // still: growing from 300 to 500 wide at value 1 moves x by -100.
        val newPosX: Int = (oldX - (width - oldWidth) * pivotPoint.x * value).toInt()
        lp.x = newPosX

        val oldY: Float = lp.y.toFloat()
        val oldHeight: Int = lp.height
        val newPosY: Int = (oldY - (height - oldHeight) * pivotPoint.y * value).toInt()
        lp.y = newPosY

        view.posX = newPosX
        view.posY = newPosY

        lp.width = ((width - oldWidth) * value + oldWidth).toInt()
        lp.height = ((height - oldHeight) * value + oldHeight).toInt()

        view.sizeListener?.invoke(newPosX, view.posY, view.layoutParams.width, view.layoutParams.height)
        try {
            view.windowManager.updateViewLayout(view.rootView, view.layoutParams)
        } catch (e: Exception) {
        }
    }


}
