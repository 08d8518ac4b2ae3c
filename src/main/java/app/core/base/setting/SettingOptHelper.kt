package app.core.base.setting

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.activation.state.Logger2
import app.connectivity2.ConnectivityHelper
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import unnamed.ViewClickListener

/**
 * The settings that sharing the app over a hotspot needs (the invite page): write settings (its
 * dialog is shown by the page), then location, then listener.onSettingLaunchSuccess. Create it
 * with the fragment, as its launchers are registered then.
 */
class SettingOptHelper(val fragment: Fragment) {

    interface OnSettingLaunchListener {
        fun onSettingLaunchSuccess()
    }

    var listener: OnSettingLaunchListener? = null

    @JvmField
    val locationLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            notifyLaunchSuccess()
        }

    @JvmField
    val writeSettingLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkLocationPermission()
        }

    fun launchSetting() {
        checkLocationPermission()
    }

    /** Asks to turn location on (Oreo and later, when it is off); otherwise the launch succeeds at once. */
    fun checkLocationPermission() {
        Logger2.i("HotspotShareSettingLauncher", "checkLocationPermission called...")
        if (!ConnectivityHelper.isLocationEnabled() && ConnectivityHelper.isOreoOrNewer()) {
            val dialog = CustomDialog.createFromResources(
                titleResId = R.string.open_location,
                contentResId = R.string.open_location_content,
                positiveTextResId = R.string.submit,
                negativeTextResId = R.string.cancel,
                positiveListener = ViewClickListener(1, this),
                negativeListener = ViewClickListener(2, this)
            )
            dialog.onCancelListener = ViewClickListener(0, this)
            dialog.show(fragment.childFragmentManager, "ShowHotspotShareLocationDialog")
        } else {
            notifyLaunchSuccess()
        }
    }

    fun notifyLaunchSuccess() {
        listener?.onSettingLaunchSuccess()
    }

    companion object {
        /** Cancel or "no" on the location dialog: go on without it. */
        @JvmStatic
        fun handleLocationClick(helper: SettingOptHelper) {
            helper.notifyLaunchSuccess()
        }
    }
}
