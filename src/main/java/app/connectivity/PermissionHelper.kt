package app.connectivity

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.connectivity2.ConnectivityHelper
import com.elvino.share.transfer.R
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.dialog.CustomDialog
import unnamed.DismissClickListener

/**
 * Asks for runtime permissions on behalf of one fragment. It must be created with the fragment
 * (before it starts), as the request launcher is registered then.
 */
class PermissionHelper(private val fragment: Fragment) {

    interface Callback {
        fun onPermissionResult()
    }

    var callback: Callback? = null

    /** While true, a result still arrives in permissionLiveData but callback is not told. */
    var cancelled = false

    /** True when every permission of the latest request was granted. */
    val permissionLiveData = SafeMutableLiveData<Boolean>()

    private val launcher =
        fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            permissionLiveData.value = result.values.all { it }
            if (settingPending) {
                settingPending = false
                checkLocation()
            }
            if (!cancelled) {
                callback?.onPermissionResult()
            }
        }

    /** True when all are held; otherwise they are requested and the answer comes later. */
    fun checkPermission(permissions: Array<String>): Boolean {
        val granted = permissions.all {
            ContextCompat.checkSelfPermission(fragment.requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }
        if (!granted) {
            launcher.launch(permissions)
        }
        return granted
    }

    interface OnSettingReadyListener {
        fun onSettingReady()
    }

    /** Told when launchSetting is done (PermissionDescFragment's "next" on a send page). */
    var settingReadyListener: OnSettingReadyListener? = null
    private var settingPending = false

    /** Back from the location settings, the listener hears. */
    @JvmField
    val locationLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { dismiss() }

    /** Sending's settings: Bluetooth on, the camera permission, then location; the listener hears when done. */
    fun launchSetting() {
        if (!ConnectivityHelper.isBluetoothEnabled()) {
            ConnectivityHelper.setBluetoothEnabled(true)
        }
        settingPending = true
        if (checkPermission(PermissionGroups.cameraPermissions)) {
            settingPending = false
            checkLocation()
        }
    }

    /** With location off, asks to turn it on (DismissClickListener: 1 opens its settings, 0 and 2 go on without). */
    private fun checkLocation() {
        if (!ConnectivityHelper.isLocationEnabled() && ConnectivityHelper.isSendLocationRequired()) {
            val dialog = CustomDialog.createFromResources(
                titleResId = R.string.open_location,
                contentResId = R.string.open_location_content,
                positiveTextResId = R.string.submit,
                negativeTextResId = R.string.cancel,
                positiveListener = DismissClickListener(1, this),
                negativeListener = DismissClickListener(2, this)
            )
            dialog.onCancelListener = DismissClickListener(0, this)
            dialog.show(fragment.childFragmentManager, "ShowLocationSenderSettingDialog")
        } else {
            dismiss()
        }
    }

    /** The location step is over: the listener hears that the settings are done. */
    fun dismiss() {
        settingReadyListener?.onSettingReady()
    }

    /** Asks for the storage, location and camera permissions that sending needs; all held, the callback hears at once. */
    fun showPermissionDesc() {
        if (checkPermission(
            PermissionGroups.storagePermissions + PermissionGroups.locationPermissions +
                PermissionGroups.cameraPermissions
        ) && !cancelled) {
            callback?.onPermissionResult()
        }
    }
}
