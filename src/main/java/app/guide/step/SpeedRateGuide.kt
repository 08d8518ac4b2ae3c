/*
 * Points a hand animation at an entry in the speed list. resetGuide places the hand through
 * addHandAnimation and, only if that succeeds, registers an OrientationListener in
 * GuideStepNavigation and logs the page event. On each portrait/landscape switch, the listener
 * removes the hand and rebuilds it half a second later, once the new layout is in place.
 */
package app.guide.step

import android.content.Context
import android.graphics.Matrix
import android.view.OrientationEventListener
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.player.config.newUserGuideCount
import app.player.guide.GuideStepNavigation
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.ui.SVGAnimationView

/**
 * 1.5 倍速引导步骤。
 *
 * 显示手势动画引导点击 1.5 倍速选项。
 * 屏幕旋转时重新定位手势动画。
 */
class SpeedRateGuide(tag: String) : BaseGuide(tag) {

    override val stepIndex: Int = 6

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)
        // If the parent or list is missing, or the list has too few rows, the step stops here with
        // no listener and no event.
        if (addHandAnimation(contentView)) return

        val orientationListener = OrientationListener(
            GuideStepNavigation.isPortrait(),
            contentView,
            contentView.context,
            3
        ).apply { enable() }
        GuideStepNavigation.orientationListener = orientationListener

        Logger2.newEvent("new_user_guide")
            .add("from", getFromSource())
            .add("page", "speed_1.5")
            .report(newUserGuideCount())
    }

    /**
     * 添加手势动画指向 1.5 倍速选项。
     * 无法添加时返回 true。
     */
    fun addHandAnimation(contentView: ViewGroup): Boolean {
        // 获取容器
        val flParent = contentView.findViewById<FrameLayout>(R.id.flParent) ?: return true
        // 获取倍速列表
        val rateRecycle = contentView.findViewById<RecyclerView>(R.id.rateRecycle) ?: return true
        // At least three rows must be present; the second row (index 1) is the target.
        if (rateRecycle.childCount <= 2) return true

        // 找到 1.5 倍速选项
        val target = rateRecycle.getChildAt(1).findViewById<TextView>(R.id.txt_video_rate)

        // 移除已有动画
        contentView.findViewById<SVGAnimationView>(R.id.player_ui_guide_hand_bg)
            ?.let { (it.parent as? ViewGroup)?.removeView(it) }

        // 创建新的手势动画
        val handAnim = SVGAnimationView(contentView.context).apply {
            // The hand is rotated 90 degrees and mirrored, and given the shared id so that later
            // lookups in any step can find and remove it.
            imageMatrix = Matrix().apply { setRotate(90f) }
            layoutParams = ViewGroup.LayoutParams(
                contentView.resources.getDimensionPixelOffset(R.dimen.qb_px_66),
                contentView.resources.getDimensionPixelOffset(R.dimen.qb_px_66)
            )
            rotationY = 180f
            id = R.id.player_ui_guide_hand_bg
            flParent.addView(this)
            playAnimation("player_ui_click.svga")
        }

        // 定位手势到目标左侧
        val rect = getRelativeRect(target, flParent)
        // The layout params size is used because the new view has not been measured yet. With a 66
        // px hand, left 300 gives x 234, and top 400 with bottom 440 gives y 420 - 33 = 387.
        val x = rect.left - handAnim.layoutParams.width
        val y = (rect.top + rect.bottom) / 2 - handAnim.layoutParams.height / 2
        handAnim.translationX = x.toFloat()
        handAnim.translationY = y.toFloat()
        return false
    }

    inner class OrientationListener(
        private var lastPortrait: Boolean,
        private val group: ViewGroup,
        context: Context,
        rate: Int
    ) : OrientationEventListener(context, rate) {

        override fun onOrientationChanged(orientation: Int) {
            if (lastPortrait != GuideStepNavigation.isPortrait()) {
                // 屏幕方向变化，移除旧动画并重新定位
                group.findViewById<SVGAnimationView>(R.id.player_ui_guide_hand_bg)
                    ?.let { (it.parent as? ViewGroup)?.removeView(it) }

                // lastPortrait is updated right away, so further sensor events during the 500 ms
                // wait do not schedule a second rebuild.
                group.postDelayed({
                    addHandAnimation(group)
                }, 500)

                lastPortrait = GuideStepNavigation.isPortrait()
            }
        }
    }
}
