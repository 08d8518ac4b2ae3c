package app.player.guide

internal suspend fun GuideStepNavigation.slideToStep(step: Int) {
    // Only stores the step; unlike showFirstStep, it never shows a guide view.
    saveStep(step)
}
