/*
 * Acts on the long-press buttons for the offset: every callback moves the owner's offset by STEP
 * (0.1 s). Only states 0 and 3 also call updateSyncDuration, so other states change just the shown
 * time.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

class SyncStepListener(private val type: Int, private val owner: AudioTrackDialogFragment) :
    (Int) -> Unit {

    companion object {
        const val STEP_DECIMAL_POINT = 1
        const val STEP = 0.1F
        const val TYPE_PLUS = 0
        const val TYPE_SUB = 1
    }

    override fun invoke(state: Int) {
        val owner = owner
        when (type) {
            TYPE_PLUS -> {
                owner.plusTime()
                if (state == 0 || state == 3) {
                    owner.updateSyncDuration()
                }
            }
            TYPE_SUB -> {
                owner.subTime()
                if (state == 0 || state == 3) {
                    owner.updateSyncDuration()
                }
            }
        }
    }
}
