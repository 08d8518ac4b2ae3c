/*
 * More-menu step. The bubble hangs below the video_More button, right-aligned with it, and a page
 * event is logged when it shows. resetGuide also removes any hand animation left on the content
 * view.
 */
package app.guide.step

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.activation.state.Logger2
import app.player.config.newUserGuideCount
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.ui.SVGAnimationView

/**
 * 更多菜单引导步骤。
 *
 * 指向 "more" 按钮，气泡显示在按钮下方。
 */
class MoreMenuGuide(tag: String) : BubbleGuide(tag) {

    override val stepIndex: Int = 8

    override val targetViewId: Int = R.id.video_More

    override val bubbleTextRes: Int = R.string.player_ui_bubble_more

    override val bubbleDrawableRes: Int = R.drawable.player_ui_bubble_top

    override fun positionBubble(target: View, contentView: ViewGroup, bubbleParent: FrameLayout) {
        val rect = getRelativeRect(target, contentView)
        // The bubble's right edge sits qb_px_10 inside the target's right edge. For example, right
        // 900, width 240, padding 0 and offset 10 give x 650. y equals the target's bottom, so the
        // bubble starts just under it.
        val translationX = rect.right - bubbleParent.measuredWidth -
                contentView.paddingLeft - getDimen(R.dimen.qb_px_10)
        val translationY = rect.bottom
        bubbleParent.translationX = translationX.toFloat()
        bubbleParent.translationY = translationY.toFloat()
    }

    override fun onBubbleShown() {
        Logger2.newEvent("new_user_guide")
            .add("from", getFromSource())
            .add("page", "more")
            .report(newUserGuideCount())
    }

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)
        // 移除 hand 动画
        contentView.findViewById<SVGAnimationView>(R.id.player_ui_guide_hand_bg)
            ?.let { contentView.removeView(it) }
    }
}
