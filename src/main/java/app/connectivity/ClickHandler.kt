package app.connectivity

import android.view.View
import app.connectivity2.ConnectivityHelper

/**
 * The buttons of the receive "modify system settings" dialog: 1 opens that settings page (the
 * location check follows when the user comes back), 0 (cancel) and 2 (negative) go on to it at once.
 */
class ClickHandler(private val index: Int, private val helper: ReceiveSettingOptHelper) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (index == 1) {
            ConnectivityHelper.openWriteSettings(helper.writeSettingLauncher)
        } else {
            helper.checkLocationPermission()
        }
    }
}
