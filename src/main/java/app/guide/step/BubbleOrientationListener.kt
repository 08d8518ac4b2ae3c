/*
 * On each switch between portrait and landscape, records the new state and posts a
 * BubbleLayoutRunnable, so the bubble is re-placed from the view's message queue rather than
 * inside the sensor callback.
 */
package app.guide.step

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import app.player.guide.GuideStepNavigation

class BubbleOrientationListener(
    val guide: BubbleGuide,
    val contentView: ViewGroup,
    val targetView: View,
    context: Context
) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

    private var lastState = GuideStepNavigation.isPortrait()

    override fun onOrientationChanged(orientation: Int) {

        if (GuideStepNavigation.isPortrait() != lastState) {
            lastState = GuideStepNavigation.isPortrait()
            contentView.post(BubbleLayoutRunnable(this))

        }


    }


}
