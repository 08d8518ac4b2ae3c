/*
 * Floating-window step. The bubble sits above the float button, and resetGuide marks the button
 * with a tip and starts a bounce that FloatGuideAnimationListener restarts after each end, so it
 * loops. The animator and button are public fields that the listener reads; disableOrientation
 * cancels the loop and resets the button.
 */
package app.guide.step

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.activation.state.Logger2
import app.player.config.newUserGuideCount
import com.player.ui.R
import com.elvino.transfer.feature.player.base.widget.TipImageView
import com.elvino.transfer.feature.player.ui.ui.SVGAnimationView

/**
 * 悬浮窗引导步骤。
 *
 * 指向悬浮按钮，气泡显示在按钮上方，并启动按钮的弹跳动画。
 */
class FloatGuide(tag: String) : BubbleGuide(tag) {

    override val stepIndex: Int = 2

    override val targetViewId: Int = R.id.player_enter_float_screen

    override val bubbleTextRes: Int = R.string.player_ui_bubble_float

    override val bubbleDrawableRes: Int = R.drawable.player_ui_bubble_bottom

    var tipView: TipImageView? = null
    var bounceAnimator: ObjectAnimator? = null

    override fun positionBubble(target: View, contentView: ViewGroup, bubbleParent: FrameLayout) {
        val rect = getRelativeRect(target, contentView)
        // The right edges are aligned and the bubble's bottom overlaps the target's top by
        // qb_px_8. For example, right 500, width 200 and padding 0 give x 300; top 400, height 80
        // and offset 8 give y 328.
        var x = rect.right - bubbleParent.measuredWidth - contentView.paddingLeft
        val y = rect.top - bubbleParent.measuredHeight + getDimen(R.dimen.qb_px_8)
        bubbleParent.translationX = x.toFloat()
        bubbleParent.translationY = y.toFloat()
    }

    override fun onBubbleShown() {
        Logger2.newEvent("new_user_guide")
            .add("from", getFromSource())
            .add("page", "pop_up")
            .report(newUserGuideCount())
    }

    override fun disableOrientation(contentView: ViewGroup?) {
        super.disableOrientation(contentView)
        // 停止并清理按钮动画
        bounceAnimator?.run {
            // Listeners are removed first because cancel also reports an end, which would make the
            // listener start the loop again.
            removeAllListeners()
            cancel()
            tipView?.translationY = 0f
            tipView?.needTip = false
            bounceAnimator = null
            tipView = null
        }
    }

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)
        // 获取按钮，显示提示并启动弹跳动画
        tipView = contentView.findViewById(R.id.player_enter_float_screen)
        tipView?.needTip = true

        bounceAnimator = ObjectAnimator.ofFloat(
            tipView,
            View.TRANSLATION_Y,
            0f,
            Logger2.dpToPx(contentView.context, -4f).toFloat(),
            Logger2.dpToPx(contentView.context, 4f).toFloat(),
            0f
        ).apply {
            duration = 300
            startDelay = 800
            addListener(FloatGuideAnimationListener(this@FloatGuide))
            // A null interpolator makes the animator run linearly. Each cycle waits 800 ms, then
            // moves 0, -4 dp, +4 dp and back to 0 over 300 ms.
            interpolator = null
            start()
        }
        // 移除 hand 动画
        contentView.findViewById<SVGAnimationView>(R.id.player_ui_guide_hand_bg)
            ?.let { contentView.removeView(it) }
    }
}
