/*
 * Routes a LiveData value to one of three reactions on the sender scan screen, chosen by the index
 * given in the fragment's initLiveData. Index 0 treats the value as Bluetooth state: it switches
 * between the Bluetooth-off prompt and the scan area, and restarts the scan when Bluetooth turns
 * on. Indices 1 and 2 treat it as Wi-Fi and location state; when either is off, the permission
 * check is marked failed and the permission screen opens. Null or non-Boolean values are ignored.
 */
package com.elvino.transfer.sender

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.elvino.share.transfer.R
import app.sender.nav.SenderScanToPermissionAction

class SenderScanObserver<T>(private val index: Int, private val fragment: SenderScanFragment) : Observer<T?> {
    override fun onChanged(value: T?) {
        when(index) {
            0 -> {
                val isOpenBluetooth = (value as? Boolean)
                isOpenBluetooth ?: return
                fragment.requireView().findViewById<ConstraintLayout>(R.id.notOpenBluetoothCl).visibility = if (isOpenBluetooth) View.GONE else View.VISIBLE
                fragment.requireView().findViewById<ConstraintLayout>(R.id.scanRippleAreaCl).visibility = if (isOpenBluetooth) View.VISIBLE else View.GONE
                if (isOpenBluetooth) {
                    fragment.isShowNotDeviceLayout(false)
                }
            }
            1 -> {
                val isWifiOpen = (value as? Boolean) ?: return
                val type = fragment.type
                if (!isWifiOpen) {
                    fragment.isResumeCheckNeedPermission = false
                    fragment.navigate(SenderScanToPermissionAction(type, "STATE_PERMISSION_ERROR"))
                }
            }
            2 -> {
                val isLocationOpen = (value as? Boolean) ?: return
                val type = fragment.type
                if (!isLocationOpen) {
                    fragment.isResumeCheckNeedPermission = false
                    fragment.navigate(SenderScanToPermissionAction(type, "STATE_PERMISSION_ERROR"))
                }
            }
        }
    }
}
