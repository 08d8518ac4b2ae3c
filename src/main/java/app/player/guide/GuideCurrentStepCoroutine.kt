package app.player.guide

import app.guide.step.BaseGuide

/**
 * Null when the current step's index is negative.
 */
suspend fun GuideStepNavigation.curStepObj(): BaseGuide? =
    indexOfStep(getCurrentStep()).takeIf { it >= 0 }?.let { steps[it] }
