/*
 * On click, has the helper check location permission, then clears its preparation dialog
 * reference.
 */
package app.connectivity

import android.view.View

internal class CleanupClickListener(val helper: CorePermissionHelper) : View.OnClickListener {

    override fun onClick(v: View?) {
        with(helper) {
            checkLocationPermission()
            preparationDialog = null
        }
    }
}
