package app.connectivity

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.connectivity2.ConnectivityHelper
import com.elvino.transfer.base.SafeMutableLiveData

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
                settingReadyListener?.onSettingReady()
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

    /** Sending's settings: Bluetooth on, then the camera permission; the listener hears when done. */
    fun launchSetting() {
        if (!ConnectivityHelper.isBluetoothEnabled()) {
            ConnectivityHelper.setBluetoothEnabled(true)
        }
        settingPending = true
        if (checkPermission(PermissionGroups.cameraPermissions)) {
            settingPending = false
            settingReadyListener?.onSettingReady()
        }
    }

    /** Asks for the storage, location and camera permissions that sending needs. */
    fun showPermissionDesc() {
        checkPermission(
            PermissionGroups.storagePermissions + PermissionGroups.locationPermissions +
                PermissionGroups.cameraPermissions
        )
    }
}
