/*
 * Wraps WifiManager around one shared instance to read scan results, publish them through
 * LiveData, and derive signal and band details for an SSID. A ScanReceiver, when registered and
 * kept in scanReceiver, pushes the latest scan list into scanResults on a broadcast and then
 * unregisters through stopReceiver. If scanStartTime is set beforehand, the receiver also logs how
 * long the scan took. All mutable state lives in the companion, so every WifiScanHelper shares the
 * same context, manager and results.
 */
package app.wifi.scan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import app.activation.state.Logger2
import app.common.AppContext
import app.common.util.lazyValue

/**
 * A wrapper around the native WifiManager.
 */
class WifiScanHelper {

    companion object {
        val instance: WifiScanHelper = WifiScanHelper()

        val contextLazy = lazyValue { AppContext.getContext() }
        val wifiManagerLazy = lazyValue { instance.context.getSystemService(Context.WIFI_SERVICE) as WifiManager }

        var scanReceiver: ScanReceiver? = null
        val scanResults: MutableLiveData<List<ScanResult>?> = MutableLiveData()

        var scanStartTime = 0L

        fun findScanResult(currentSSID: String): ScanResult? {
            // Returns the first result whose SSID equals currentSSID exactly, or null; a null scan
            // list counts as empty.
            return (instance.wifiManager.scanResults ?: ArrayList()).find { it.SSID == currentSSID }
        }
    }

    val context:Context by contextLazy

    val wifiManager: WifiManager by wifiManagerLazy

    class ScanReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (scanStartTime > 0) {
                    val scanEndTime = SystemClock.elapsedRealtime()
                    Logger2.i("WifiStartScanHelper", "WifiScanReceiver usedTime:${scanEndTime - scanStartTime}")
                    scanStartTime = 0
                }
                val wifiScanList = instance.wifiManager.scanResults
                scanResults.value = wifiScanList ?: ArrayList()
            }
            // Runs even for a null intent; because stopReceiver sets scanResults to null,
            // observers see the published list followed by null.
            instance.stopReceiver()
        }
    }

    fun buildReportParams(): LinkedHashMap<String, String> {
        return linkedMapOf("page_from" to "sender")
    }

    /**
     * [first] -> signal level
     * [second] -> frequency
     */
    fun getSignalAndFrequency(currentSSID: String): Pair<Int, Int> {
        val scanResult = findScanResult(currentSSID)
        var level = -1
        val frequency: Int
        if (scanResult != null) {
            // The level is bucketed into 0..4; both values stay -1 when the SSID is absent.
            level = WifiManager.calculateSignalLevel(scanResult.level, 5)
            frequency = scanResult.frequency
        } else {
            frequency = -1
        }
        return Pair(level, frequency)
    }

    fun getBandName(frequency: Int): String {
        // For example, 2437 gives 24GHz, 5180 gives 5GHz, and -1 gives unknown.
        return when (frequency) {
            in 2401..2499 -> "24GHz"
            in 4901..5899 -> "5GHz"
            else -> "unknown"
        }
    }

    fun stopReceiver() {
        // Does nothing once scanReceiver is null, so repeated calls unregister only once.
        scanReceiver?.let {
            context.unregisterReceiver(it)
            scanReceiver = null
            scanResults.value = null
        }
    }
}
