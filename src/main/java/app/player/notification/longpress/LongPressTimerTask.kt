/*
 * Fires action code 2 on the view's listener.
 */
package app.player.notification.longpress

import com.elvino.transfer.feature.player.ui.ui.widget.LongPressView
import java.util.TimerTask

class LongPressTimerTask(val view: LongPressView) : TimerTask() {
    override fun run() {
        // TimerTask runs on the timer thread, so post moves the call onto the view's thread.
        view.post(object : Runnable {
            override fun run() {
                view.onActionListener?.invoke(2)
            }
        })
    }
}
