/*
 * Speed step. The bubble sits above the rate_video button, and a speed page event is logged when
 * it shows; the rest of the flow comes from BubbleGuide.
 */
package app.guide.step

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.activation.state.Logger2
import app.player.config.newUserGuideCount
import com.player.ui.R

/**
 * 倍速引导步骤。
 *
 * 指向倍速按钮，气泡显示在按钮上方。
 */
class SpeedGuide(tag: String) : BubbleGuide(tag) {

    override val stepIndex: Int = 5

    override val targetViewId: Int = R.id.rate_video

    override val bubbleTextRes: Int = R.string.player_ui_bubble_speed

    override val bubbleDrawableRes: Int = R.drawable.player_ui_bubble_bottom

    override fun positionBubble(target: View, contentView: ViewGroup, bubbleParent: FrameLayout) {
        val rect = getRelativeRect(target, contentView)
        // The bubble's right edge sits qb_px_10 inside the target's right edge, and its bottom
        // overlaps the target's top by qb_px_8. For example, right 800, width 200 and padding 0
        // give x 590; top 300 and height 80 give y 228.
        val x = rect.right - bubbleParent.measuredWidth -
                contentView.paddingLeft - getDimen(R.dimen.qb_px_10)
        val y = rect.top - bubbleParent.measuredHeight + getDimen(R.dimen.qb_px_8)
        bubbleParent.translationX = x.toFloat()
        bubbleParent.translationY = y.toFloat()
        bubbleParent.translationX = x.toFloat()
        bubbleParent.translationY = y.toFloat()
    }

    override fun onBubbleShown() {
        Logger2.newEvent("new_user_guide")
            .add("from", getFromSource())
            .add("page", "speed")
            .report(newUserGuideCount())
    }

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)
    }
}
