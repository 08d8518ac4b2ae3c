/*
 * Runs the onFinish callback from onAnimationEnd, which the platform also calls after cancel(), so
 * the callback fires however the animation stops.
 */
package floatwindow.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.PointF

import com.elvino.transfer.feature.player.ui.floatwindow.impl.FloatView

class FinishListener(
    view: FloatView,
    width: Int,
    val pivotPoint: PointF,
    height: Int,
    val onFinish: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        onFinish()
    }
}
