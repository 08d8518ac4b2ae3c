/*
 * Equalizer step of the bubble guide. The base class finds ivEqualizer, and this step places the
 * bubble to its left, vertically centred, and logs an equalizer page event when the bubble shows.
 */
package app.guide.step

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.activation.state.Logger2
import app.player.config.newUserGuideCount
import com.player.ui.R

/**
 * 均衡器引导步骤。
 *
 * 指向均衡器按钮，气泡显示在按钮左侧。
 */
class EqualizerGuide(tag: String) : BubbleGuide(tag) {

    override val stepIndex: Int = 7

    override val targetViewId: Int = R.id.ivEqualizer

    override val bubbleTextRes: Int = R.string.player_ui_bubble_quality

    override val bubbleDrawableRes: Int = R.drawable.player_ui_bubble_right

    override fun positionBubble(target: View, contentView: ViewGroup, bubbleParent: FrameLayout) {
        val rect = getRelativeRect(target, contentView)
        // The bubble's right edge sits qb_px_4 left of the target, minus content padding. For
        // example, left 600, width 200, offset 4 and padding 0 give 396; top 100, bottom 180 and
        // height 60 give y 110.
        val translationX = rect.left - bubbleParent.measuredWidth -
                contentView.context.resources.getDimensionPixelOffset(R.dimen.qb_px_4) - contentView.paddingLeft
        val translationY = (rect.top + rect.bottom) / 2 - bubbleParent.measuredHeight / 2
        bubbleParent.translationX = translationX.toFloat()
        bubbleParent.translationY = translationY.toFloat()
    }

    override fun onBubbleShown() {
        Logger2.newEvent("new_user_guide")
            .add("from", getFromSource())
            .add("page", "equalizer")
            .report(newUserGuideCount())
    }

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)
    }
}
