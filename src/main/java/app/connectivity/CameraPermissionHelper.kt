package app.connectivity

import android.Manifest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.common.Permissions
import app.transfer.permission.PermissionCallback
import app.transfer.permission.PermissionResult

/**
 * The camera permission of the sender's QR scan. Made while [fragment] is created, as result
 * launchers must be.
 */
class CameraPermissionHelper(private val fragment: Fragment) {

    private var callback: PermissionCallback? = null

    private val launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val result = when {
            granted -> PermissionResult.SUCCESS_PERMISSION
            // Refused with "don't ask again": only the app's settings page can grant it now.
            !fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) -> PermissionResult.FAIL_PERMISSION_FINAL
            else -> PermissionResult.FAIL_PERMISSION
        }
        callback?.onResult(result)
    }

    /** True when the camera is already granted; otherwise asks, and [callback] gets the answer. */
    fun request(callback: PermissionCallback): Boolean {
        if (Permissions.hasPermissions(arrayOf(Manifest.permission.CAMERA))) return true
        this.callback = callback
        launcher.launch(Manifest.permission.CAMERA)
        return false
    }
}
