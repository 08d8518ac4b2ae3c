package app.player.guide

suspend fun GuideStepNavigation.slideToStep(step: Int) {
    // Only animates; unlike showFirstStep, it never shows a guide view.
    animateToStep(step)
}
