/*
 * Starts the guide at step 0: returns for null or empty steps, otherwise moves to step 0, then
 * shows it.
 */
package app.player.guide

import android.view.ViewGroup

/** 从第一步开始展示引导 */
suspend fun GuideStepNavigation.showFirstStep(guideContainer: ViewGroup) {
    if (steps.isNullOrEmpty()) return

    animateToStep(0)
    showCurrentGuide(guideContainer, steps[0])
}
