/*
 * Runs a two-stage runtime permission flow for a fragment, asking for storage read and write first
 * and then fine and coarse location, and reports the combined outcome through permissionGranted.
 * checkPermissions clears the request flags and starts the storage check. Each check defers its
 * system request until the fragment is resumed. The result callbacks read and update the three
 * shared flags to decide whether to ask for the other group, show a preparation dialog, or show
 * the final dialog and post false. A dialog is only created while its field is still null.
 */
package app.connectivity

import android.Manifest
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.activation.state.Logger2
import app.common.Permissions
import app.transfer.permission.PermissionResult
import com.elvino.share.transfer.R
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.dialog.SinglePositiveDialog

class CorePermissionHelper(private val fragment: Fragment) {

    private val sdCardPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )
    /**
     * Posted true only when a result callback finds both groups held, and false only alongside the
     * final dialog; FAIL_PERMISSION results post nothing.
     */
    val permissionGranted = SafeMutableLiveData<Boolean>()
    var preparationDialog: SinglePositiveDialog? = null
    var finalPermissionDialog: SinglePositiveDialog? = null
    /**
     * Set only when a location result arrives, so later storage results can tell location has
     * already been asked once.
     */
    var locationRequested = false
    /**
     * Set only when storage is refused with FAIL_PERMISSION_FINAL.
     */
    var sdCardRequested = false
    /**
     * Set only when location is refused with FAIL_PERMISSION_FINAL; all three flags are cleared
     * only by checkPermissions.
     */
    var locationDenied = false

    // Re-checks both permission groups after returning from the settings screen.
    val settingsLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _: ActivityResult ->
        Logger2.log(TAG, "openAppDetailSettingLauncher called...")
        // Both checks run, so if both groups are missing, both requests are queued for the next
        // resume.
        checkSDCardPermission()
        checkLocationPermission()
    }
    private val sdCardPermissionLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results: Map<String, Boolean> ->
        val permissionState = Permissions.checkPermissionResult(
            fragment.requireActivity(),
            sdCardPermissions,
            results
        )
        Logger2.log(TAG, "permissionsSDCardLaunch called... permissionState:$permissionState")

        // For example, if storage is granted, location is not held and locationDenied is false,
        // checkLocationPermission launches the location request instead of finishing.
        when (permissionState) {
            PermissionResult.SUCCESS_PERMISSION -> {
                if (hasAllPermissions()) {
                    permissionGranted.value = true
                } else
                    if (locationDenied) {
                        showFinalPermissionDialog()
                        permissionGranted.value = false
                    } else {
                        checkLocationPermission()
                    }
            }
            // The storage dialog is deferred only while location is neither held, refused for
            // good, nor already asked; in that case location is requested first.
            PermissionResult.FAIL_PERMISSION -> {
                if (hasLocationPermission()) {
                    showSDCardPermissionDialog()
                } else
                    if (locationDenied) {
                        showSDCardPermissionDialog()
                    } else if (locationRequested) {
                        showSDCardPermissionDialog()
                    } else {
                        checkLocationPermission()
                    }
            }
            // If location was never refused for good and is not held, it is still asked before the
            // final dialog appears.
            PermissionResult.FAIL_PERMISSION_FINAL -> {
                sdCardRequested = true
                if (hasLocationPermission() || locationDenied) {
                    showFinalPermissionDialog()
                    permissionGranted.value = false
                } else {
                    checkLocationPermission()
                }
            }
        }
    }

    private val locationPermissionLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results: Map<String, Boolean> ->
        val permissionState = Permissions.checkPermissionResult(
            fragment.requireActivity(),
            locationPermissions,
            results
        )
        // Set before the branch so that any later storage callback sees location as already asked.
        locationRequested = true
        Logger2.log(TAG, "permissionsLocationLaunch called... permissionState:$permissionState")
        when (permissionState) {
            PermissionResult.SUCCESS_PERMISSION -> {
                if (hasAllPermissions()) {
                    permissionGranted.value = true
                } else
                    if (sdCardRequested) {
                        showFinalPermissionDialog()
                        permissionGranted.value = false
                    } else if (!hasSDCardPermission()) {
                        showSDCardPermissionDialog()
                    }
            }
            PermissionResult.FAIL_PERMISSION -> {
                // The location dialog is shown once storage is settled, either granted or refused
                // for good; otherwise the storage dialog is shown.
                if (sdCardRequested) {
                    showLocationPermissionDialog()
                } else if (hasSDCardPermission()) {
                    showLocationPermissionDialog()
                } else {
                    showSDCardPermissionDialog()
                }
            }
            PermissionResult.FAIL_PERMISSION_FINAL -> {
                locationDenied = true
                // If storage is still open, the storage dialog gets one more chance before the
                // final dialog.
                if (hasSDCardPermission() || sdCardRequested) {
                    showFinalPermissionDialog()
                    permissionGranted.value = false
                } else {
                    showSDCardPermissionDialog()
                }
            }
        }
    }

    fun checkPermissions(): Boolean {
        // Clearing the flags keeps a new round from inheriting refusals from the previous one.
        locationRequested = false
        sdCardRequested = false
        locationDenied = false
        val hasSDCardPermission = checkSDCardPermission()

        // The location check only runs once the SD card permissions are granted.
        return hasSDCardPermission && checkLocationPermission()
    }

    fun checkLocationPermission(): Boolean {
        val hasPermission = hasLocationPermission()
        if (!hasPermission) {
            // The returned value reflects only the current state; the request's outcome arrives
            // later in the launcher callback.
            fragment.lifecycleScope.launchWhenResumed {
                locationPermissionLauncher.launch(locationPermissions)
            }
        }
        return hasPermission
    }

    fun checkSDCardPermission(): Boolean {
        val hasPermission = hasSDCardPermission()
        if (!hasPermission) {
            fragment.lifecycleScope.launchWhenResumed {
                sdCardPermissionLauncher.launch(sdCardPermissions)
            }
        }
        return hasPermission
    }

    fun hasAllPermissions(): Boolean = hasSDCardPermission() && hasLocationPermission()

    fun hasSDCardPermission(): Boolean =
        Permissions.hasPermissions(sdCardPermissions)

    fun hasLocationPermission(): Boolean =
        Permissions.hasPermissions(locationPermissions)

    /**
     * Shares preparationDialog with the storage variant, so whichever is shown first blocks the
     * other; the two differ only in their click listener.
     */
    private fun showLocationPermissionDialog() {
        if (preparationDialog == null) {
            SinglePositiveDialog.newInstance(
                R.string.preparation,
                R.string.preparation_content,
                R.string.grant_now,
                CleanupClickListener(this),
                false,
                false,
                true
            ).also { preparationDialog = it }.show(
                fragment.childFragmentManager,
                "showPermissionDialog"
            )
        }
    }

    private fun showSDCardPermissionDialog() {
        if (preparationDialog == null) {
            SinglePositiveDialog.newInstance(
                R.string.preparation,
                R.string.preparation_content,
                R.string.grant_now,
                ResetClickListener(this),
                false,
                false,
                true
            ).also { preparationDialog = it }.show(
                fragment.childFragmentManager,
                "showPermissionDialog"
            )
        }
    }

    /**
     * Uses its own field, so it can appear even while a preparation dialog is still set.
     */
    private fun showFinalPermissionDialog() {
        if (finalPermissionDialog == null) {
            SinglePositiveDialog.newInstance(
                R.string.preparation,
                R.string.preparation_content,
                R.string.grant_now,
                LaunchIntentClickListener(this),
                false,
                false,
                true
            ).also { finalPermissionDialog = it }.show(
                fragment.childFragmentManager,
                "showPermissionFinalDialog"
            )
        }
    }

    companion object {
        private const val TAG = "CorePermissionHelper"
    }
}
