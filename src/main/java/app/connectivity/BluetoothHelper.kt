package app.connectivity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter

/** Bluetooth on this phone: switching the adapter on and off. */
class BluetoothHelper {

    companion object {
        /** False when the phone has no adapter or the switch was refused. */
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun setBluetoothEnabled(enabled: Boolean, adapter: BluetoothAdapter?): Boolean {
            if (adapter == null) return false
            return if (enabled) adapter.enable() else adapter.disable()
        }
    }
}
