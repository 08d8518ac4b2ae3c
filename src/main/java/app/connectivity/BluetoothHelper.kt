package app.connectivity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import androidx.lifecycle.MutableLiveData
import com.elvino.transfer.base.SafeMutableLiveData
import app.activation.state.Logger2
import app.common.AppContext

/**
 * Bluetooth on this phone: switching the adapter on and off, and the sender's scan for receivers
 * that advertise the transfer service ([BleUuids.SERVICE_UUID]). A scan that finds nothing stops
 * after [SCAN_TIMEOUT] and tells the [listener].
 */
@SuppressLint("MissingPermission")
class BluetoothHelper {

    interface Listener {
        fun onScanStarted()
        fun onScanFinished()
    }

    var listener: Listener? = null

    private val handler = Handler(Looper.getMainLooper())
    private val bluetoothStateLiveData = SafeMutableLiveData<Boolean?>()
    private val deviceLiveData = SafeMutableLiveData<BluetoothDevice?>()
    private var scanning = false
    private var stateReceiver: BroadcastReceiver? = null

    private val adapter: BluetoothAdapter?
        get() = (AppContext.getContext().getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            deviceLiveData.value = result.device
        }

        override fun onScanFailed(errorCode: Int) {
            Logger2.info("BluetoothHelper", "scan failed: $errorCode")
            stopScan()
            listener?.onScanFinished()
        }
    }

    val startScanRunnable = Runnable { startScan() }

    private val scanTimeoutRunnable = Runnable {
        stopScan()
        listener?.onScanFinished()
    }

    fun getHandler(): Handler = handler

    fun getScanTimeoutRunnable(): Runnable = scanTimeoutRunnable

    fun getBluetoothStateLiveData(): SafeMutableLiveData<Boolean?> = bluetoothStateLiveData

    fun getDeviceLiveData(): SafeMutableLiveData<BluetoothDevice?> = deviceLiveData

    fun stateLiveData(): SafeMutableLiveData<Boolean?> = bluetoothStateLiveData

    fun isBluetoothEnabled(): Boolean = adapter?.isEnabled == true

    fun enableBluetooth(enabled: Boolean): Boolean = setBluetoothEnabled(enabled, adapter)

    fun setScanning(scanning: Boolean) {
        if (!scanning) stopScan()
    }

    /** Follows the adapter's on/off state and starts scanning while it is on. */
    fun register() {
        startListening()
        startScan()
    }

    /** Follows the adapter's on/off state in the state LiveData (the invite page), without scanning. */
    fun startListening() {
        if (stateReceiver == null) {
            stateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                        if (state == BluetoothAdapter.STATE_OFF) stopScan()
                        bluetoothStateLiveData.value = state == BluetoothAdapter.STATE_ON
                    }
                }
            }
            AppContext.getContext().registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        }
    }

    fun unregister() {
        stopScan()
        handler.removeCallbacks(startScanRunnable)
        stopListening()
    }

    fun stopListening() {
        stateReceiver?.let {
            AppContext.getContext().unregisterReceiver(it)
            stateReceiver = null
        }
    }

    private fun startScan() {
        val scanner = adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner ?: return
        if (scanning) return
        scanning = true
        val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid(BleUuids.SERVICE_UUID)).build()
        scanner.startScan(listOf(filter), ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback)
        listener?.onScanStarted()
        handler.removeCallbacks(scanTimeoutRunnable)
        handler.postDelayed(scanTimeoutRunnable, SCAN_TIMEOUT)
    }

    private fun stopScan() {
        handler.removeCallbacks(scanTimeoutRunnable)
        if (!scanning) return
        scanning = false
        try {
            adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: IllegalStateException) {
            Logger2.info("BluetoothHelper", "stopScan: $e")
        }
    }

    companion object {
        const val SCAN_TIMEOUT = 15_000L

        /** False when the phone has no adapter or the switch was refused. */
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun setBluetoothEnabled(enabled: Boolean, adapter: BluetoothAdapter?): Boolean {
            if (adapter == null) return false
            return if (enabled) adapter.enable() else adapter.disable()
        }

        /**
         * A receiver's advertised name: its avatar code as the first character ('A' 65 to 'F' 70,
         * the brand codes of UserProfileViewModel.avatarType) followed by its user name. Gives the
         * shown name and the code; 0 when the name carries no code.
         */
        @JvmStatic
        fun parseDeviceName(name: String?): Pair<String, Int> {
            if (name == null) return Pair("", 0)
            return if (name.length > 1 && name[0] in 'A'..'F') Pair(name.substring(1), name[0].code) else Pair(name, 0)
        }
    }
}
