/*
 * Reports whether location is enabled through locationLiveData after a one-second debounce. Each
 * provider-change broadcast stores the current setting in one reused task and reposts it, so only
 * the last value in a burst is delivered. stopListening unregisters the receiver, drops any
 * pending update and posts false.
 */
package app.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.activation.state.Logger2
import app.common.AppContext
import app.connectivity2.ConnectivityHelper

/** 监听定位服务 **/
class LocationChangeHelper {
    private var receiver: LocationReceiver? = null
    private val appContext = AppContext.getContext()

    val locationLiveData = MutableLiveData<Boolean>()

    private val mainHandler = Handler(Looper.getMainLooper())

    private val changeTask = LocationChangeTask()

    inner class LocationChangeTask : Runnable {
        var isLocationEnabled = false
        override fun run() {
            locationLiveData.value = isLocationEnabled
            Logger2.info("LocationChangeHelper", "LocationChangeTask called...isLocationChange:$isLocationEnabled")
        }
    }

    fun startListening() {
        receiver = LocationReceiver()
        val intentFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        appContext.registerReceiver(receiver, intentFilter)
    }

    fun stopListening() {
        receiver?.also {
            appContext.unregisterReceiver(it)
            receiver = null
        }
        // Removed before false is posted, so a queued update cannot overwrite that final value.
        mainHandler.removeCallbacks(changeTask)
        locationLiveData.value = false
    }

    inner class LocationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Sampled when the broadcast arrives; broadcasts at 0 ms (on) and 400 ms (off) cancel
            // the first post, and only false is delivered, at 1400 ms.
            changeTask.isLocationEnabled = ConnectivityHelper.isLocationEnabled()
            // 防抖处理，解决状态短暂变化问题
            mainHandler.removeCallbacks(changeTask)
            mainHandler.postDelayed(changeTask, 1000)
        }
    }

}
