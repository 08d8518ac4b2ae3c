/*
 * Maps the current step to its guide in steps, or null on a negative index.
 */
package app.player.guide

import app.guide.step.BaseGuide

internal suspend fun GuideStepNavigation.curStepObj(): BaseGuide? =
    indexOfStep(curStep()).takeIf { it >= 0 }?.let { steps[it] }
