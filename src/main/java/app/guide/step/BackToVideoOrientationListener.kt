/*
 * Watches device orientation during the back-to-video step. On each switch between portrait and
 * landscape it removes the hand animation at once and rebuilds it through BackToVideoRunnable 500
 * ms later.
 */
package app.guide.step

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.ViewGroup
import app.player.guide.GuideStepNavigation
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.ui.SVGAnimationView

class BackToVideoOrientationListener(
    val guide: BackToVideoGuide,
    val contentView: ViewGroup,
    context: Context
) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

    private var lastState = GuideStepNavigation.isPortrait()

    override fun onOrientationChanged(orientation: Int) {
        // The sensor angle is ignored, and only a change in GuideStepNavigation.isPortrait()
        // against the saved state triggers work.
        if (lastState != GuideStepNavigation.isPortrait()) {
            val handView = contentView.findViewById<SVGAnimationView?>(R.id.player_ui_guide_hand_bg)
            if (handView != null) {
                (handView.parent as? ViewGroup)?.removeView(handView)
            }
            contentView.postDelayed(BackToVideoRunnable(this), 500)
            lastState = GuideStepNavigation.isPortrait()
        }
    }

}
