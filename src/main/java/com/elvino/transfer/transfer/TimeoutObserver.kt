/*
 * Reacts to the transfer manager's timeout flag. Only a true value acts: it marks the transfer as
 * not ended and posts the shared TimeoutRunnable after 200 ms, while false or null is ignored.
 */
package com.elvino.transfer.transfer

import android.os.Handler
import androidx.lifecycle.Observer
import app.activation.state.Logger2
import app.transfer.TransferController

class TimeoutObserver : Observer<Boolean?> {
    override fun onChanged(isTimeout: Boolean?) {
        if (isTimeout == true) {
            Logger2.log(
                TransferFragment.TAG,
                "timeout 180 = $isTimeout"
            )

            TransferController.also {
                it.setTransEnd(false)
            }

            Handler().postDelayed(TimeoutRunnable.instance, 200)
        }
    }
}
