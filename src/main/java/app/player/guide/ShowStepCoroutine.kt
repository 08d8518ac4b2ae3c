/*
 * Shows a given guide step by passing it, with a possibly null container, to showCurrentGuide.
 */
package app.player.guide

import android.view.ViewGroup
import app.guide.step.BaseGuide

suspend fun GuideStepNavigation.showStep(guideContainer: ViewGroup?, step: BaseGuide) {
    showCurrentGuide(guideContainer, step)
}
