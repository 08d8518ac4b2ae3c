/*
 * Walks a fragment through device settings needed before receiving, then reports readiness through
 * OnSettingReadyListener. checkBluetoothAndWriteSetting is the entry point: it turns Bluetooth on
 * if it is off, then asks for the system write setting or goes on to checkLocationPermission.
 * checkLocationPermission asks for location or goes straight to notifyLaunchSuccess. Each activity
 * launcher resumes the chain at the next step whatever result comes back. The isDestroyed flag is
 * checked before every step, so once it is set no dialog opens and the callback is not called.
 */
package app.connectivity

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.activation.state.Logger2
import app.connectivity2.ConnectivityHelper
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import unnamed.ActionClickListener
import unnamed.ClickHandler

class ReceiveSettingOptHelper(val fragment: Fragment) {

    /**
     * Receives onSettingReady at the end of the chain; if it is null, the chain finishes silently.
     */
    var callback: OnSettingReadyListener? = null
    /**
     * Set from outside when the fragment goes away; every step returns early once it is true.
     */
    var isDestroyed = false
    /**
     * AndroidX requires registerForActivityResult to run before the fragment is STARTED, and
     * throws IllegalStateException otherwise, so this helper must be constructed early in the
     * fragment's lifecycle. The result code is ignored and the chain simply finishes.
     */
    @JvmField
    val locationLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Logger2.info("ReceiveSettingOptHelper", "locationLauncher called...")
            notifyLaunchSuccess()
        }

    /**
     * Returning from the write-settings screen moves on to the location step, even if the user did
     * not grant the setting.
     */
    @JvmField
    val writeSettingLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Logger2.info("ReceiveSettingOptHelper", "writeSettingLauncher called...")
            checkLocationPermission()
        }

    fun checkLocationPermission() {
        if (isDestroyed) return
        Logger2.info("ReceiveSettingOptHelper", "checkLocationPermission called...")
        // Only Oreo or newer with location off shows the dialog; on older versions, or with
        // location on, the chain finishes at once. The dialog's listeners get 1 for positive, 2
        // for negative and 0 for cancel.
        if (!ConnectivityHelper.isLocationEnabled() && ConnectivityHelper.isOreoOrNewer()) {
            if (isDestroyed) return
            val showLocationReceiveSettingDialog =
                CustomDialog.createFromResources(
                    titleResId = R.string.open_location,
                    contentResId = R.string.open_location_content,
                    positiveTextResId = R.string.submit,
                    negativeTextResId = R.string.cancel,
                    positiveListener = ActionClickListener(1, this),
                    negativeListener = ActionClickListener(2, this)
                )
            showLocationReceiveSettingDialog.onCancelListener =
                ActionClickListener(
                    0,
                    this
                )
            showLocationReceiveSettingDialog.show(
                fragment.childFragmentManager,
                "ShowLocationReceiveSettingDialog"
            )
        } else {
            notifyLaunchSuccess()
        }
    }

    fun notifyLaunchSuccess() {
        if (isDestroyed) return
        Logger2.info("ReceiveSettingOptHelper", "checkSettingLaunchSuccess called...")
        callback?.onSettingReady()
    }

    /**
     * Bluetooth is switched on without asking, and the flow does not wait for it before checking
     * the write setting.
     */
    fun checkBluetoothAndWriteSetting() {
        if (!isDestroyed) {
            Logger2.info("ReceiveSettingOptHelper", "checkBluetooth called...")
            if (!ConnectivityHelper.isBluetoothEnabled()) {
                ConnectivityHelper.setBluetoothEnabled(true)
            }
        }
        if (!isDestroyed) {
            Logger2.info("ReceiveSettingOptHelper", "checkSystemWriteSetting called...")
            // The write-setting dialog is shown only between Marshmallow and Nougat when the
            // setting is off; otherwise the location step runs immediately.
            if (!ConnectivityHelper.isSystemSettingEnabled() && ConnectivityHelper.isMarshmallowToNougat()) {
                if (!isDestroyed) {
                    val showReceiveSystemWriteSettingDialog =
                        CustomDialog.createFromResources(
                            titleResId = R.string.open_write_setting,
                            contentResId = R.string.open_write_setting_content,
                            positiveTextResId = R.string.submit,
                            negativeTextResId = R.string.cancel,
                            positiveListener = ClickHandler(1, this),
                            negativeListener = ClickHandler(2, this)
                        )
                    showReceiveSystemWriteSettingDialog.onCancelListener =
                        ClickHandler(
                            0,
                            this
                        )
                    showReceiveSystemWriteSettingDialog.show(
                        fragment.childFragmentManager,
                        "ShowReceiveSystemWriteSettingDialog"
                    )
                }
            } else {
                checkLocationPermission()
            }
        }
    }

    interface OnSettingReadyListener {
        fun onSettingReady()
    }
}
