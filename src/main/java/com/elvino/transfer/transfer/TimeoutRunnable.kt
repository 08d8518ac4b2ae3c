/*
 * Tears the transfer down after a timeout. It adds the disconnect notice to the exit messages,
 * destroys the task progress under the "timeout" tag and sets SenderTracker active, and
 * TimeoutObserver posts its one shared instance.
 */
package com.elvino.transfer.transfer

import com.elvino.share.transfer.R
import app.activation.state.Logger2
import app.connectivity.SenderTracker
import app.transfer.TransferController
import app.common.AppContext

class TimeoutRunnable : Runnable {
    companion object {
        val instance = TimeoutRunnable()
    }

    override fun run() {
        TransferController.also { taskManager ->
            TransferController.transferManager.addExitNoticeMessage(AppContext.getString(R.string.text_myself_disconnect))
            Logger2.log(TransferController.TAG, "stop protocal on disconnect all")
            taskManager.destroyTaskProgress("timeout")
            SenderTracker.setActive(true)
        }
    }
}
