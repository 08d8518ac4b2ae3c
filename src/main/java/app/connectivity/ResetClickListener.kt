/*
 * On click, has the helper check SD-card permission, then clears its preparation dialog reference.
 */
package app.connectivity

import android.view.View

internal class ResetClickListener(val helper: CorePermissionHelper) : View.OnClickListener {

    override fun onClick(v: View?) {
        with(helper) {
            checkSDCardPermission()
            preparationDialog = null
        }
    }
}
