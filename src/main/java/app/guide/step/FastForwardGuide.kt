/*
 * Runs the second step of the gesture guide, a full-screen panel that plays a fast-forward
 * animation and waits for the user to press Got it or Skip. resetGuide shows the gesture guide
 * view, hides the presenter and reveals the flPart2 panel. It wires both buttons, reports the page
 * and registers an orientation listener. That listener goes into the shared
 * GuideStepNavigation.orientationListener, where ScreenGuide's Next button also reaches it. Each
 * time the device switches between portrait and landscape, updateSvgVisibility and
 * updateConstraints run again. disableOrientation undoes the step by hiding
 * player_gesture_guide_view after the base teardown.
 */
package app.guide.step

import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.activation.state.Logger2
import app.common.util.listOrEmpty
import app.media.player.apollo.DrawableFactory
import app.player.config.newUserGuideCount
import app.player.guide.GuideStepNavigation
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.controller.views.PlayerTouchView
import com.elvino.transfer.feature.player.ui.ui.SVGAnimationView
import skin.support.content.res.SkinCompatResources

class FastForwardGuide : BaseGuide {
    constructor(tag: String) : super(tag)

    override val stepIndex: Int
        get() = 1

    override fun disableOrientation(contentView: ViewGroup?) {
        super.disableOrientation(contentView)
        contentView?.findViewById<View>(R.id.player_gesture_guide_view)?.visibility = View.GONE
    }

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)
        // If showGestureGuideView yields null, nothing below runs: no buttons, no animation, no
        // orientation listener and no page report.
        val guideView = showGestureGuideView(contentView) ?: return
        clearBubbles(contentView)
        // The presenter stays hidden while this step is on screen, and the Got it handler shows it
        // again only if it is not already showing.
        if (presenter.isShowing) presenter.dismiss()
        guideView.visibility = View.VISIBLE
        guideView.findViewById<FrameLayout>(R.id.flParent).let { parentFrame ->
            val rootView: ConstraintLayout = guideView.findViewById<ConstraintLayout>(R.id.flPart2).apply {
                val lottie = this.findViewById<SVGAnimationView>(R.id.svgFast)
                // The callback that stops the fast-forward animation goes in the third argument
                // with null in the fourth, while ScreenGuide passes null third and its stop
                // callback fourth.
                setupTouchGuide(contentView, "screen_guide_gotit", { lottie.stopAnimation() }, null)
                this.findViewById<View>(R.id.btnGotIt).run {
                    background = DrawableFactory.createRippleDrawable(Logger2.getCornerRadius(5).toInt(), SkinCompatResources.getColor(contentView.context,
                        R.color.player_ui_colorPrimary))
                    setOnClickListener {
                        // Got it does five things in order: it hides the guide view, restores the
                        // presenter, moves GuideStepNavigation on from step 1, sets canClick on
                        // the bottom touch view and toggles its controls. Then it sends the got_it
                        // report.
                        contentView.findViewById<View>(R.id.player_gesture_guide_view).visibility = View.GONE
                        if (presenter.isShowing.not()) presenter.show()
                        GuideStepNavigation.nextGuide(sessionTag, contentView, 1)
                        (contentView.findViewById<View>(R.id.bottom_view) as PlayerTouchView?)?.canClick = true
                        contentView.findViewById<PlayerTouchView>(R.id.bottom_view)?.mIControllerTouchCallBack?.toggleControls()
                        Logger2.getMarker("new_user_guide")
                            .putL("from", getFromSource()).putL("page", "screen_guide_gotit")
                            .putL("act", "got_it").report(newUserGuideCount())

                        // The duration report is sent only when lastShowTime is set, and it counts
                        // whole seconds by integer division, so 4,500 ms after lastShowTime gives
                        // "4".
                        GuideStepNavigation.lastShowTime?.let { time ->
                            Logger2.getMarker("new_user_guide")
                                .putL("from", getFromSource()).putL("page", "screen_guide_gotit")
                                .putL("ges_duration", ((System.currentTimeMillis() - time) / 1000).toString())
                                .report(newUserGuideCount())
                        }
                    }
                }
                // hideChildren runs on flParent before this panel's own visibility is set to
                // VISIBLE, so the panel is shown last.
                hideChildren(parentFrame)
                visibility = View.VISIBLE
                lottie.playAnimation("fast_forward.svga", null)
            }
            guideView.findViewById<TextView>(R.id.tvSkip).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    showSkipDialog(contentView, "screen_guide_gotit")
                    Logger2.getMarker("new_user_guide")
                        .putL("from", getFromSource()).putL("page", "screen_guide_gotit")
                        .putL("act", "skip").report(newUserGuideCount())
                }
            }

            // The same three views are passed to updateSvgVisibility now and captured by the
            // listener below through this@run, so both calls act on one list.
            listOrEmpty(
                guideView.findViewById<View>(R.id.ivRewind),
                guideView.findViewById<View>(R.id.ivPause),
                guideView.findViewById<View>(R.id.svgFast)
            )
                .run {
                    updateSvgVisibility(this)
                    updateConstraints(contentView)
                    object : OrientationEventListener(contentView.context, SensorManager.SENSOR_DELAY_NORMAL) {
                        // OrientationEventListener reports raw angle changes, so the last portrait
                        // state is seeded here and the work below runs only when isPortrait()
                        // actually flips.
                        private var lastPortrait = GuideStepNavigation.isPortrait()
                        override fun onOrientationChanged(orientation: Int) {
                            if (lastPortrait == GuideStepNavigation.isPortrait())
                                return
                            lastPortrait = GuideStepNavigation.isPortrait()
                            updateSvgVisibility(this@run)
                            updateConstraints(contentView)
                        }

                    }.run {
                        enable()
                        // Storing the listener in GuideStepNavigation.orientationListener replaces
                        // any earlier reference held there.
                        GuideStepNavigation.orientationListener = this
                    }
                }
            // This report marks entry to the step and carries no "act" key, unlike the got_it and
            // skip reports.
            Logger2.getMarker("new_user_guide")
                .putL("from", getFromSource()).putL("page", "screen_guide_gotit")
                .report(newUserGuideCount())
        }
    }

    /**
     * The current flPart2 constraints are cloned and then only llDoubleParent's edges are changed.
     * Its top is pinned to the parent. In portrait its bottom goes to the parent's bottom, and in
     * landscape it goes to the top of btnGotIt so the panel does not overlap the button.
     */
    fun updateConstraints(contentView: ViewGroup) {
        contentView.findViewById<ConstraintLayout>(R.id.flPart2).run {
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.connect(R.id.llDoubleParent, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            if(GuideStepNavigation.isPortrait()){
                constraintSet.connect(R.id.llDoubleParent, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }else{
                constraintSet.connect(R.id.llDoubleParent, ConstraintSet.BOTTOM, R.id.btnGotIt, ConstraintSet.TOP)
            }
            setConstraintSet(constraintSet)
        }
    }
}
