package floatwindow.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ShowAnimatorListener(val controller: FloatWindowController) :
    AnimatorListenerAdapter() {

    /**
     * Removes all listeners and drops the reference so the finished animator can be released. The
     * next startAnimation needs a new animator.
     */
    override fun onAnimationEnd(animation: Animator) {
        controller.animator!!.removeAllUpdateListeners()
        controller.animator!!.removeAllListeners()
        controller.animator = null
        controller.builder.animator?.onAttach()
    }
}
