/*
 * Polls every 3000 ms, on its own background HandlerThread, whether the Wi-Fi hotspot is on, and
 * reports the result through two LiveData values. scheduleHeartbeat posts the one shared
 * HeartbeatTask. Its run reposts itself while the hotspot stays on, or while it is off and
 * keepAlive is set. stopHeartbeat cancels the pending post and resets the task state and both
 * LiveData values.
 */
package app.connectivity

import android.os.Handler
import android.os.HandlerThread
import android.os.Process.THREAD_PRIORITY_BACKGROUND
import app.activation.state.Logger2
import app.common.util.lazyValue
import com.elvino.transfer.base.SafeMutableLiveData

object HotspotController {

    val heartbeatThread = HandlerThread("hotspot-heartbeat-thread", THREAD_PRIORITY_BACKGROUND)
    val heartbeatTaskLazy = lazyValue { HeartbeatTask() }
    val hotspotClosed = SafeMutableLiveData<Boolean>()
    val hotspotOpen = SafeMutableLiveData<Boolean>()
    val heartbeatHandler: Handler
    var keepAlive = false

    init {
        heartbeatThread.start()
        heartbeatHandler = Handler(heartbeatThread.looper)
    }

    val heartbeatTask: HeartbeatTask get() = heartbeatTaskLazy.value

    /**
     * Removing the task first keeps at most one pending copy, so repeated calls restart the delay
     * instead of stacking polls.
     */
    fun scheduleHeartbeat(delayed : Long) {
        heartbeatTask.rescheduleWhenOpen = true
        heartbeatHandler.removeCallbacks(heartbeatTask)
        heartbeatHandler.postDelayed(heartbeatTask, delayed)
    }

    fun stopHeartbeat() {
        heartbeatTask.rescheduleWhenOpen = false
        // Resetting the last state makes the first run after a restart report an open hotspot
        // again.
        heartbeatTask.lastWifiApState = false
        heartbeatHandler.removeCallbacks(heartbeatTask)
        hotspotClosed.value = null
        hotspotOpen.value = null
    }

    class HeartbeatTask : Runnable {
        var lastWifiApState = false
        var rescheduleWhenOpen = false

        override fun run() {
            val isOpenWifiAp = HotspotHelper.getInstance().isWifiApEnabled()
            Logger2.logInfo("HotspotHeartbeatHelper", "isOpenWifiAp:$isOpenWifiAp")
            // hotspotOpen is posted only when the state changes, while hotspotClosed below is
            // posted on every run that finds the hotspot off.
            if (isOpenWifiAp != lastWifiApState) {
                hotspotOpen.postValue(isOpenWifiAp)
            }
            if (isOpenWifiAp) {
                if (rescheduleWhenOpen) {
                    scheduleHeartbeat(3000)
                }
            } else {
                hotspotClosed.postValue(true)
                if (keepAlive) {
                    scheduleHeartbeat(3000)
                } else {
                    Logger2.logInfo("HotspotHeartbeatHelper", "hotspot heartbeat close...")
                }
            }
            lastWifiApState = isOpenWifiAp
        }
    }
}
