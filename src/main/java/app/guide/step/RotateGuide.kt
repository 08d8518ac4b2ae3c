/*
 * Rotate step. resetGuide shows the full gesture overlay with a rotation animation instead of a
 * bubble, and the step ends when onRotated is called. That happens either when the system
 * configuration turns landscape, detected by an orientation listener kept in GuideStepNavigation
 * so later steps can disable it, or when the user taps the orientation layout.
 */
package app.guide.step

import android.content.res.Configuration
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.activation.state.Logger2
import app.player.config.newUserGuideCount
import app.player.guide.GuideStepNavigation
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.ui.SVGAnimationView

/**
 * 旋转屏幕引导步骤。
 *
 * 全屏遮罩 + 屏幕旋转 SVG 动画。
 * 用户旋转到横屏或点击引导后进入下一步。
 */
class RotateGuide(tag: String) : BaseGuide(tag) {

    override val stepIndex: Int = -1

    /**
     * Set by the caller to advance the guide; if it is unset, rotating or tapping only disables
     * the listener.
     */
    var onRotated: (() -> Unit)? = null

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)
        // If no overlay is returned, nothing is shown and no listener is registered.
        val contentGroup = showGestureGuideView(contentView) ?: return
        clearBubbles(contentView)
        if (presenter.isShowing) presenter.dismiss()
        // 显示引导布局
        contentGroup.setOnTouchListener(null)
        contentGroup.visibility = View.VISIBLE
        contentGroup.findViewById<TextView>(R.id.tvSkip).visibility = View.GONE

        val flParent = contentGroup.findViewById<FrameLayout>(R.id.flParent)
        clearBubbles(flParent)

        // 显示旋转屏幕引导
        val clOrientation = contentGroup.findViewById<ConstraintLayout>(R.id.clOrientation)
        clOrientation.visibility = View.VISIBLE
        val svgOrientation = contentGroup.findViewById<SVGAnimationView>(R.id.svgOrientation)
        svgOrientation.playAnimation("orientation.svga", null)

        val orientationListener = object : OrientationEventListener(contentView.context, 3) {
            var rotationHandled = false
            override fun onOrientationChanged(orientation: Int) {
                val config = contentView.context.resources.configuration
                // This reads the applied configuration rather than the raw angle, so it fires only
                // once the UI is actually landscape. The flag limits it to one callback and one
                // auto_rotate event if more sensor events arrive.
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && !rotationHandled) {
                    GuideStepNavigation.orientationListener?.disable()
                    onRotated?.invoke()
                    rotationHandled = true
                    Logger2.newEvent("new_user_guide")
                        .add("from", getFromSource())
                        .add("page", "rotate")
                        .add("act", "auto_rotate")
                        .report(newUserGuideCount())
                }
            }
        }
        orientationListener.enable()
        GuideStepNavigation.orientationListener = orientationListener

        Logger2.newEvent("new_user_guide")
            .add("from", getFromSource())
            .add("page", "rotate")
            .report(newUserGuideCount())

        // Tapping also advances, but it logs no auto_rotate event and leaves the flag unset.
        clOrientation.setOnClickListener {
            GuideStepNavigation.orientationListener?.disable()
            onRotated?.invoke()
        }
    }
}
