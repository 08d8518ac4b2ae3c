/*
 * Runs the first gesture guide step (index 0), which shows the flPart1 panel with brightness, zoom
 * and volume animations and a Next button. resetGuide reveals the guide view and wires Skip. It
 * starts the three animations and attaches one shared callback that takes turns between them. It
 * also registers an orientation listener in GuideStepNavigation that re-runs updateSvgVisibility
 * and updateConstraints when portrait state flips. Next moves navigation on from step 0 and
 * disables the listener held in the shared field. disableOrientation hides the gesture guide view
 * after the base teardown.
 */
package app.guide.step

import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.elvino.transfer.feature.player.ui.ui.SVGAnimationView
import com.opensource.svgaplayer.SVGACallback
import skin.support.content.res.SkinCompatResources

class ScreenGuide : BaseGuide {
    constructor(tag: String) : super(tag)

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)
        // When showGestureGuideView yields null, the method sets up nothing: no panel, animations,
        // listener or report.
        val guideView = showGestureGuideView(contentView) ?: return
        clearBubbles(contentView)
        // The presenter is dismissed here and nothing in this step shows it again.
        if (presenter.isShowing) presenter.dismiss()
        guideView.visibility = View.VISIBLE
        guideView.findViewById<TextView>(R.id.tvSkip).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                showSkipDialog(contentView, "screen_guide_next")
                Logger2.getMarker("new_user_guide")
                    .putL("from", getFromSource()).putL("page", "screen_guide_next")
                    .putL("act", "skip").report(newUserGuideCount())
            }
        }

        guideView.findViewById<FrameLayout>(R.id.flParent).run {
            hideChildren(this)
        }

        val rootView: ConstraintLayout = guideView.findViewById<ConstraintLayout>(R.id.flPart1).apply {
            visibility = View.VISIBLE
        }

        val svgBrightness = rootView.findViewById<SVGAnimationView>(R.id.svgBrightness)
        val svgZoom = rootView.findViewById<SVGAnimationView>(R.id.svgZoom)
        val svgVolume = rootView.findViewById<SVGAnimationView>(R.id.svgVolume)
        // All three animations start here. The brightness and volume calls also pass a lambda that
        // stops that same view, while zoom gets no extra arguments.
        svgBrightness.playAnimation("brightness.svga", null) { svgBrightness.stopAnimation() }
        svgZoom.playAnimation("zoom.svga")
        svgVolume.playAnimation("volume.svga", null) { svgVolume.stopAnimation() }
        // The list order of zoom, brightness and volume is the order in which the callback below
        // takes turns.
        listOrEmpty(
            svgZoom,
            svgBrightness,
            svgVolume
        ).run {
            val listener = object :
                SVGACallback {
                private var index: Int = 0
                private var cycle: Int = 0
                override fun onPause() {

                }

                override fun onFinished() {

                }

                override fun onStep(startFrame: Int, endFrame: Double) {

                }

                // Every second repeat, stop the current animation and start the next one in the list
                override fun onRepeat() {
                    // The counters live in one callback shared by all three views, so repeats from
                    // any view count together. On repeat 2, zoom (index 0) stops and brightness
                    // starts. On repeat 4, brightness stops and volume starts. On repeat 6, index
                    // becomes 3, and 3 % 3 = 0 starts zoom again.
                    if (++cycle % 2 == 0) {
                        this@run[index % this@run.size].stopAnimation()
                        this@run[++index % this@run.size].startAnimation()
                    }
                }

            }
            // The same listener instance is set on all three views, which is what makes cycle and
            // index shared between them.
            svgBrightness.setCallback(listener)
            svgZoom.setCallback(listener)
            svgVolume.setCallback(listener)
            updateSvgVisibility(this)
            updateConstraints(contentView)
            object : OrientationEventListener(contentView.context, SensorManager.SENSOR_DELAY_NORMAL) {
                private var lastPortrait = GuideStepNavigation.isPortrait()
                override fun onOrientationChanged(orientation: Int) {
                    // The work runs only on a real portrait or landscape change, not on every
                    // angle reading.
                    if (lastPortrait == GuideStepNavigation.isPortrait())
                        return
                    lastPortrait = GuideStepNavigation.isPortrait()
                    updateSvgVisibility(this@run)
                    updateConstraints(contentView)
                }

            }.apply {
                enable()
                GuideStepNavigation.orientationListener = this
            }
        }

        rootView.findViewById<Button>(R.id.btnNext).run {
            background = DrawableFactory.createRippleDrawable(Logger2.getCornerRadius(5).toInt(), SkinCompatResources.getColor(contentView.context,
                R.color.player_ui_colorPrimary))
            setOnClickListener {
                GuideStepNavigation.nextGuide(sessionTag, contentView, 0)
                // disable acts on whatever listener GuideStepNavigation.orientationListener holds
                // once nextGuide has returned.
                GuideStepNavigation.orientationListener?.disable()
                Logger2.getMarker("new_user_guide")
                    .putL("from", getFromSource()).putL("page", "screen_guide_next")
                    .putL("act", "next").report(newUserGuideCount())
            }

        }.run {
            // null goes in the third argument and a stop callback in the fourth. The callback
            // stops all three animations and skips any null element.
            setupTouchGuide(contentView, "screen_guide_next", null) {
                listOrEmpty(
                    svgZoom,
                    svgBrightness,
                    svgVolume
                ).run {
                    this.forEach {
                        it?.run {
                            this.stopAnimation()
                        }
                    }
                }
            }
        }

        // "type" is "1" in portrait and "0" in landscape at the moment the step is entered.
        Logger2.getMarker("new_user_guide").putL("from", getFromSource())
            .putL("type", if (GuideStepNavigation.isPortrait()) "1" else "0").putL("page", "screen_guide_next")
            .report(newUserGuideCount())
    }

    /**
     * This clones flPart1's constraints and changes only llSlideParent's bottom. In portrait it is
     * pinned to the parent's bottom, and in landscape to the top of btnNext so the animations stay
     * above the button.
     */
    fun updateConstraints(contentView: ViewGroup) {
        contentView.findViewById<ConstraintLayout>(R.id.flPart1).run {
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.connect(R.id.llSlideParent, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            if(GuideStepNavigation.isPortrait()){
                constraintSet.connect(R.id.llSlideParent, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }else{
                constraintSet.connect(R.id.llSlideParent, ConstraintSet.BOTTOM, R.id.btnNext, ConstraintSet.TOP)
            }
            setConstraintSet(constraintSet)
        }
    }

    override val stepIndex: Int
        get() = 0

    override fun disableOrientation(contentView: ViewGroup?) {
        super.disableOrientation(contentView)
        contentView?.findViewById<View>(R.id.player_gesture_guide_view)?.visibility = View.GONE
    }
}
