/*
 * Base for guide steps that show a tinted text bubble next to a target view. resetGuide builds the
 * bubble in the shared bubble container, measures it and lets the subclass place it. A global
 * layout listener then hides, shows and re-places the bubble as the target's shown state flips,
 * and a BubbleOrientationListener re-places it after rotation. disableOrientation removes the
 * layout listener and clears bubbleLayout, which turns later re-placement requests into no-ops.
 */
package app.guide.step

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.player.guide.GuideStepNavigation
import com.player.ui.R

/**
 * 带气泡引导基类
 *
 */
abstract class BubbleGuide(tag: String) : BaseGuide(tag) {

    var bubbleLayout: FrameLayout? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun disableOrientation(contentView: ViewGroup?) {
        super.disableOrientation(contentView)

        bubbleLayout?.let {
            it.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        }
        bubbleLayout = null
    }

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)
        // Without the container, the step returns before any listener is installed.
        val bubbleLayout = contentView.findViewById<FrameLayout>(R.id.flControllViewBubble)
            ?: return

        this.bubbleLayout = bubbleLayout
        bubbleLayout.removeAllViews()

        val targetId = targetViewId // 气泡展示目标（气泡会跟随此view显示）
        val targetView = contentView.findViewById<View?>(targetId) ?: return // 目标不显示，不展示气泡

        // Inflated with the content view as parent for layout params only; it is attached to the
        // container below.
        val bubbleView = LayoutInflater.from(contentView.context)
            .inflate(R.layout.player_ui_layout_bubble, contentView, false)
        val flBubble = bubbleView.findViewById<FrameLayout>(R.id.flBubble)
        val tvBubble = bubbleView.findViewById<TextView>(R.id.tvBubble)

        tvBubble.text = contentView.resources.getString(bubbleTextRes)

        val drawable = contentView.resources.getDrawable(bubbleDrawableRes)
        drawable.setColorFilter(
            ContextCompat.getColor(
                contentView.context,
                R.color.player_ui_colorPrimary
            ), PorterDuff.Mode.SRC_IN
        )
        flBubble.setBackgroundDrawable(drawable)

        // Unspecified specs let the bubble take its natural size, so positionBubble can use its
        // measured width and height.
        val width = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 1, View.MeasureSpec.UNSPECIFIED)
        val height = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 1, View.MeasureSpec.UNSPECIFIED)

        bubbleLayout.addView(bubbleView)
        bubbleLayout.measure(width, height)
        positionBubble(targetView, contentView, bubbleLayout)

        var lastTargetIsShow = targetView.isShown
        // INVISIBLE rather than GONE keeps the bubble's size while the target is hidden.
        if (lastTargetIsShow) onBubbleShown() else flBubble.setVisibility(View.INVISIBLE)
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on every layout pass but acts only when the target's shown state changes, so
            // onBubbleShown runs again each time the target reappears.
            if (lastTargetIsShow != targetView.isShown) {
                if (targetView.isShown) {
                    onBubbleShown()
                    flBubble.setVisibility(View.VISIBLE)
                    this.bubbleLayout?.run {
                        positionBubble(targetView, contentView, this)
                    }
                } else {
                    flBubble.setVisibility(View.INVISIBLE)
                }
                lastTargetIsShow = targetView.isShown
            }
        }

        bubbleLayout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        val listener = BubbleOrientationListener(this, contentView, targetView, contentView.context)
        listener.enable()
        GuideStepNavigation.orientationListener = listener


    }

    protected abstract fun onBubbleShown()

    protected abstract val bubbleDrawableRes: Int

    protected abstract val bubbleTextRes: Int

    protected abstract val targetViewId: Int

    /**
     * 定位气泡位置
     *
     * @param targetView 目标控件
     * @param contentView 根布局
     * @param bubble 气泡布局
     */
    abstract fun positionBubble(targetView: View, contentView: ViewGroup, bubble: FrameLayout)


}
