/*
 * Exposes a read-only integer step index for implementers to supply.
 */
package app.player.guide

interface StepIndexProvider {
    val stepIndex: Int
}
