package app.guide.step

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

// Restarts the guide's animator each time it finishes
class BubbleAnimatorListener(val guide: MusicBubbleGuide) : AnimatorListenerAdapter() {
    /**
     * The field is read at end time, so nothing restarts once the guide has nulled it. startDelay
     * applies on every start, giving an 800 ms pause plus a 1500 ms spin per cycle.
     */
    override fun onAnimationEnd(animation: Animator) {
        guide.bubbleAnimator?.start()
    }
}
