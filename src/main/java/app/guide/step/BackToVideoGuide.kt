/*
 * Runs the back-to-video step of the new-user guide, which is an animated hand placed at the
 * corner of the back-to-video label. resetGuide draws the hand through showBackToVideoGuide. Only
 * when both target views exist does it also clear bubbles, store a BackToVideoOrientationListener
 * in GuideStepNavigation and log the page. That listener redraws the hand after each rotation.
 */
package app.guide.step

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.activation.state.Logger2
import app.player.config.newUserGuideCount
import app.player.guide.GuideStepNavigation
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.ui.SVGAnimationView

class BackToVideoGuide(tag: String) : BaseGuide(tag) {


    override val stepIndex: Int
        get() = 4

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)

        // A true result means a target view is missing, so the step installs no listener and logs
        // nothing.
        if (showBackToVideoGuide(contentView)) {
            return
        }

        clearBubbles(contentView)

        val listener = BackToVideoOrientationListener(this, contentView, contentView.context)
        listener.enable()
        GuideStepNavigation.orientationListener = listener

        // 埋点
        Logger2.createEvent("new_user_guide").apply {
            put("from", getFromSource())
            put("page", "back_to_video")
            report(newUserGuideCount())
        }

    }

    // 返回 true 表示未找到目标控件，未展示引导
    fun showBackToVideoGuide(contentView: ViewGroup): Boolean {
        val userBackToVideo = contentView.findViewById<ViewGroup?>(R.id.root) ?: return true
        val tvBackToVideo = contentView.findViewById<View?>(R.id.tvBackToVideo) ?: return true
        val handView = contentView.findViewById<SVGAnimationView?>(R.id.player_ui_guide_hand_bg)
        // Any hand left from an earlier call is dropped so that rotations never stack two
        // animations.
        if (handView != null) {
            (handView.parent as? ViewGroup)?.removeView(handView)
        }

        val svgPlayerView = SVGAnimationView(contentView.context)
        val width = contentView.resources.getDimensionPixelOffset(R.dimen.qb_px_66)
        val height = contentView.resources.getDimensionPixelOffset(R.dimen.qb_px_66)
        svgPlayerView.layoutParams = ViewGroup.LayoutParams(width, height)
        svgPlayerView.id = R.id.player_ui_guide_hand_bg
        userBackToVideo.addView(svgPlayerView)
        svgPlayerView.playAnimation("player_ui_click.svga")

        val rect = Rect()
        tvBackToVideo.getGlobalVisibleRect(rect)
        val origin = IntArray(2)
        userBackToVideo.getLocationInWindow(origin)
        // The hand's right edge meets the label's right edge and its centre sits on the label's
        // bottom: right 500 with origin x 100 and a width of 60 gives translationX 340.
        val rightX = rect.right - origin[0]
        val bottomY = rect.bottom - origin[1]
        svgPlayerView.scaleType = ImageView.ScaleType.FIT_XY
        svgPlayerView.translationX = rightX.toFloat() - svgPlayerView.layoutParams.width
        svgPlayerView.translationY = bottomY.toFloat() - (svgPlayerView.layoutParams.height / 2)

        return false
    }
}
