/*
 * Runs step 3 of the guide as a bubble pointing at flMusic, and makes the music icon spin around
 * its Y axis until the step is torn down. resetGuide shows ivMusicPoint and starts the rotation.
 * BubbleAnimatorListener restarts the animator from onAnimationEnd, so the spin repeats with its
 * start delay before each turn. disableOrientation stops the loop and restores the icon.
 */
package app.guide.step

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.activation.state.Logger2
import app.player.config.newUserGuideCount
import com.player.ui.R

class MusicBubbleGuide : BubbleGuide {
    constructor(tag: String) : super(tag)

    var bubbleAnimator: ObjectAnimator? = null
    var musicIcon: ImageView? = null
    var musicPoint: ImageView? = null
    override val stepIndex: Int
        get() = 3

    override val targetViewId: Int
        get() = R.id.flMusic

    override val bubbleDrawableRes: Int
        get() = R.drawable.player_ui_bubble_top_right

    override fun positionBubble(view: View, contentView: ViewGroup, bubbleParent: FrameLayout) {
        val targetRect = getRelativeRect(view, contentView)
        // The bubble's right edge lines up with the target's right edge, pushed out by qb_px_10
        // and corrected for the left padding, and its top sits at the target's bottom. With right
        // 900, width 300, a dimen of 10 and padding 0, translationX is 610.
        val bubbleX = targetRect.right - bubbleParent.measuredWidth + getDimen(R.dimen.qb_px_10) - contentView.paddingLeft
        val bubbleY = targetRect.bottom

        bubbleParent.translationX = bubbleX.toFloat()
        bubbleParent.translationY = bubbleY.toFloat()
    }

    override fun disableOrientation(contentView: ViewGroup?) {
        super.disableOrientation(contentView)
        // Listeners are removed before cancel, because cancel also fires onAnimationEnd and
        // BubbleAnimatorListener would otherwise start the animator again.
        bubbleAnimator?.removeAllListeners()
        bubbleAnimator?.cancel()
        bubbleAnimator = null
        musicPoint?.visibility = View.GONE
        musicPoint = null
        musicIcon?.rotationY = 0f
        musicIcon = null
    }

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)
        musicIcon = contentView.findViewById(R.id.music)
        musicPoint = contentView.findViewById<ImageView>(R.id.ivMusicPoint)?.apply { visibility = View.VISIBLE }
        bubbleAnimator = ObjectAnimator.ofFloat(musicIcon, View.ROTATION_Y, 0f, 360f).apply {
            // Each turn of 0 to 360 degrees lasts 1.5 s after a 0.8 s delay, and the delay applies
            // again on every restart.
            duration = 1500L
            startDelay = 800L
            addListener(BubbleAnimatorListener(this@MusicBubbleGuide))
        }.apply {
            start()
        }
        onBubbleShown()
    }

    override val bubbleTextRes: Int
        get() = R.string.player_ui_bubble_bg

    override fun onBubbleShown() {
        Logger2.getMarker("new_user_guide")
            .putL("from", getFromSource())
            .putL("page", "audio_play")
            .report(newUserGuideCount())
    }
}
