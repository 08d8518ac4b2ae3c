/*
 * Runs the delayed teardown that follows the exit dialog, with owner cast to the TransferFragment
 * that posted it. Both modes destroy the task progress under a distinct tag, clear the page-exist
 * flag and set SenderTracker active. Mode 1 also saves send statistics and then pops to home for a
 * sender or to recent otherwise. Any other mode does nothing.
 */
package com.elvino.transfer.transfer

import app.activation.state.Logger2
import app.connectivity.SenderTracker
import app.transfer.TransferController

class ExitTransferRunnable(private val mode : Int, private val owner: Any) : Runnable {
    override fun run() {
        when(mode){
            0 -> {
                TransferController.also {
                    Logger2.log(TransferController.TAG, "stopProtocol in transfer exit dialog")
                    it.destroyTaskProgress("exit_transfer_1")
                    (owner as TransferFragment).senderModeViewModel.setTransPageExist(false)

                    SenderTracker.setActive(true)
                }
            }
            1 -> {
                TransferController.also {
                    it.destroyTaskProgress("exit_transfer_2")
                    it.saveAllSendStatistics()
                    (owner as TransferFragment).senderModeViewModel.setTransPageExist(false)

                    SenderTracker.setActive(true)
                }

                val isSender = (owner as TransferFragment).userProfileViewModel.isSender
                if(isSender){
                    (owner as TransferFragment).mainViewModel.popToHomeFragment()
                }else{
                    (owner as TransferFragment).mainViewModel.popToRecentFragment()
                }
            }
        }
    }
}
