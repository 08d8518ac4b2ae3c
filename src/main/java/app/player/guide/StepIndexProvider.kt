package app.player.guide

interface StepIndexProvider {
    fun getStepIndex(): Int
}
