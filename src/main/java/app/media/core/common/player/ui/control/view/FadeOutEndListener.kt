package app.media.core.common.player.ui.control.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.elvino.transfer.feature.player.ui.controller.views.VideoRepeatView

/**
 * Ends the repeat panel's fade-out: the panel stays in place, see-through, so a tap on it fades it
 * in again; the listener is dropped so that the fade-in does not run it too.
 */
class FadeOutEndListener(private val view: VideoRepeatView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.rootView?.animate()?.setListener(null)
    }
}
