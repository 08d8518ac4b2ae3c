/*
 * Reports whether Wi-Fi is enabled through networkLiveData. Three Wi-Fi and connectivity
 * broadcasts each trigger a fresh read, debounced by one second through one reused task.
 * stopListening drops any pending update, unregisters the receiver and posts false.
 */
package app.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.activation.state.Logger2
import app.common.AppContext
import app.connectivity2.ConnectivityHelper

/**
 * 监听网络打开/关闭状态变化帮助类
  */
class NetworkChangeHelper {
    private var receiver: NetworkReceiver? = null

    private val appContext = AppContext.getContext()

    private val mainHandler = Handler(Looper.getMainLooper())



    val networkLiveData = MutableLiveData<Boolean>()

    private val changeTask = NetworkChangeTask()

    inner class NetworkChangeTask : Runnable {
        var isNetworkEnabled = false
        override fun run() {
            networkLiveData.value = isNetworkEnabled
            Logger2.info("NetworkChangeHelper", "NetworkChangeTask called...isNetworkChange:$isNetworkEnabled")
        }
    }

    fun startListening() {
        receiver = NetworkReceiver()
        val intentFilter = IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(CONNECTIVITY_ACTION)
        }
        appContext.registerReceiver(receiver, intentFilter)
    }

    fun stopListening() {
        // Removed first, so a queued update cannot arrive after the final false.
        mainHandler.removeCallbacks(changeTask)
        receiver?.also {
            appContext.unregisterReceiver(it)
            receiver = null
        }
        networkLiveData.value = false
    }


    inner class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every matching broadcast, general connectivity changes included, reads only the
            // Wi-Fi enabled state; it is sampled now and delivered 1000 ms after the last
            // broadcast in a burst.
            changeTask.isNetworkEnabled = ConnectivityHelper.isWifiEnabled()
            // 防抖处理，解决状态短暂变化问题
            mainHandler.removeCallbacks(changeTask)
            mainHandler.postDelayed(changeTask, 1000)
        }
    }
}
